/*
 * Collects free-text feedback and sends it through PmsApi, and records a page view. Empty or
 * whitespace-only content is rejected locally with a toast and never reaches the loader. When the
 * base loader does not consume the reply, the page shows a success toast and closes.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class FeedbackActivity extends BaseActivity {
    private EditText content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        content = (EditText) findViewById(R.id.content);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty.
                if(TextUtils.isEmpty(content.getText().toString().trim())) {
                    MyToast.show(FeedbackActivity.this, getString(R.string.content_not_null), 0);
                }
                else {
                    new DataLoader(FeedbackActivity.this).execute();
                }
            }
        });
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_settings_feedback));
    }

    private class DataLoader extends BaseLoader {
        public DataLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            // The text is read and trimmed again when the request runs, matching the check done on
            // the click.
            return PmsApi.feedback(activity, content.getText().toString().trim());
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // The success path runs only when the base loader's handling returns false; otherwise
            // the page stays open with its content intact.
            if(!super.onPostExecute(result)) {
                MyToast.show(activity, FeedbackActivity.this.getString(R.string.feedback_success), 0);
                FeedbackActivity.this.finish();
            }
            return true;
        }
    }
}
