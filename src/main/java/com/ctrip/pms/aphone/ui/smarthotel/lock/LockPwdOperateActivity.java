/*
 * Shows a room's door-lock password state and lets staff send, resend or cancel that password.
 * onCreate reads the room id and number from the intent, then GetRoomLockPwdLoader fetches the
 * lock password record. Only on success does it start GetFoundationLoader, and only that loader's
 * success calls refreshViews, so the screen is filled only after both calls succeed. The record in
 * response and the end time in mPwdEndDate are shared by the view refresh, the end-time picker
 * popup and the send and cancel requests. Send and cancel each run a background request and close
 * the activity when it succeeds.
 */
package com.ctrip.pms.aphone.ui.smarthotel.lock;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.BasePopupWindow;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.LockApi;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.request.ClearRoomLockPasswordRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.api.response.GetRoomLockPwdOperResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.pms.common.views.wheelview.OnWheelChangedListener;
import com.ctrip.pms.common.views.wheelview.WheelView;
import com.ctrip.pms.common.views.wheelview.adapters.AbstractWheelTextAdapter;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 门锁密码下发、重发及注销界面
 */
public class LockPwdOperateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys the caller must put in the launching intent; initIntents reads both from the
     * extras bundle.
     */
    public static final String INTENT_ROOMID = "Intent_RoomId";
    public static final String INTENT_ROOM_NUMBER = "Intent_RoomNumber";

    private TextView vRoomNoTv;
    private TextView vBatteryStateTv;// 电池电量状态（电量充足、电量不足）
    private TextView vLockStateTv;// 锁把异常状态（正常、异常）
    private TextView vCommissionStateTv;// 佣金系统异常

    private LinearLayout vPasswordTimeLayout;
    private TextView vPwdStartTimeTv;
    private TextView vPwdEndTimeTv;

    private TextView vPhoneNoEt;// 手机号编辑框

    private Button vReSendPwdBtn;// 重新下发密码按钮
    private Button vSendPwdBtn;// 下发密码按钮
    private Button vlogoffPwdBtn;// 注销密码
    private String mRoomId;
    private String mRoomNumber;
    /**
     * Lock password record from the first load; it is null until that load succeeds, and
     * refreshViews does nothing while it is null.
     */
    private GetRoomLockPwdOperResponse response;

    /**
     * End of the password validity window that a send request carries. It is first copied from the
     * record's ValidTimeTo, replaced with a next-day noon default for rooms not checked in, and
     * then changed by the picker wheels.
     */
    private Date mPwdEndDate;
    /**
     * Lookup data used to map each lock status code to one of the three status rows.
     */
    private GetFoundationInfoResponse mFoundationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_distribute_activity);

        // Views are bound before the intent is read and the load is started, because the load's
        // callbacks later write into these views.
        initViews();
        initIntents();
        // The room id becomes params[0] of GetRoomLockPwdLoader.doInBackground.
        new GetRoomLockPwdLoader(mContext).execute(mRoomId);
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_lock_pwd));
    }

    private void initViews() {
        vRoomNoTv = (TextView) findViewById(R.id.vRoomNoTv);
        vBatteryStateTv = (TextView) findViewById(R.id.vBatteryStateTv);
        vLockStateTv = (TextView) findViewById(R.id.vLockStateTv);
        vCommissionStateTv = (TextView) findViewById(R.id.vCommissionStateTv);

        vPasswordTimeLayout = (LinearLayout) findViewById(R.id.vPasswordTimeLayout);
        vPwdStartTimeTv = (TextView) findViewById(R.id.vPwdStartTimeTv);
        vPwdEndTimeTv = (TextView) findViewById(R.id.vPwdEndTimeTv);

        vPhoneNoEt = (TextView) findViewById(R.id.vPhoneNoEt);

        vReSendPwdBtn = (Button) findViewById(R.id.vReSendPwdBtn);
        vSendPwdBtn = (Button) findViewById(R.id.vSendPwdBtn);
        vlogoffPwdBtn = (Button) findViewById(R.id.vlogoffPwdBtn);

        vPasswordTimeLayout.setOnClickListener(this);
        vPwdEndTimeTv.setOnClickListener(this);
        vSendPwdBtn.setOnClickListener(this);
        vReSendPwdBtn.setOnClickListener(this);
        vlogoffPwdBtn.setOnClickListener(this);
    }

    private void initIntents() {
        // getExtras() is used directly, so the activity expects to be started with an extras
        // bundle holding both keys.
        mRoomId = getIntent().getExtras().getString(INTENT_ROOMID);
        mRoomNumber = getIntent().getExtras().getString(INTENT_ROOM_NUMBER);
    }

    private void refreshViews() {
        if (response != null) {
            vRoomNoTv.setText(mRoomNumber);

            // 获取"充足"/"不足" 的id，确定是否"不足"，"不足"的文字颜色为红色

            if (mFoundationInfo != null) {
                // Reached only once foundation info is loaded; while it is null the three status
                // rows keep their layout text.
                String statusMsg = response.LockStatusMsg;
                // A null or empty status string means there are no fault codes, so all three rows
                // show the normal wording.
                if (statusMsg != null && !"".equals(statusMsg)) {
                    // The status string is a comma-separated list of codes, and each code is
                    // looked up to mark one row red. For example, a string with two codes whose
                    // lookups return 0 and 1 turns the battery and lock-handle rows red and leaves
                    // the commission row unchanged.
                    String[] msg = statusMsg.split(",");
                    for (int i = 0; i < msg.length; i++) {
                        int index = mFoundationInfo.hasLockAttribute(msg[i]);

                        // Index 0 marks the battery row, 1 the lock-handle row, and any other
                        // returned index the commission row.
                        if (index == 0) {
                            vBatteryStateTv.setText("不足");
                            vBatteryStateTv.setTextColor(getResources().getColor(R.color.red));
                        } else if (index == 1) {
                            vLockStateTv.setText("异常");
                            vLockStateTv.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            vCommissionStateTv.setText("异常");
                            vCommissionStateTv.setTextColor(getResources().getColor(R.color.red));
                        }
                    }
                } else {
                    vBatteryStateTv.setText("充足");
                    vLockStateTv.setText("正常");
                    vCommissionStateTv.setText("正常");
                }
            }

            // A valid password already exists, so its window and phone are shown read-only and
            // only the resend and cancel buttons are visible.
            if (response.HasValidPwd) {
                vPwdStartTimeTv.setText(DateUtils.format(DateUtils.modifyMinute(response.ValidTimeFrom, 0), "yyyy-MM-dd HH:mm"));
                vPwdEndTimeTv.setText(DateUtils.format(DateUtils.modifyMinute(response.ValidTimeTo, 0), "yyyy-MM-dd HH:mm"));// 分钟位为0

                vPhoneNoEt.setText(response.MobilePhone);
                vPhoneNoEt.setEnabled(false);
                vSendPwdBtn.setVisibility(View.GONE);
                vReSendPwdBtn.setVisibility(View.VISIBLE);
                vlogoffPwdBtn.setVisibility(View.VISIBLE);

            } else {

                // No valid password yet: the window starts now, shown with minutes set to 0, and
                // only the send button is visible.
                vPwdStartTimeTv.setText(DateUtils.format(DateUtils.modifyMinute(new Date(), 0), "yyyy-MM-dd HH:mm"));// 分钟位为0
                // For a checked-in guest the end time and phone come from the record and cannot be
                // edited. mPwdEndDate keeps the record's ValidTimeTo that GetRoomLockPwdLoader
                // set.
                if (response.HasCheckIn) {
                    vPwdEndTimeTv.setText(DateUtils.format(DateUtils.modifyMinute(response.ValidTimeTo, 0), "yyyy-MM-dd HH:mm"));// 分钟位为0
                    vPwdEndTimeTv.setEnabled(false);

                    // You should set the phone number filed
                    vPhoneNoEt.setText(response.MobilePhone);
                    vPhoneNoEt.setEnabled(false);
                } else {

                    // The default end is 12:00 on the day after ValidTimeFrom; for example, a
                    // start at 15:40 gives an end at 12:00 the next day. The end-time text stays
                    // enabled so the picker can change it.
                    Date date = DateUtils.addDays(response.ValidTimeFrom, 1);
                    mPwdEndDate = DateUtils.modifyMinute(DateUtils.modifyHourOf24(date, 12), 0);
                    vPwdEndTimeTv.setText(DateUtils.format(mPwdEndDate, "yyyy-MM-dd HH:mm"));
                    vPwdEndTimeTv.setEnabled(true);

                    // You shouldn't set the phone number filed
                    vPhoneNoEt.setEnabled(true);
                }
                vSendPwdBtn.setVisibility(View.VISIBLE);
                vReSendPwdBtn.setVisibility(View.GONE);
                vlogoffPwdBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Send and resend share sendPwd, so a resend uses the same request with the phone and
        // window currently shown.
        switch (v.getId()) {
        case R.id.vPwdEndTimeTv:
            openDialog4PwdInvalid();
            break;

        case R.id.vSendPwdBtn:
            sendPwd();
            break;

        case R.id.vReSendPwdBtn:
            sendPwd();
            break;

        case R.id.vlogoffPwdBtn:
            logoffPwd();
            break;
        }
    }

    private void sendPwd() {

        // The phone text must be non-empty before any request is made; no other format check is
        // done here.
        if (vPhoneNoEt.getText().toString().isEmpty()) {
            AdvanceToast.show(mContext, "请填写入住人手机号");
        } else {
            new BaseLoader(mContext) {
                @Override
                protected BaseResponse doInBackground(Object... objects) {
                    // Sends the room, the phone text, the record's start time and mPwdEndDate, so
                    // the end time chosen in the picker is what gets sent.
                    return LockApi.sendPwd(mContext, mRoomId, vPhoneNoEt.getText().toString(), response.ValidTimeFrom,
                            mPwdEndDate);
                }

                @Override
                protected boolean onPostExecute(BaseResponse result) {
                    // A true return from the base class is treated as failure. In that case a
                    // dialog offers a retry that runs this same loader again with the room id.
                    if (super.onPostExecute(result)) {

                        MyAlertDialog.show(mContext, "密码下发失败,您可以重发密码", "取消", null, "重发密码", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Object[] os = { mRoomId };
                                execute(os);
                            }
                        });
                    }

                    else {
                        AdvanceToast.show(mContext, "密码发送成功!");
                        finish();
                    }
                    return true;
                }
            }.setShowToast(false).execute();
        }
    }

    /**
     * 注销密码
     */
    private void logoffPwd() {
        new BaseLoader(mContext) {
            @Override
            protected BaseResponse doInBackground(Object... objects) {
                // The cancel request copies the order and validity fields from the loaded record,
                // not from the on-screen values. The password type is a fixed code.
                ClearRoomLockPasswordRequest request = new ClearRoomLockPasswordRequest();
                request.RoomID = mRoomId;
                request.MobilePhone = response.MobilePhone;
                request.OrderDetailID = response.OrderDetailID;
                request.PmsOrderId = response.PmsOrderId;
                // The user id comes from stored preferences, not from the record.
                request.PmsUserId = AppPreference.getUserId(mContext);
                request.ChannelId = response.ChannelId;
                request.ExtraOrderNO = response.ExtraOrderNO;

                request.ValidTimeFrom = response.ValidTimeFrom;
                request.ValidTimeTo = response.ValidTimeTo;

                request.LockPasswordType = "NN";

                return LockApi.logoffPwd(mContext, request);
            }

            @Override
            protected boolean onPostExecute(BaseResponse result) {
                // Same convention as sending: true from the base class means failure, and the
                // activity closes only on success.
                if (super.onPostExecute(result)) {
                    AdvanceToast.show(mContext, "密码注销失败,请稍后重试!");
                } else {
                    AdvanceToast.show(mContext, "注销密码成功!");
                    finish();
                }
                return true;
            }
        }.setShowToast(false).execute();
    }

    /**
     * 打开选择失效时间Popup;
     */
    private void openDialog4PwdInvalid() {
        // Builds a popup at the bottom of the screen with a date wheel and an hour wheel. Both
        // wheels write straight into mPwdEndDate while scrolling, and the right title-bar button
        // only validates the value and copies it into the end-time text.
        new BasePopupWindow(this, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT) {

            @Override
            public void configTitleBar(RelativeLayout titerBar) {

            }

            @Override
            public void configTitleBarLeftView(TextView leftView) {
                leftView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismisses without updating the end-time text, although wheel changes
                        // already written to mPwdEndDate stay in place.
                        dismiss();
                    }
                });
            }

            @Override
            public void configTitleBarCenterView(TextView centerView) {
                centerView.setText("选择密码失效时间");
            }

            @Override
            public void configTitleBarRightView(TextView rightView) {
                rightView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Rejects an end time earlier than the record's ValidTimeFrom; an end
                        // equal to it is accepted.
                        if (mPwdEndDate.before(response.ValidTimeFrom)) {
                            AdvanceToast.show(mContext, "结束时间不能小于起始时间");
                        } else {
                            vPwdEndTimeTv.setText(DateUtils.format(mPwdEndDate, "yyyy-MM-dd HH:mm"));
                            dismiss();
                        }
                    }
                });
            }

            // 设置下拉内容
            WheelView vDateWheelView = null;
            // The wheels are held as popup fields and set up in configContentView.
            WheelView vTimeWheelView = null;

            @Override
            public void configContentView(LinearLayout linearLayout) {

                View view = LayoutInflater.from(mContext).inflate(R.layout.lock_distribute_choice_date, null);

                // 日期滚轮的属性值设置
                vDateWheelView = (WheelView) view.findViewById(R.id.vDateWheelView);
                vDateWheelView.setCyclic(true);
                vDateWheelView.setInterpolator(new DecelerateInterpolator());
                vDateWheelView.setVisibleItems(5);
                vDateWheelView.setShadowColor(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);

                // 时间滚轮的属性值设置
                vTimeWheelView = (WheelView) view.findViewById(R.id.vTimeWheelView);
                vTimeWheelView.setCyclic(true);
                vTimeWheelView.setInterpolator(new DecelerateInterpolator());
                vTimeWheelView.setVisibleItems(5);
                vTimeWheelView.setShadowColor(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);

                // C.START : 为日期滚轮设置日期值
                Calendar calendar = Calendar.getInstance();
                // Holds 365 noon timestamps, one per wheel row: row 0 is today and each later row
                // adds one day.
                final Date[] dates = new Date[365];
                int currentDatePosition = 0;
                for (int i = 0; i < dates.length; i++) {
                    if (i > 0) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    // Hour, minute and second are set on every pass so each entry sits at 12:00:00
                    // whatever the current time.
                    calendar.set(Calendar.HOUR_OF_DAY, 12);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);

                    dates[i] = calendar.getTime();

                    // Picks the row that DateUtils.eqCompare matches with mPwdEndDate; if none
                    // matches, row 0 (today) stays selected.
                    if (DateUtils.eqCompare(dates[i], mPwdEndDate)) {
                        currentDatePosition = i;
                    }
                }

                // 设置日期滚轮的适配器
                vDateWheelView.setViewAdapter(new AbstractWheelTextAdapter(mContext) {

                    @Override
                    protected CharSequence getItemText(int index) {
                        // Row 0 reads as today. Other rows show the date plus '周' and the
                        // character at index 2 of the full weekday name, which for a
                        // Chinese-locale name such as 星期三 is 三.
                        return index == 0 ? "今天" : (DateUtils.format(dates[index], "yyyy年MM月dd日") + "周"
                                + DateUtils.format(dates[index], "EEEE").substring(2, 3));
                    }

                    // 有多少值
                    @Override
                    public int getItemsCount() {
                        // Must equal dates.length, because getItemText indexes dates directly.
                        return 365;
                    }

                    @Override
                    protected void configureTextView(TextView view) {
                        view.setTextSize(18f);
                        view.setGravity(Gravity.CENTER);
                    }
                });

                // 为日期滚轮设置数据值改变事件
                vDateWheelView.addChangingListener(new OnWheelChangedListener() {

                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {

                        // Copies year, month and day of year from the chosen row onto the current
                        // end time, so the hour from the other wheel survives a date change. For
                        // example, an end at 18:00 and a choice of row 2 move the end to 18:00 two
                        // days after today.
                        GregorianCalendar c = new GregorianCalendar();
                        c.setTime(mPwdEndDate);
                        c.set(Calendar.YEAR, DateUtils.getYear(dates[newValue]));
                        c.set(Calendar.MONTH, DateUtils.getMonth(dates[newValue]));
                        c.set(Calendar.DAY_OF_YEAR, DateUtils.getDayOfYear(dates[newValue]));
                        // setTime changes the existing Date object in place rather than assigning
                        // a new one.
                        mPwdEndDate.setTime(c.getTime().getTime());
                    }
                });

                // 为日期滚轮结构当前时间点
                vDateWheelView.setCurrentItem(currentDatePosition);
                // C.END : 为日期滚轮设置日期值

                // C.START : 为时间滚轮设置数据值
                final String[] timeArray = new String[24];
                // 未匹配到整点时沿用日期滚轮的位置
                int currentTimePosition = currentDatePosition;
                // Builds 24 whole-hour labels from 00:00 to 23:00, zero-padded below 10, and
                // selects the row equal to mPwdEndDate's HH:mm.
                for (int i = 0; i < timeArray.length; i++) {
                    if (i < 10) {
                        timeArray[i] = "0" + i + ":00";
                    } else {
                        timeArray[i] = i + ":00";
                    }
                    if (DateUtils.format(mPwdEndDate, "HH:mm").equals(timeArray[i])) {
                        currentTimePosition = i;
                    }
                }

                // 设置时间滚轮的适配器
                vTimeWheelView.setViewAdapter(new AbstractWheelTextAdapter(mContext) {

                    @Override
                    protected CharSequence getItemText(int index) {
                        return timeArray[index];
                    }

                    // 有多少值
                    @Override
                    public int getItemsCount() {
                        return 24;
                    }

                    @Override
                    protected void configureTextView(TextView view) {
                        view.setTextSize(18f);
                        view.setGravity(Gravity.CENTER);
                    }
                });

                // 为时间滚轮设置数据值改变事件
                vTimeWheelView.addChangingListener(new OnWheelChangedListener() {

                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        GregorianCalendar c = new GregorianCalendar();
                        c.setTime(mPwdEndDate);
                        // Parses the hour and minute from the label; for example, row 9 is
                        // "09:00", giving hour 9 and minute 0. The date part of mPwdEndDate is
                        // kept, and here a new Date is assigned.
                        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArray[newValue].split(":")[0]));
                        c.set(Calendar.MINUTE, Integer.parseInt(timeArray[newValue].split(":")[1]));
                        mPwdEndDate = c.getTime();
                    }
                });

                // 为时间滚轮设置默认位置
                vTimeWheelView.setCurrentItem(currentTimePosition);
                // C.END : 为时间滚轮设置数据值

                linearLayout.addView(view);
            }

            @Override
            public boolean configAutoLight() {
                return true;
            }
        }.configPopupAnim(3, 1000).showAtLocation(vRoomNoTv,
                Gravity.LEFT | Gravity.BOTTOM, 0, 0);
    }

    /**
     * First loader: it fetches the record for the room id passed to execute. On success it stores
     * the record, seeds mPwdEndDate from ValidTimeTo and starts the foundation load.
     */
    private class GetRoomLockPwdLoader extends BaseLoader {

        public GetRoomLockPwdLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return LockApi.getRoomLockPwdOper(mContext, (String) params[0]);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {

            if (!super.onPostExecute(result)) {
                response = (GetRoomLockPwdOperResponse) result;
                mPwdEndDate = response.ValidTimeTo;
                new GetFoundationLoader(mContext).execute();
            }

            return true;
        }
    }

    /**
     * Second loader: it fetches the foundation lookup data and renders the screen on success; on
     * failure refreshViews is not called.
     */
    private class GetFoundationLoader extends BaseLoader {
        public GetFoundationLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            return OrderApi.getFoundationInfoMaps(activity);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            if (!super.onPostExecute(result)) {
                mFoundationInfo = (GetFoundationInfoResponse) result;
                refreshViews();
            }
            return true;
        }
    }
}
