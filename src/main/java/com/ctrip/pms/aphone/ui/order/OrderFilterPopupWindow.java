/*
 * Shows a full-width popup where the user picks an order-state index and either no date or one
 * chosen day, then reports both through a callback when OK is pressed. The constructor seeds the
 * two selections, sizes the window, inflates the layout and then wires the views. mOrderStateIndex
 * and mOrderDate are shared by every listener: the radio groups and the date picker overwrite them
 * as the user interacts, and the OK button hands their current values to the registered listener
 * before dismissing.
 */
package com.ctrip.pms.aphone.ui.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.DrawableUtils;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class OrderFilterPopupWindow extends PopupWindow {

    /**
     * Set to 70% of the screen height; the window's own height is set to wrap content instead.
     */
    private int mHeight;
    private int mWidth;
    private View mRootView;
    private Context mContext;

    private Button mOkButton;
    private DatePicker mDatePicker;

    private AdvanceRadioGroup mOrderStateRg;
    private LinearLayout vStateRgFirstLineLayout;
    private LinearLayout vStateRgSecondLineLayout;

    private AdvanceRadioGroup mOrderDateRg;
    private LinearLayout vDateRgLineLayout;

    /**
     * Index of the checked state button; it is seeded from the constructor, replaced on every
     * state change and reported on OK.
     */
    private int mOrderStateIndex = 0;
    /**
     * A null value means no date filter ("all"); otherwise it holds the day picked.
     */
    private Date mOrderDate;
    private OnSelectCompleteListener mListener;

    /**
     * Receives the state index and the date, or null for no date, only when OK is tapped.
     */
    public interface OnSelectCompleteListener {
        void onCompleted(int orderState, Date orderDate);
    }

    public OrderFilterPopupWindow(Context context, int orderState, Date orderDate) {
        mContext = context;
        mOrderStateIndex = orderState;
        mOrderDate = orderDate;

        // Must run before setWidth below, which reads mWidth.
        calWidthAndHeight(context);

        mRootView = LayoutInflater.from(context).inflate(R.layout.order_list_filter_popwindow_layout, null);
        setContentView(mRootView);
        setWidth(mWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // PopupWindow handles outside touches and the back key through its background, so a
        // non-null drawable is set even though it draws nothing.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the popup close it and are consumed; any other touch returns
                // false and reaches the content normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // initViews must come first, because initEvents uses the view fields it fills.
        initViews();
        initEvents();

        // Records a page view under the order-filter page name from string resources.
        UBTMobileAgent.getInstance().startPageView(mContext.getString(R.string.Pages_order_filter));
    }

    public void setOnSelectCompleteListener(OnSelectCompleteListener listener) {
        mListener = listener;
    }

    private void initViews() {
        mOrderStateRg = ((AdvanceRadioGroup) mRootView.findViewById(R.id.order_state_rg));
        vStateRgFirstLineLayout = ((LinearLayout) mRootView.findViewById(R.id.vStateRgFirstLineLayout));
        vStateRgSecondLineLayout = ((LinearLayout) mRootView.findViewById(R.id.vStateRgSecondLineLayout));

        mOrderDateRg = ((AdvanceRadioGroup) mRootView.findViewById(R.id.order_date_rg));
        vDateRgLineLayout = ((LinearLayout) mRootView.findViewById(R.id.vDateRgLineLayout));

        mDatePicker = ((DatePicker) mRootView.findViewById(R.id.order_date_choice_dp));
        mOkButton = (Button) mRootView.findViewById(R.id.ok_button);

        // The three option rows share the same gradient background, built from a grey colour and
        // the white colour resource.
        vStateRgFirstLineLayout.setBackgroundDrawable(DrawableUtils.getGradientDrawable(0, 2, Color.parseColor("#DBDBDB"), mContext.getResources().getColor(R.color.public_white), 0));
        vStateRgSecondLineLayout.setBackgroundDrawable(DrawableUtils.getGradientDrawable(0, 2, Color.parseColor("#DBDBDB"), mContext.getResources().getColor(R.color.public_white), 0));
        vDateRgLineLayout.setBackgroundDrawable(DrawableUtils.getGradientDrawable(0, 2, Color.parseColor("#DBDBDB"), mContext.getResources().getColor(R.color.public_white), 0));
    }

    private void initEvents() {
        mOrderStateRg.setOnCheckedChangeListener(new AdvanceRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AdvanceRadioGroup advanceRadioGroup, int checkedId) {
                // The checked id is stored directly as the state index passed to the listener.
                mOrderStateIndex = checkedId;
            }

            @Override
            public void setNoCheckedStyle(List<RadioButton> noCheckedButtons) {
                for (int i = 0; i < noCheckedButtons.size(); i++) {
                    noCheckedButtons.get(i).setTextColor(mContext.getResources().getColor(R.color.public_black));
                }
            }

            @Override
            public void setCheckedStyle(RadioButton radioButton) {
                radioButton.setTextColor(mContext.getResources().getColor(R.color.public_white));
            }
        });

        mOrderDateRg.setOnCheckedChangeListener(new AdvanceRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AdvanceRadioGroup advanceRadioGroup, int checkedId) {
                final RadioButton checkedRadioButton = advanceRadioGroup.getRadioButton(checkedId);
                checkedRadioButton.setTextColor(mContext.getResources().getColor(R.color.public_white));
                // Only ids 0 and 1 are handled; any other id leaves mOrderDate and the picker as
                // they are.
                switch (checkedId) {
                    case 0:
                        // 全部
                        mOrderDate = null;
                        mDatePicker.setVisibility(View.GONE);
                        break;
                    case 1:
                        // 选择某一日
                        String datePicked = mDatePicker.getYear() + "-" + (mDatePicker.getMonth() + 1) + "-" + mDatePicker.getDayOfMonth();
                        mOrderDate = DateUtils.parse(datePicked, "yyyy-MM-dd");
                        mDatePicker.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void setNoCheckedStyle(List<RadioButton> noCheckedButtons) {
                for (int i = 0; i < noCheckedButtons.size(); i++) {
                    noCheckedButtons.get(i).setTextColor(mContext.getResources().getColor(R.color.public_black));
                }
            }

            @Override
            public void setCheckedStyle(RadioButton radioButton) {
                radioButton.setTextColor(mContext.getResources().getColor(R.color.public_white));
            }
        });

        // Restores the state selection passed to the constructor.
        mOrderStateRg.check(mOrderStateIndex);

        // The date row follows the initial date: no date selects "all" and hides the picker, while
        // a date selects the single-day option and shows it.
        if (mOrderDate == null) {
            mOrderDateRg.check(0);
            mDatePicker.setVisibility(View.GONE);
        } else {
            mOrderDateRg.check(1);
            mDatePicker.setVisibility(View.VISIBLE);
        }

        // Without an initial date, the picker keeps the day it already shows.
        int year = mDatePicker.getYear();
        int month = mDatePicker.getMonth();
        int day = mDatePicker.getDayOfMonth();
        if (mOrderDate != null) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(mOrderDate);

            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based like DatePicker's month, so it passes through
            // unchanged.
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // A new GregorianCalendar starts at the current moment, and only the year, month
                // and day are replaced, so the stored date keeps the current time of day.
                Calendar calendar = new GregorianCalendar();

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                mOrderDate = calendar.getTime();
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, OK only closes the popup and the selection is discarded.
                if (mListener != null) {
                    mListener.onCompleted(mOrderStateIndex, mOrderDate);
                }
                dismiss();
            }
        });
    }

    private void calWidthAndHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        mWidth = outMetrics.widthPixels;
        // The result is truncated to an int. For example, a height of 1920 px gives 1344.
        mHeight = (int) (outMetrics.heightPixels * 0.7);
    }
}
