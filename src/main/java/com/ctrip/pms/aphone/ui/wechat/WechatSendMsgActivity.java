/*
 * Lets the user type a reply of up to 140 characters to a received WeChat message and send it. The
 * message model arrives as a serializable extra, a text watcher keeps a remaining-character
 * counter current, and the send button checks the text before starting a background loader. When
 * the send completes, the activity returns RESULT_OK to its caller and finishes.
 */
package com.ctrip.pms.aphone.ui.wechat;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.WechatApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.WechatReceiveMsgResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.views.MyToast;

public class WechatSendMsgActivity extends Activity {

	public static final String EXTRA_MODEL = "MODEL";
	private EditText editText;
	private TextView countView;
	private WechatReceiveMsgResponse.WechatReceiveMsgModel model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_send_msg);
		editText = (EditText) findViewById(R.id.text_area);
		countView = (TextView) findViewById(R.id.wechat_reply_word_count);
		// Starts at the full 140 before any text is entered.
		countView.setText(getString(R.string.wechat_reply_count, 140));
		
		model = (WechatReceiveMsgResponse.WechatReceiveMsgModel) getIntent().getSerializableExtra(EXTRA_MODEL);
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows 140 minus the current length and is not clamped, so 10 characters show 130
				// and 150 characters show -10.
				countView.setText(getString(R.string.wechat_reply_count, 140 - s.toString().length()));
			}
		});
		
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String msg = editText.getText().toString();
				// The limit is checked on the untrimmed text, but the loader sends the trimmed
				// text; text over 140 or empty text only shows a toast and nothing is sent.
				if(msg.length() > 140)MyToast.show(WechatSendMsgActivity.this, R.string.wechat_reply_limit, Toast.LENGTH_SHORT);
				else if(TextUtils.isEmpty(msg))MyToast.show(WechatSendMsgActivity.this, R.string.wechat_reply_null, Toast.LENGTH_SHORT);
				else new SendLoader(WechatSendMsgActivity.this).execute();
			}
		});
		
	}
	
	private class SendLoader extends BaseLoader{
		public SendLoader(Activity activity) {
			super(activity);
		}
		@Override
		protected BaseResponse doInBackground(Object... params) {
			// Reads the edit box again when the task runs and sends that text against the received
			// message's ReceiveMsgID.
			return WechatApi.sendWechatMessage(activity, model.ReceiveMsgID, editText.getText().toString().trim());
		}
		@Override
		protected boolean onPostExecute(BaseResponse response) {
			// Returns RESULT_OK and closes only when the base handling returns false.
			if(!super.onPostExecute(response)){
				setResult(RESULT_OK);
				finish();
			}
			return true;
		}
	}
	
}
