/*
 * Collects a new admin password for one room and sends it to the lock service. One EditText takes
 * the input, and afterTextChanged mirrors it into six slots, each a TextView for the character
 * plus an ImageView placeholder. On save, input shorter than six characters is rejected; otherwise
 * the text is sent with type "AD" for the room id from the intent, and the screen closes on
 * success. Cancel simply closes the screen.
 */
package com.ctrip.pms.aphone.ui.smarthotel.lock;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.LockApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class LockPwdModifyActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener {

	/**
	 * Callers must put the room id under this key; it is a different string from
	 * LockPwdDetailActivity's room id key.
	 */
	public static final String INTENT_ROOMID = "intent_roomid";

	private String mRoomId;

	private TextView vCancelBtn;
	private TextView vSaveBtn;
	private EditText vInputEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_pwd_update_activity);
		initViews();
		initIntents();
		UBTMobileAgent.getInstance().startPageView(
				getString(R.string.Pages_lock_pwd_modify));
	}

	private TextView vPwdTv1;
	private TextView vPwdTv2;
	private TextView vPwdTv3;
	private TextView vPwdTv4;
	private TextView vPwdTv5;
	private TextView vPwdTv6;

	private ImageView vPwdIv1;
	private ImageView vPwdIv2;
	private ImageView vPwdIv3;
	private ImageView vPwdIv4;
	private ImageView vPwdIv5;
	private ImageView vPwdIv6;

	private TextView[] mTextViewArrays;
	private ImageView[] mImageViewArrays;

	private void initViews() {
		vCancelBtn = (TextView) findViewById(R.id.vCancelBtn);
		vSaveBtn = (TextView) findViewById(R.id.vSaveBtn);
		vInputEt = (EditText) findViewById(R.id.vInputEt);
		vPwdTv1 = (TextView) findViewById(R.id.vPwdTv1);
		vPwdTv2 = (TextView) findViewById(R.id.vPwdTv2);
		vPwdTv3 = (TextView) findViewById(R.id.vPwdTv3);
		vPwdTv4 = (TextView) findViewById(R.id.vPwdTv4);
		vPwdTv5 = (TextView) findViewById(R.id.vPwdTv5);
		vPwdTv6 = (TextView) findViewById(R.id.vPwdTv6);

		vPwdIv1 = (ImageView) findViewById(R.id.vPwdIv1);
		vPwdIv2 = (ImageView) findViewById(R.id.vPwdIv2);
		vPwdIv3 = (ImageView) findViewById(R.id.vPwdIv3);
		vPwdIv4 = (ImageView) findViewById(R.id.vPwdIv4);
		vPwdIv5 = (ImageView) findViewById(R.id.vPwdIv5);
		vPwdIv6 = (ImageView) findViewById(R.id.vPwdIv6);

		// Focus goes to the input at start, so typing fills the slots right away.
		vInputEt.setFocusable(true);
		vInputEt.setFocusableInTouchMode(true);
		vInputEt.requestFocus();
		addListener();
		// The slot arrays must exist before the first text change, because afterTextChanged
		// indexes them; building them after the watcher is attached works only because no text
		// changes while onCreate runs.
		mTextViewArrays = new TextView[] { vPwdTv1, vPwdTv2, vPwdTv3, vPwdTv4,
				vPwdTv5, vPwdTv6 };
		mImageViewArrays = new ImageView[] { vPwdIv1, vPwdIv2, vPwdIv3,
				vPwdIv4, vPwdIv5, vPwdIv6 };
	}

	private void initIntents() {
		mRoomId = getIntent().getExtras().getString(INTENT_ROOMID);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {

	}

	/**
	 * Slot i shows character i when the text is long enough, and its placeholder image otherwise.
	 * For example, "123" fills slots 0 to 2 and leaves 3 to 5 showing images; deleting a character
	 * restores the image in that slot. Characters past the sixth are not shown.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String pwd = s.toString();
		int length = pwd.length();
		for (int i = 0; i < 6; i++) {
			if (i + 1 > length) {
				mImageViewArrays[i].setVisibility(View.VISIBLE);
				mTextViewArrays[i].setText("");
			} else {
				mImageViewArrays[i].setVisibility(View.GONE);
				mTextViewArrays[i].setText(pwd.substring(i, i + 1));
			}
		}
	}

	private void addListener() {
		vCancelBtn.setOnClickListener(this);
		vSaveBtn.setOnClickListener(this);
		vInputEt.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vSaveBtn:
			// Empty input and input shorter than 6 are rejected with separate messages before any
			// request is made; longer input is sent as typed.
			if (vInputEt.getText().length() == 0) {
				AdvanceToast.show(mContext, "请输入密码");
				return;
			}
			if (vInputEt.getText().length() < 6) {
				AdvanceToast.show(mContext, "密码至少需要6位!");
				return;
			}
			new BaseLoader(mContext) {
				@Override
				protected BaseResponse doInBackground(Object... params) {
					return LockApi.setRoomLockPwd(LockPwdModifyActivity.this.mContext, mRoomId,
							"AD", vInputEt.getText().toString());
				}

				@Override
				protected boolean onPostExecute(BaseResponse result) {
					// Only a successful response, where the base handling returns false, confirms
					// the change and closes the screen; on failure the screen stays open so the
					// user can try again.
					if (!super.onPostExecute(result)) {
						AdvanceToast.show(LockPwdModifyActivity.this.mContext, "密码修改完成!");
						LockPwdModifyActivity.this.finish();
					}
					return true;
				}
			}.execute();
			break;
		case R.id.vCancelBtn:
			finish();
			break;

		default:
			break;
		}
	}

}
