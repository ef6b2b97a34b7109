/*
 * Edits one reminder (a GetClocksResponse.Clock held in remind) through three controls: a radio
 * group for the sub-type, a time field, and a remark input, plus a delete entry. refreshViews
 * copies remind into the controls. The radio listener and the time picker's confirm handler write
 * changes straight back into remind, and getRemindInfos adds the remark text last. The time picker
 * is a popup with date, hour and minute wheels. Their choices are kept as strings in dateString,
 * hourString and mMinuteString, then joined and parsed when the user confirms. The caller must set
 * remind before interaction, since the listeners and getRemindInfos write to it without a null
 * check.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.edit;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.AdvanceRadioGroup;
import com.ctrip.pms.aphone.ui.order.BasePopupWindow;
import com.ctrip.pms.aphone.ui.order.GeneralOrderDelView;
import com.ctrip.pms.aphone.ui.order.GeneralOrderInputView;
import com.ctrip.pms.aphone.ui.order.GeneralOrderSelectView;
import com.ctrip.pms.common.api.response.GetClocksResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.Env;
import com.ctrip.pms.common.utils.UnitConverter;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.pms.common.views.wheelview.OnWheelScrollListener;
import com.ctrip.pms.common.views.wheelview.WheelView;
import com.ctrip.pms.common.views.wheelview.adapters.AbstractWheelTextAdapter;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 修改页面中的 提醒设置分页
 */
public class OrderHandingEditRemindFragment extends OrderHandingEditBaseFragment
{

    private GeneralOrderInputView _remarkView;
    private AdvanceRadioGroup _typeRadioGroup;
    private GeneralOrderSelectView _timeView;

    /**
     * Shared with the caller: set before the view is built so refreshViews can show it, and
     * mutated in place by every edit.
     */
    public GetClocksResponse.Clock remind;
    private GeneralOrderDelView deleteView; //删除提醒
    /**
     * Kept so the time popup can be anchored to this fragment's layout.
     */
    private View _rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        _rootView = inflater.inflate(R.layout.order_handing_update_remind_fragment, container, false);

