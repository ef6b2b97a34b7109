/*
 * Lets the user change their real name: the current stored name is shown as a hint, and a blank
 * entry is rejected before anything is sent. The new name goes to the account API on a background
 * loader, and a successful result saves it to user preferences and closes the screen, while a
 * failed one shows a retry message.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.AccountApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.ModifyRealNameResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.pms.common.views.ClearEditText;

public class UserAccountUpdateNameActivity extends BaseActivity implements View.OnClickListener
{
    private ClearEditText vUserNameEt;
    private TextView vSubmitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_user_account_update_name_activity);
        initViews();
    }

    private void initViews()
    {
        vSubmitBtn = (TextView)findViewById(R.id.vSubmitBtn);
        vUserNameEt = (ClearEditText)findViewById(R.id.vUserNameEt);
        
        // The stored name is only a hint, so the field starts empty and a new name must be typed
        // before submitting.
        vUserNameEt.setHint(UserPreference.getUserName(mContext));
        vSubmitBtn.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.vSubmitBtn:
            {
                // Trimming applies to this check only, so whitespace-only input is rejected but
                // the untrimmed text is what gets sent and saved.
                if (TextUtils.isEmpty(vUserNameEt.getText().toString().trim())) {
                    AdvanceToast.show(mContext, "用户姓名不能为空!");
                    return;
                }
                
                new ModifyReadNameLoader(mContext).execute();
                
            }
            break;

            default:
                break;
        }
    }
    
    private class ModifyReadNameLoader extends BaseLoader{

        public ModifyReadNameLoader(Activity activity)
        {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params)
        {
            // The field is read when the background work runs, not when the button was tapped.
            return AccountApi.modifyRealName(mContext, vUserNameEt.getText().toString());
        }

        @Override
        protected boolean onPostExecute(BaseResponse result)
        {
            // The result is only examined when the base loader's check returns false, and the cast
            // expects modifyRealName to return a ModifyRealNameResponse.
            if (!super.onPostExecute(result)) {
                if (((ModifyRealNameResponse)result).result) {
                    // Saves the same untrimmed text that was sent to the server.
                    UserPreference.setUserName(mContext, vUserNameEt.getText().toString());
                    AdvanceToast.show(mContext, "用户姓名修改成功!");
                    finish();
                } else {
                    AdvanceToast.show(mContext, "用户姓名修改失败,请稍候重试!");
                }
            }
            return true;
        }
        
    }
}
