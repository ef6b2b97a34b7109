/*
 * Shows a floating overlay with the caller's contact name while a known number is ringing, and
 * keeps a local table of call info in step with the server. A phone-state receiver tracks each
 * call across broadcasts. On ringing it looks the number up through PMSDBHelper and adds the
 * overlay; on idle it removes it. Separately, a self-rescheduling runnable on the service's
 * Handler fetches call info changed since the last stored update time. It does this only on Wi-Fi,
 * on a worker thread, and stores the rows locally. onDestroy nulls handler and runnable, which
 * stops both the worker and the pending callback from scheduling another run.
 */
package com.ctrip.pms.aphone.ui.call;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.CallInfo;
import com.ctrip.pms.common.api.response.GetCallInfoResponse;
import com.ctrip.pms.common.db.PMSDBHelper;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.NetworkUtils;

public class IncomingCallService extends Service {

    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms between sync runs, used both after a fetch and when the
     * device is not on Wi-Fi.
     */
    private static final long DELAY_MILLIS = 2 * 60 * 60 * 1000;
    /**
     * Overlay state shared by createFloatView and dismiss; a non-null mFloatLayout means a view is
     * currently attached to mWindowManager.
     */
    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;
    View mFloatLayout;

    BroadcastReceiver incomingCallBroadCastReceiver = new BroadcastReceiver() {

        // Kept across broadcasts: set only by a ringing broadcast that carries a number, so
        // off-hook logging and idle dismissal apply only to calls that rang with a known number.
        private boolean mIncomingFlag = false;
        private String mIncomingNumber = null;

        /** 接听提醒 */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.e("action:" + action);
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
                // The state comes from TelephonyManager, while the number comes from the intent
                // extra.
                int state = tManager.getCallState();
                LogUtils.e("state:" + state);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        // With a null extra the flag stays false, no lookup happens, and the later
                        // idle broadcast dismisses nothing.
                        mIncomingNumber = intent.getStringExtra("incoming_number");
                        LogUtils.e("RINGING :" + mIncomingNumber);
                        if (mIncomingNumber != null) {
                            mIncomingFlag = true;
                            handleIncoming(mIncomingNumber);
                        }

                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (mIncomingFlag) {
                            LogUtils.e("incoming ACCEPT :" + mIncomingNumber);
                        }

                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Clearing both fields here makes each ringing event start fresh.
                        if (mIncomingFlag) {
                            mIncomingFlag = false;
                            mIncomingNumber = null;

                            LogUtils.e("incoming IDLE");
                            dismiss();
                        }
                        break;

                    default:
                        break;
                }

            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // A registration failure is only logged, and the sync below still starts.
            registerReceiver(incomingCallBroadCastReceiver, mFilter);
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
        // Starts the first sync at once; each later run reschedules itself.
        handler.post(runnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        dismiss();
        try {
            unregisterReceiver(incomingCallBroadCastReceiver);
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
            // Both the worker thread and the posted callback check these for null, so clearing
            // them ends the sync loop.
            handler = null;
            runnable = null;
        }
    }


    private void dismiss() {
        // Removing only when attached and then nulling makes repeated calls harmless, e.g. an idle
        // broadcast after onDestroy already dismissed.
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout = null;
        }
    }

    /**
     * An overlay appears only when the local table has a row for the number with a non-null
     * ContactName; unknown numbers show nothing.
     */
    private void handleIncoming(String incomingNumber) {
        if (incomingNumber != null) {
            String name = null;
            CallInfo incoming = PMSDBHelper.getinstance(this).queryCallInfoByNumber(incomingNumber);
            if (incoming != null) {
                name = incoming.ContactName;
                LogUtils.e(incoming.toString());
            }
            if (name != null) {
                createFloatView(name);
            }
        }
    }

    private void createFloatView(String name) {
        // Removes any earlier overlay first, so at most one view is attached.
        if (mFloatLayout != null) {
            dismiss();
        }
        mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = 2002; //电话类窗口
        wmParams.format = 1;// 图片格式
        // FLAG_NOT_FOCUSABLE keeps key input focus away from the overlay.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatLayout = LayoutInflater.from(getApplication()).inflate(R.layout.incoming_call_layout, null);
        mWindowManager.addView(mFloatLayout, wmParams);

        mFloatLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
        TextView nameView = (TextView) mFloatLayout.findViewById(R.id.incoming_call_name);
        nameView.setText(name);
    }


    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.e("开始请求服务器");
            if (NetworkUtils.isWifiNetwork(IncomingCallService.this)) {
                Thread getCallInfo = new Thread() {
                    public void run() {
                        // Fetches only changes since the stored time, so each run is incremental.
                        String lastUpdateTime = UserPreference.getCallInfoLastUpdateTime(IncomingCallService.this);
                        GetCallInfoResponse response = PmsApi.getCallInfo(IncomingCallService.this, lastUpdateTime);
                        // A local copy, so the null check and the post use the same reference even
                        // if onDestroy clears the field meanwhile.
                        final Handler h = handler;
                        if (h != null) {
                            // On failure the stored time is not advanced, so the next run asks for
                            // the same window again; the reschedule below happens either way.
                            boolean isSuccess = response != null && response.isSuccess();
                            if (isSuccess) {
                                UserPreference.setCallInfoLastUpdateTime(IncomingCallService.this, response.DataChangeLastTime);
                                boolean needInsert = response.CallInfo != null && !response.CallInfo.isEmpty();
                                if (needInsert) {
                                    for (CallInfo item : response.CallInfo) {
                                        PMSDBHelper.getinstance(IncomingCallService.this).insertCallInfo(item);
                                    }
                                }
                            }
                            // Rescheduling is posted back to the handler's thread, the thread
                            // where the first run was posted and where onDestroy clears the
                            // fields, so the null check sees their current values.
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (handler != null && runnable != null) {
                                        handler.postDelayed(runnable, DELAY_MILLIS); //declare the next execution in 2 hours
                                    }
                                }
                            });
                        }
                    }
                };
                getCallInfo.start();
            } else {
                // Without Wi-Fi no request is made; the next attempt is a full interval later.
                if (handler != null) {
                    handler.postDelayed(this, DELAY_MILLIS);//declare the next execution in 2 hours
                }
            }
        }
    };

}