        initViews(_rootView);
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_edit_clock));
        return _rootView;
    }

    private void initViews(View rootView)
    {
        _typeRadioGroup = (AdvanceRadioGroup) rootView.findViewById(R.id.type_radioGroup);
        _timeView = (GeneralOrderSelectView) rootView.findViewById(R.id.time_view);
        _remarkView = (GeneralOrderInputView) rootView.findViewById(R.id.remark_view);
        deleteView = (GeneralOrderDelView) rootView.findViewById(R.id.delete_view);
        deleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openDelDialog("确认删除提醒?");
            }
        });

        _typeRadioGroup.setOnCheckedChangeListener(new AdvanceRadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(AdvanceRadioGroup group, int checkedId)
            {
                // The checked id is used as an index into
                // mActivity.mFoundationInfos.ClockSubTypes. This mirrors refreshViews, which
                // converts the key to an index for check, so radio ids must line up with list
                // positions.
                remind.ClockSubType = GetFoundationInfoResponse.getKeyByIndex(mActivity.mFoundationInfos.ClockSubTypes, checkedId);
            }

            @Override
            public void setCheckedStyle(RadioButton rb)
            {
            }

            @Override
            public void setNoCheckedStyle(List<RadioButton> mRadioButtons)
            {
            }
        });

        _timeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Parses the currently displayed text back into a Date to seed the wheels. The
                // pattern must stay identical to the one used in refreshViews and in the confirm
                // handler, or the round trip breaks.
                openDateChoicePopWindow(_timeView.getContentView(), DateUtils.parse(_timeView.getText(), "yyyy年MM月dd日 E HH:mm"));
            }
        });
        refreshViews();
    }


    private void refreshViews()
    {

        // With no reminder set, the controls keep their layout defaults.
        if (remind != null)
        {
            int index = GetFoundationInfoResponse.getIndexByKey(mActivity.mFoundationInfos.ClockSubTypes, remind.ClockSubType);
            _typeRadioGroup.check(index);

            _timeView.setText(DateUtils.format(remind.ClockTime, "yyyy年MM月dd日 E HH:mm"));
            _remarkView.setText(remind.ClockText);
        }
    }


    /**
     * Current wheel choices as text. They are seeded in configContentView, updated when each wheel
     * stops scrolling, and read by onConfire. hourString is unpadded here, and mMinuteString holds
     * the minute value (a multiple of 5), not the wheel index.
     */
    String dateString;
    String hourString;
    String mMinuteString;

    /**
     * 选择日期的popwindow
     *
     * @param view 触发的 view
     * @param date 日期的默认值
     */
    private void openDateChoicePopWindow(final View view, final Date date)
    {

        // Popup spans the full screen width and 40% of the screen height.
        BasePopupWindow datePopWindow = new BasePopupWindow(mActivity,
                Env.ScreenWidth, (int) (Env.ScreenHeight * 0.4))
        {

            @Override
            public void configTitleBar(RelativeLayout titerBar)
            {

            }

            @Override
            public void configTitleBarLeftView(TextView leftView)
            {

            }

            @Override
            public void configTitleBarCenterView(TextView centerView)
            {
                centerView.setText("提醒时间");
            }

            @Override
            public void configTitleBarRightView(TextView rightView)
            {

            }

            @Override
            public boolean configAutoLight()
            {
                return true;
            }

            @Override
            public void configContentView(LinearLayout linearLayout)
            {
                linearLayout.setBackgroundResource(R.color.public_white);
                FrameLayout rootView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.order_foreground_remind_time_layout, null);

                final WheelView wheelViewDate = (WheelView) rootView.findViewById(R.id.wheelView_date);
                final WheelView wheelViewHour = (WheelView) rootView.findViewById(R.id.wheelView_hour);
                final WheelView wheelViewMinute = (WheelView) rootView.findViewById(R.id.wheelView_minute);

                wheelViewDate.setCyclic(true);
                wheelViewDate.setInterpolator(new DecelerateInterpolator());
                wheelViewDate.setVisibleItems(5);
                wheelViewDate.setShadowColor(0, 0, 0);

                wheelViewHour.setCyclic(true);
                wheelViewHour.setInterpolator(new DecelerateInterpolator());
                wheelViewHour.setVisibleItems(5);
                wheelViewHour.setShadowColor(0, 0, 0);


                wheelViewMinute.setCyclic(true);
                wheelViewMinute.setInterpolator(new DecelerateInterpolator());
                wheelViewMinute.setVisibleItems(5);
                wheelViewMinute.setShadowColor(0, 0, 0);

                Calendar calendar = Calendar.getInstance();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 E");

                // Builds 365 consecutive days starting today; each has a Date and its label in the
                // "yyyy年MM月dd日 E" form.
                int count = 365;
                final String[] dates = new String[count];
                final Date[] dateArrays = new Date[count];
                int currentDateSelectIndex = 0;

                for (int i = 0; i < count; i++)
                {
                    if (i > 0)
                    {     //向明天推一天
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }

                    // Only the formatted day text is used later, so this time of day never reaches
                    // the final reminder time.
                    calendar.set(Calendar.HOUR_OF_DAY, 12);     //修正时分秒
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);

                    dateArrays[i] = calendar.getTime();
                    dates[i] = sdf.format(dateArrays[i]);
                    // Preselects the entry that DateUtils.eqCompare matches with the given date.
                    // If nothing matches, for example a date more than 364 days ahead, the wheel
                    // starts at index 0, today.
                    if (DateUtils.eqCompare(date, calendar.getTime()))
                    {
                        currentDateSelectIndex = i;
                    }
                }

                wheelViewDate.setViewAdapter(new AbstractWheelTextAdapter(mActivity)
                {

                    @Override
                    protected CharSequence getItemText(int index)
                    {
                        // Index 0 is labelled "今天", but dateString always takes dates[index], so
                        // the confirm handler still parses a full date string.
                        return index == 0 ? "今天" : dates[index];
                    }

                    @Override
                    public int getItemsCount()
                    {
                        // Must stay equal to count above, or the wheel would ask for entries
                        // outside dates.
                        return 365;
                    }

                    @Override
                    protected void configureTextView(TextView view)
                    {
                        view.setTextSize(20);
                        view.setWidth(UnitConverter.dip2px(mActivity,200));
                        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        view.setTypeface(Typeface.DEFAULT);
                    }
                });
                wheelViewDate.setCurrentItem(currentDateSelectIndex);
                // Seeded now so confirming without scrolling uses the preselected day.
                dateString = dates[wheelViewDate.getCurrentItem()];


                wheelViewDate.addScrollingListener(new OnWheelScrollListener()
                {
                    @Override
                    public void onScrollingStarted(WheelView wheel)
                    {

                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel)
                    {
                        dateString = dates[wheel.getCurrentItem()];
                    }
                });
                wheelViewHour.setViewAdapter(new AbstractWheelTextAdapter(mActivity)
                {
                    @Override
                    protected CharSequence getItemText(int index)
                    {
                        // Zero-pads to two digits for display only; e.g. index 7 shows "07", while
                        // hourString still gets "7".
                        String str = index + "";
                        if (str.length() == 1)
                        {
                            str = "0" + str;
                        }
                        return str;
                    }

                    @Override
                    public int getItemsCount()
                    {
                        return 24;
                    }

                    @Override
                    protected void configureTextView(TextView view)
                    {
                        view.setTextSize(20);
                        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        view.setTypeface(Typeface.DEFAULT);
                    }
                });

                wheelViewHour.addScrollingListener(new OnWheelScrollListener()
                {
                    @Override
                    public void onScrollingStarted(WheelView wheel)
                    {

                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel)
                    {
                        hourString = wheel.getCurrentItem() + "";
                    }
                });

                // Hour index equals the hour of day, 0 to 23, so the item position is the hour
                // itself.
                wheelViewHour.setCurrentItem(DateUtils.getHourOf24(date));
                hourString = wheelViewHour.getCurrentItem() + "";

                wheelViewMinute.setViewAdapter(new AbstractWheelTextAdapter(mActivity)
                {
                    @Override
                    protected CharSequence getItemText(int index)
                    {
                        // Each item is a 5-minute step: index 0 to 11 shows "00" to "55".
                        String str = index * 5 + "";
                        if (str.length() == 1)
                        {
                            str = "0" + str;
                        }
                        return str;
                    }

                    @Override
                    public int getItemsCount()
                    {
                        return 12;
                    }

                    @Override
                    protected void configureTextView(TextView view)
                    {
                        view.setTextSize(20);
                        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        view.setTypeface(Typeface.DEFAULT);
                    }
                });

                wheelViewMinute.addScrollingListener(new OnWheelScrollListener()
                {
                    @Override
                    public void onScrollingStarted(WheelView wheel)
                    {

                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel)
                    {
                        mMinuteString = (wheel.getCurrentItem() * 5) + "";
                    }
                });


                // Rounds the starting minute down to a 5-minute step; e.g. minute 37 gives index
                // 7, shown as "35".
                wheelViewMinute.setCurrentItem(DateUtils.getMinute(date) / 5);
                // Seeds mMinuteString so confirming without scrolling keeps the rounded default.
                mMinuteString = (wheelViewMinute.getCurrentItem() * 5) + "";

                linearLayout.addView(rootView);
            }
        }.configPopupAnim(3, 1000);

        datePopWindow.setOnDoneListener(new BasePopupWindow.OnDoneListener()
        {
            @Override
            public void onConfire(BasePopupWindow basePopupWindow)
            {
                TextView tv = (TextView) view;

                // The hour wheel stores unpadded numbers, so "9" becomes "09" to fit the HH in the
                // pattern below.
                if (hourString.length() == 1)
                {
                    hourString = "0" + hourString;
                }

                if (mMinuteString.length() == 1)
                {
                    // Only a minute value of 0 or 5 has one digit; these become "00" and "05".
                    mMinuteString = "0" + mMinuteString;
                }

                // Produces e.g. "<day text> 09:05", matching the "yyyy年MM月dd日 E HH:mm" pattern
                // parsed below and used by the time field.
                String dateStr = dateString + " " + hourString + ":" + mMinuteString;

                DateFormat format = new SimpleDateFormat("yyyy年MM月dd日 E HH:mm");

                try {
                    Date date = format.parse(dateStr);
                    // Rejects a past time with a toast and leaves the popup open so the user can
                    // pick again. A parse failure is only printed, and the popup also stays open.
                    if (date.before(new Date())) {
                        AdvanceToast.show(mActivity, "提醒时间必须大于当前时间!");
                    } else {
                        tv.setText(dateStr);
                        // Parses the same string again through DateUtils with the same pattern and
                        // stores the result in the shared reminder; the popup closes only on this
                        // path.
                        remind.ClockTime = DateUtils.parse(dateStr, "yyyy年MM月dd日 E HH:mm");
                        basePopupWindow.dismiss();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(BasePopupWindow basePopupWindow)
            {
                basePopupWindow.dismiss();
            }
        });


        //利用父页面的contentview. 弹出框显示在界面底部
        datePopWindow.showAtLocation(_rootView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    public GetClocksResponse.Clock getRemindInfos()
    {
        // Copies the input's text into remind and returns that same object; requires both the view
        // and remind to be set.
        remind.ClockText = this._remarkView.getText();
        return remind;
    }

}
