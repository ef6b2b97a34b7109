/*
 * Draws one day cell of a month calendar and reports taps on it. A host gives each cell a fixed
 * size, calls setData with the day, the month being shown, today, the selected day and an optional
 * earliest day, and may also set a subtitle and an OnItemClick listener. onDraw fills the
 * background according to month and selection and draws a bottom divider. It then centres either
 * the day number or a special label (today, tomorrow, the day after, or a holiday name), with the
 * subtitle stacked below when one is set. Touches on days outside the shown month are not
 * consumed. A release fires the listener only when the day passes the same earliest-day check that
 * greys out its number.
 */
package com.ctrip.pms.aphone.ui.settings.price.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.LunarCalendar;
import com.ctrip.pms.common.utils.UnitConverter;

import java.util.Calendar;

public class DayCell extends View {
    /**
     * These colours are static, so every cell shares them, and each constructor call resets them;
     * the last cell built decides isWeekend_FontColor.
     */
    public static int unPresentMonth_FontColor;
    public static int isPresentMonth_FontColor;
    public static int isWeekend_FontColor;
    public static int FONTCOLOR_RECENTDAYS = Color.parseColor("#ffff6500");
    public static int FONTCOLOR_SUBTITLES = Color.parseColor("#ff999999");
    public static int FONTCOLOR_DAYS_NORMAL = Color.parseColor("#ff333333");
    public static int FONTCOLOR_DAYS_DISABLED = Color.parseColor("#ffcccccc");
    public static int FONTCOLOR_WEEKNAME = Color.parseColor("#ff666666");
    public static int FONTCOLOR_HOLIDAYS = Color.parseColor("#ff0a6bcc");
    
    public static int Calendar_DayBgColor;
    public static int isHoliday_BgColor;
    public static int isToday_BgColor;
 
    /**
     * The size is in sp and is converted to pixels on every draw, together with the subtitle's
     * size of 13.
     */
    private static final int fTextSize = 15;
    private String calendarSubtitle;
    public static int ANIM_ALPHA_DURATION = 100;

    private Calendar monthCalendar;

    private Calendar dayCalendar;
    private Calendar todayCalendar;
    private Calendar selectedCalendar;
    private Calendar earliestCalendar;

    private OnItemClick itemClick = null;

    private Paint pt = new Paint();
    private Paint subtitlePt = new Paint();
    private RectF rect = new RectF();

    private boolean bTouchedDown = false;

    public Calendar getDate() {
        return dayCalendar;
    }

    /**
     * The cell is focusable, and it is sized with LinearLayout parameters, so the host is expected
     * to be a LinearLayout.
     */
    public DayCell(Context context, int iWidth, int iHeight) {
        super(context);
        setFocusable(true);
        setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
        unPresentMonth_FontColor = Color.TRANSPARENT;
        isPresentMonth_FontColor = Color.BLACK;
        isWeekend_FontColor = getResources().getColor(R.color.red);
        Calendar_DayBgColor = Color.TRANSPARENT;
        isHoliday_BgColor = Color.TRANSPARENT;
        isToday_BgColor = Color.TRANSPARENT;
    }

    /**
     * 切换月份
     */
    public void setData(Calendar day, Calendar month, Calendar today, Calendar selected, Calendar earliestCalendar) {
        // Only the day is cloned. Today, the month, the selected day and the earliest day are kept
        // by reference, so changes the caller makes to them show up on the next redraw.
        this.dayCalendar = (Calendar) day.clone();
        todayCalendar = today;
        monthCalendar = month;
        selectedCalendar = selected;
        this.earliestCalendar=earliestCalendar;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawing rectangle is the view's bounds shrunk by 1 px on each side.
        rect.set(0, 0, getWidth(), getHeight());
        rect.inset(1, 1);
        boolean bFocused = IsViewFocused();
        drawDayView(canvas, bFocused);
        drawDayNumber(canvas);
    }

    public boolean IsViewFocused() {
        return isFocused() || bTouchedDown;
    }

    /**
     * 绘制每格 背景、边框
     * 
     * @param canvas
     * @param bFocused
     */
    private void drawDayView(Canvas canvas, boolean bFocused) {
        // The background colour comes from getColorBkg. A semi-transparent grey line is then drawn
        // along the inset bottom edge as a divider.
        pt.setColor(getColorBkg());
        canvas.drawRect(rect, pt);
        Paint paint = new Paint();
        paint.setColor(0x77777777);
        canvas.drawLine( rect.left , rect.bottom, rect.right , rect.bottom, paint );
    }

    public void setSubtitle(String subtitle) {
        calendarSubtitle = subtitle;
    }
    
    private String getSubtitle(){
        return calendarSubtitle;
    }

