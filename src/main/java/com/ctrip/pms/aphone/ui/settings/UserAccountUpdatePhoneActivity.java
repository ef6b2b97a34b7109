/*
 * Changes the account's phone number through two buttons. "Get code" starts a 60-second countdown
 * on itself and runs VerifyCodeLoader, which asks PushApi to send a verification message to the
 * trimmed phone number. "Submit" runs UpdateMobileNoLoader. The countdown and the loaders share
 * only the views: the timer drives the button's enabled state, colour and label whatever the
 * request returns.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.PushApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.views.ClearEditText;

public class UserAccountUpdatePhoneActivity extends BaseActivity implements View.OnClickListener
{
    private ClearEditText vAuthCodeEt;
    private ClearEditText vUserPhoneEt;
    private TextView vGetAuthCodeBtn;
    private TextView vSubmitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_user_account_update_phone_activity);

        initViews();
    }

    private void initViews()
    {
        vSubmitBtn = (TextView)findViewById(R.id.vSubmitBtn);
        vUserPhoneEt = (ClearEditText)findViewById(R.id.vUserPhoneEt);
        vAuthCodeEt = (ClearEditText)findViewById(R.id.vAuthCodeEt);
        vGetAuthCodeBtn = (TextView)findViewById(R.id.vGetAuthCodeBtn);

        vSubmitBtn.setOnClickListener(this);
        vGetAuthCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons route here by view id, and any other id is ignored.
        switch (v.getId())
        {
            case R.id.vSubmitBtn:
            {
                sendUpdatePhoneNoRequest();
            }
            break;
            
            case R.id.vGetAuthCodeBtn:
            {
                sendGetAuthCodeRequest();
            }
            break;

            default:
                break;
        }
    }

    /**
     * The countdown starts before the request is sent, so the button locks for the full minute
     * whatever the request returns. Each call that gets through creates a new timer.
     */
    private void sendGetAuthCodeRequest()
    {
        startCountDown();
        new VerifyCodeLoader(this).execute();
    }

    private void sendUpdatePhoneNoRequest()
    {
        new UpdateMobileNoLoader(this).execute();
    }

    private void startCountDown()
    {
        // 60000 ms in total with 1000 ms ticks. Integer division turns millisUntilFinished into
        // whole seconds, so 59400 ms shows "59s后重发" ("resend in 59s").
        new CountDownTimer(60000, 1000){

            @Override
            public void onTick(long millisUntilFinished)
            {
                // Disabling the button on every tick keeps it unclickable for the whole run, so it
                // can't start a second countdown until onFinish.
                vGetAuthCodeBtn.setEnabled(false);
                vGetAuthCodeBtn.setTextColor(Color.GRAY);
                vGetAuthCodeBtn.setText(millisUntilFinished / 1000 + "s后重发");
            }

            @Override
            public void onFinish()
            {
                // When the timer ends, the button is re-enabled, restored to its blue colour and
                // relabelled "resend verification code".
                vGetAuthCodeBtn.setEnabled(true);
                vGetAuthCodeBtn.setTextColor(Color.parseColor("#1ba0ec"));
                vGetAuthCodeBtn.setText("重新发送验证码");
            }
            
        }.start();
    }

    /**
     * Runs the phone-number update for the submit button through the BaseLoader flow.
     */
    private class UpdateMobileNoLoader extends BaseLoader{

        public UpdateMobileNoLoader(Activity activity)
        {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params)
        {
            return null;
        }

        @Override
        protected boolean onPostExecute(BaseResponse result)
        {
            if (!super.onPostExecute(result)) {
                
            }
            return true;
        }
        
    }
    
    /**
     * Requests the verification message for the number currently in the phone field.
     */
    private class VerifyCodeLoader extends BaseLoader{

        public VerifyCodeLoader(Activity activity)
        {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params)
        {
            // The number is trimmed here, and nothing in this class checks its format before
            // sending.
            return PushApi.getVerifyMobileMessageResponse(activity, vUserPhoneEt.getText().toString().trim());
        }

        @Override
        protected boolean onPostExecute(BaseResponse result)
        {
            if (!super.onPostExecute(result)) {
            }
            return true;
        }
        
    }
}
