/*
 * Shows one month as a vertical layout: a "year年month月" title, an optional week-name row inflated
 * from a layout, and a six-by-seven grid of DayCell views sized to the screen width. init builds
 * the grid once. setMonth sets the month, today, selection and earliest date, works out the first
 * cell's date and calls updateCalendar, which gives each cell its date and an optional subtitle.
 * Tapping a cell stores its date as the selection, redraws every cell, then notifies the
 * OnItemClickListener. setMonth must run before updateCalendar or any tap, since both read
 * startDate and calMonthStartDate.
 */
package com.ctrip.pms.aphone.ui.settings.price.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.UnitConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MonthView extends LinearLayout {

    /**
     * Filled in row order by generateCalendarRow, so cell i shows startDate plus i days, 42 cells
     * in all.
     */
    private ArrayList<DayCell> days = new ArrayList<DayCell>();
    private int Cell_Width = 0;
    private int Calendar_Width = 0;
    /**
     * Calendar numbers Sunday as 1, so with this value the difference in getCalendarStartDate
     * always falls between 0 and 6.
     */
    private int iFirstDayOfWeek = Calendar.SUNDAY;

    TextView Top_Date = null;

    Calendar startDate = null;

    Calendar endDate = null;

    /**
     * Returns a clone moved 41 days ahead, the date of the last of the 42 cells (offsets 0 to 41),
     * and leaves the argument unchanged.
     */
    public Calendar GetEndDate(Calendar startDate) {
        Calendar calendar = Calendar.getInstance();
        Calendar endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.DAY_OF_MONTH, 41);

        return endDate;
    }

    private OnItemClickListener itemClick = null;

    private Calendar calSelected;

    private Calendar earliestCalendar;

    private DayCell.OnItemClick mOnDayCellClick = new DayCell.OnItemClick() {

        @Override
        public void OnClick(DayCell item) {
            // A fresh Calendar holding the cell's instant, so later changes to the cell's own date
            // do not move the selection.
            calSelected = Calendar.getInstance();
            calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
            LogUtils.e(calSelected.toString());
            // Redraws first, so the listener runs with the grid already showing the new selection.
            updateCalendar();
            if (itemClick != null)
                itemClick.onItemClick(MonthView.this, calSelected);

        }

    };

    public Calendar calMonthStartDate;
    private Calendar calToday;

	private HashMap<String, String> subtitles;

    public interface OnItemClickListener {
        void onItemClick(MonthView view, Calendar day);
    }

    /**
     * Changes the passed Calendar in place and returns the same object, set to the 1st at
     * 00:00:00.
     */
    private Calendar getMonthStartDate(Calendar cal) {
        Calendar calendar = cal;
        calendar.setFirstDayOfWeek(iFirstDayOfWeek);

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }
    public boolean showWeek;

    /**
     * Moves startDate in place back to the week start on or before it. Example: the 1st is a
     * Wednesday (DAY_OF_WEEK 4), so iDay = 4 - 1 = 3 and the grid begins on the Sunday three days
     * earlier. A month starting on Sunday gives 0, so no shift.
     */
    private Calendar getCalendarStartDate() {
        int iDay = 0;
        iDay = startDate.get(Calendar.DAY_OF_WEEK) - iFirstDayOfWeek;
        if (iDay < 0)
            iDay = 6;
        startDate.add(Calendar.DAY_OF_MONTH, -iDay);
        return startDate;
    }

    private void UpdateCurrentMonthDisplay() {
        // Calendar months are zero-based, hence the +1.
        String date = calMonthStartDate.get(Calendar.YEAR) + "年"
                + (calMonthStartDate.get(Calendar.MONTH) + 1) + "月";
        Top_Date.setText(date);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthView(Context context) {
        super(context);
        init();
    }

    /**
     * showWeek is set before init runs, so only this constructor can add the week-name row; the
     * other two leave it false.
     */
    public MonthView(Context context, boolean showWeek) {
        super(context);
        this.showWeek=showWeek;
        init();
    }

    private void init() {

        addView(generateCalendarHeader());
        if (showWeek) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.week_linear, null);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            addView(view);
        }
        // Get the width of screen
        WindowManager wm = (WindowManager) ((Activity) getContext()).getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The context must be an Activity, or the cast above fails.
        int iWidth = display.getWidth();
        Calendar_Width = iWidth;
        // Computed before the rows, because each DayCell is built with this size. The +1 covers
        // the remainder: 1080 / 7 = 154 becomes 155, and 7 × 155 = 1085 spans the full width.
        Cell_Width = Calendar_Width / 7 + 1;

        setOrientation(LinearLayout.VERTICAL);

        days.clear();

        for (int iRow = 0; iRow < 6; iRow++) {
            addView(generateCalendarRow());
        }
    }

    public DayCell updateCalendar() {
        DayCell daySelected = null;

        Calendar calCalendar;
        calCalendar = Calendar.getInstance();
        // A copy, so stepping one day per cell leaves startDate untouched.
        calCalendar.setTimeInMillis(startDate.getTimeInMillis());

        for (int i = 0; i < days.size(); i++) {
            DayCell dayCell = days.get(i);
            dayCell.setData(calCalendar, calMonthStartDate, calToday, calSelected, earliestCalendar);
			// With a null map, cells keep whatever subtitle they had; a date missing from the map
			// clears it to "".
			if (subtitles != null) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Cell dates carry the month start's 00:00:00 time, so only keys ending in
				// 00:00:00 can match.
				String subtitle = subtitles.get(dateFormat.format(calCalendar.getTime()));
				if (subtitle != null) {
					dayCell.setSubtitle(subtitle);
				} else {
					dayCell.setSubtitle("");
				}
			}
            calCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return daySelected;
    }

    private View generateCalendarHeader() {

        Top_Date = new TextView(getContext());

        Top_Date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Top_Date.setTextColor(Color.BLACK);
        Top_Date.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Top_Date.setPadding(0, UnitConverter.dip2px(getContext(), 15), 0,
                UnitConverter.dip2px(getContext(), 25));
        Top_Date.setGravity(Gravity.CENTER_HORIZONTAL);

        return Top_Date;
    }

    private View generateCalendarRow() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        for (int iDay = 0; iDay < 7; iDay++) {
            // Square cells, width and height both Cell_Width.
            DayCell dayCell = new DayCell(getContext(), Cell_Width, Cell_Width);
            dayCell.setItemClick(mOnDayCellClick);
            days.add(dayCell);
            layRow.addView(dayCell);
        }
        return layRow;
    }

    private LinearLayout createLayout(int iOrientation) {
        LinearLayout lay = new LinearLayout(getContext());
        lay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lay.setOrientation(iOrientation);
        return lay;
    }

    /**
     * The date argument is changed in place and kept as calMonthStartDate, and today is kept by
     * reference with its first weekday set. selected is cloned; passing null keeps the previous
     * selection.
     */
    public void setMonth(Calendar today, Calendar date, Calendar selected, Calendar earliestCalendar) {
        this.earliestCalendar=earliestCalendar;
        this.calToday = today;
        calToday.setFirstDayOfWeek(iFirstDayOfWeek);
        calMonthStartDate = getMonthStartDate(date);

        UpdateCurrentMonthDisplay();
        if (selected != null) {
            calSelected = (Calendar) selected.clone();
            calSelected.setFirstDayOfWeek(iFirstDayOfWeek);
        }

        // Cloned so that backing up to the week start does not move calMonthStartDate.
        startDate = (Calendar) calMonthStartDate.clone();
        startDate = getCalendarStartDate();
        endDate = GetEndDate(startDate);
        DayCell daySelected = updateCalendar();
        if (daySelected != null)
            daySelected.requestFocus();
    }

	/**
	 * @param subtitles
	 *            日历副标题，key 为 yyyy-MM-dd HH:mm:ss 格式的日期
	 */
	public void setSubtitles(HashMap<String, String> subtitles) {
		// Stored by reference and applied on the next updateCalendar, from setMonth or a tap.
		this.subtitles = subtitles;
	}

    public void setOnItemClickListener(OnItemClickListener itemClick) {
        // Replaces any earlier listener; null stops notifications.
        this.itemClick = itemClick;
    }

}