    /**
     * The first match wins, in this order: today, tomorrow, the day after tomorrow, then a
     * holiday. The result is an empty string when none applies.
     */
    private String getSpecialTitle() {
        String Title = "";
        if (DateUtils.isToday(dayCalendar, todayCalendar)) {
            Title = "今天";
        } else if (DateUtils.isTomorrow(dayCalendar, todayCalendar)) {
            Title = "明天";
        } else if (DateUtils.isTheDayAfterTomorrow(dayCalendar, todayCalendar)) {
            Title = "后天";
        } else {
            Title = getHoliday(dayCalendar);
        }
        return Title;
    }

    private boolean isHoliday() {
        return !TextUtils.isEmpty(getHoliday(dayCalendar));
    }

    /**
     * Fixed Gregorian dates are checked first; MONTH is zero-based, so case 9 is the tenth month.
     * A match returns at once. Otherwise the date is converted with LunarCalendar and checked for
     * lunar 1/1, 5/5 and 8/15. If the conversion throws, the error is logged and the empty string
     * is returned.
     */
    public static String getHoliday(Calendar calendar) {
        String sDate = "";
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        switch (month) {
        case 0:
            switch (day) {
            case 1:
                return "元旦";
            }
            break;
        case 1:
             switch (day) {
            case 14:
                return "情人节";
            }
            break;
        case 3:
            switch (day) {
            case 1:
                return "愚人节";
            case 5:
                return "清明节";
            }
            break;
        case 4:
            switch (day) {
            case 1:
                return "劳动节";
            }
            break;
        case 9:
            switch (day) {
            case 1:
                return "国庆节";
            }
            break;
        case 11:
            switch (day) {
            case 25:
                return "圣诞节";
            }
            break;
        default:
            break;
        }

        try {
            LunarCalendar laLunar = new LunarCalendar(calendar);
            if (laLunar.month == 1 && laLunar.day == 1) {
                sDate = "春节";
            } else if (laLunar.month == 5 && laLunar.day == 5) {
                sDate = "端午节";
            } else if (laLunar.month == 8 && laLunar.day == 15) {
                sDate = "中秋节";
            }
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
        return sDate;
    }

    public void drawDayNumber(Canvas canvas) {
        // The day of the month is shown by default; a non-empty special title replaces it.
        String sDate = "" + dayCalendar.get(Calendar.DAY_OF_MONTH);

        pt.setTypeface(null);
        pt.setAntiAlias(true);
        pt.setShader(null);
        pt.setFakeBoldText(false);
        pt.setColor(getFontColor());
        pt.setUnderlineText(false);
        pt.setTextSize(UnitConverter.sp2px(getContext(), fTextSize));
        String specialTitle = getSpecialTitle();
        if (!TextUtils.isEmpty(specialTitle))
            sDate = specialTitle;
        String subtitle = getSubtitle();
        int iPosX;
        int iPosY;
        if (TextUtils.isEmpty(subtitle)) {
            // The text is centred horizontally, and the baseline is set by subtracting the
            // negative ascent (top). For example, a height of 60, a text height of 20 and a top of
            // -16 give a baseline at rect.top + 30 - 10 + 16 = 36.
            iPosX = ((int) rect.left + ((int) rect.width() >> 1) - ((int) (pt.measureText(sDate)) >> 1));
            iPosY = (int) (rect.top + (rect.bottom - rect.top) / 2 - getTextHeight(pt) / 2 - pt.getFontMetrics().top);
            canvas.drawText(sDate, iPosX, iPosY, pt);
        } else {
            subtitlePt.setTypeface(null);
            subtitlePt.setAntiAlias(true);
            subtitlePt.setShader(null);
            subtitlePt.setFakeBoldText(false);
            subtitlePt.setColor(getSubtitleFontColor());
            subtitlePt.setUnderlineText(false);
            subtitlePt.setTextSize(UnitConverter.sp2px(getContext(), 13));

            iPosX = ((int) rect.left + ((int) rect.width() >> 1) - ((int) (pt.measureText(sDate)) >> 1));
            // The combined height of both lines is centred vertically, and the first baseline sits
            // one ascent below the top of that block.
            iPosY = (int) (rect.top
                    + ((rect.bottom - rect.top) - getTextHeight(pt) - getTextHeight(subtitlePt)) / 2 - pt.getFontMetrics().top);
            canvas.drawText(sDate, iPosX, iPosY, pt);

            iPosX = ((int) rect.left + ((int) rect.width() >> 1) - ((int) (subtitlePt.measureText(subtitle)) >> 1));
            // The next baseline is found by stepping down from the first line's baseline by its
            // descent (bottom) plus the subtitle's ascent (-top).
            iPosY += pt.getFontMetrics().bottom - subtitlePt.getFontMetrics().top;
            canvas.drawText(subtitle, iPosX, iPosY, subtitlePt);
        }
    }

    /**
     * Line height is measured from the font's top to its bottom, which is larger than the glyphs
     * alone.
     */
    private int getTextHeight(Paint p) {
        return (int) (p.getFontMetrics().bottom - p.getFontMetrics().top);
    }

    /**
     * Days outside the shown month are transparent. A selected day uses the sky-blue resource;
     * otherwise today uses isToday_BgColor and other days use Calendar_DayBgColor, and the
     * constructor sets both to transparent.
     */
    public int getColorBkg() {
        if (!isCurrentMonth()) {
            return Color.TRANSPARENT;
        } else{
            if(isSelected()){
                return getContext().getResources().getColor(R.color.ebooking_sky_blue_bg);
            }else{
                if (DateUtils.isToday(dayCalendar, todayCalendar)) {
                    return isToday_BgColor;
                } else{
                    return Calendar_DayBgColor;
                }
            }
        }
    }

    /**
     * Days outside the month use unPresentMonth_FontColor, which the constructor sets to
     * transparent. Days in the month are checked in this order: a negative dayInterval from
     * earliestCalendar greys the day out, then selected gives white, then the next three days give
     * orange, then a holiday gives blue, and any other day gets the normal colour.
     */
    private int getFontColor() {
        int iNumberColor = unPresentMonth_FontColor;
        if (isCurrentMonth()) {
            iNumberColor = isPresentMonth_FontColor;
            if(earliestCalendar!=null&&DateUtils.dayInterval(earliestCalendar.getTime(), dayCalendar.getTime())<0){
                iNumberColor = FONTCOLOR_DAYS_DISABLED;
            }else if(isSelected()){
                iNumberColor = Color.WHITE;
            }else if (isRecentDays()) {
                iNumberColor = FONTCOLOR_RECENTDAYS;
            }else if (isHoliday()) {
                iNumberColor = FONTCOLOR_HOLIDAYS;
            }else{
                    iNumberColor = FONTCOLOR_DAYS_NORMAL;
            }
        }
        return iNumberColor;
    }
    
    private int getSubtitleFontColor() {
                return isSelected() ? Color.WHITE : FONTCOLOR_SUBTITLES;
    }

    /**
     * Only the MONTH fields of the two calendars are compared.
     */
    private boolean isCurrentMonth() {
        return dayCalendar.get(Calendar.MONTH) == monthCalendar.get(Calendar.MONTH);
    }

    private boolean isWeekend() {
        boolean bIsWeekend = false;
        int iDay = dayCalendar.get(Calendar.DAY_OF_WEEK);
        if ((iDay == Calendar.SATURDAY) || (iDay == Calendar.SUNDAY))
            bIsWeekend = true;

        return bIsWeekend;
    }
    private boolean isRecentDays(){
        return DateUtils.isToday(dayCalendar, todayCalendar) || DateUtils.isTomorrow(dayCalendar, todayCalendar)|| DateUtils.isTheDayAfterTomorrow(dayCalendar, todayCalendar);
    }

    /**
     * Left empty on purpose. Selection is worked out from selectedCalendar in isSelected, so
     * View's own selected flag has no effect.
     */
    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public boolean isSelected() {
        if (selectedCalendar == null)
            return false;
        // isToday is used here only as a same-day comparison between this cell's day and the
        // selected day.
        return DateUtils.isToday(dayCalendar, selectedCalendar);
    }

    public void setItemClick(OnItemClick itemcLick) {
        itemClick = itemcLick;
    }

    /**
     * Uses the opposite test to the one that greys out the number. It fires only when no earliest
     * day is set or the interval is zero or more, and only if a listener is set.
     */
    public void doItemClick() {
        if((earliestCalendar==null||DateUtils.dayInterval(earliestCalendar.getTime(), dayCalendar.getTime())>=0)&&itemClick != null)
            itemClick.OnClick(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches on days outside the month to the parent view.
        if (!isCurrentMonth())
            return false;
        boolean consume = false;
        // The touched flag makes IsViewFocused return true while a finger is down. Only down,
        // cancel and up are consumed; move events return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            consume = true;
            bTouchedDown = true;
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            consume = true;
            bTouchedDown = false;
        }
        // Any release clears the flag and tries to click, wherever the finger was lifted.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            consume = true;
            bTouchedDown = false;
            doItemClick();
        }
        return consume;
    }

    /**
     * The callback receives the cell itself, and getDate gives the day it shows.
     */
    public interface OnItemClick {
        public void OnClick(DayCell item);
    }
}
