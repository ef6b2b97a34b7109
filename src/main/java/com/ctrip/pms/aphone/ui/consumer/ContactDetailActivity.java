/*
 * Shows one guest contact, fetched again from the server by the GuestId of the "contact" extra,
 * and offers dial, SMS and edit actions. ContactLoader replaces info with the server copy and
 * fills in the rows. Editing opens ContactAddingActivity with request 999. Its result either
 * reloads the contact or, after a delete, closes this screen too, and the result code is passed on
 * to this screen's own caller.
 */
package com.ctrip.pms.aphone.ui.consumer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetContactDetailResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {

	private ContactInfo info;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_detail_activity);

		// Without a contact the screen closes, so the listeners and loader are only set up when
		// info is present.
		info = (ContactInfo) getIntent().getSerializableExtra("contact");

		if (info == null) {
			finish();
		} else {
			findViewById(R.id.contact_dial_button).setOnClickListener(this);
			findViewById(R.id.contact_sms_button).setOnClickListener(this);
			findViewById(R.id.contact_modify).setOnClickListener(this);

			new ContactLoader(this).execute();
			
			UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_contact_customer_detail));
		}
		
	}

	private void setViews() {
		// 姓名
		TextView nameTv = (TextView) findViewById(R.id.row_name);
		nameTv.setText(info.Name);
		// 常用电话
		TextView phoneTv = (TextView) findViewById(R.id.row_phone);
		phoneTv.setText(info.TelePhone);
		// 手机
		TextView mPhoneTv = (TextView) findViewById(R.id.row_mobile_phone);
		mPhoneTv.setText(info.MobilePhone);
		// Tapping the mobile number behaves the same as the dial button.
		mPhoneTv.setOnClickListener(this);
		// 地址
		TextView addTv = (TextView) findViewById(R.id.row_address);
		addTv.setText(info.Address);
		// 公司
		TextView corpTv = (TextView) findViewById(R.id.row_corp);
		corpTv.setText(info.Company);
		// 职位
		TextView jobTv = (TextView) findViewById(R.id.row_job);
		jobTv.setText(info.Title);
		// 生日
		TextView birthTv = (TextView) findViewById(R.id.row_birth);
		Calendar cal = Calendar.getInstance();
		cal.setTime(info.Birthday);
		// Same 1900 cutoff as the edit form: earlier birthdays leave the row empty.
		if (cal.get(Calendar.YEAR) > 1900) {
			birthTv.setText(sdf.format(info.Birthday));
		}

		TextView noteTv = (TextView) findViewById(R.id.row_remarks);
		noteTv.setText(info.Remark);

		TextView email = (TextView) findViewById(R.id.row_email);
		email.setText(info.Email);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_dial_button:
		case R.id.row_mobile_phone:
			// Dialing needs confirmation; the call intent to the mobile number is sent only after
			// the dial button in the dialog is tapped.
			MyAlertDialog.show(this, getString(R.string.ready_to_dial, info.MobilePhone), getString(R.string.cancel),
					null, getString(R.string.dial_out), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + info.MobilePhone));
							startActivity(intent);
						}
					});
			break;
		case R.id.contact_sms_button:
			Intent sendIntent = new Intent(this, ConsumerSendSMSActivity.class);
			// Sends the contact as currently held, which after ContactLoader succeeds is the
			// server copy.
			sendIntent.putExtra("contact", info);
			startActivity(sendIntent);
			break;
		case R.id.contact_modify:
			Intent addIntent = new Intent(this, ContactAddingActivity.class);
			addIntent.putExtra("contact", info);
			addIntent.putExtra("title", getString(R.string.modify_contact));
			addIntent.putExtra("new", false);
			startActivityForResult(addIntent, 999);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -100 means the contact was deleted. The code is forwarded to the caller, and this screen
		// closes because its contact is gone.
		if (requestCode == 999 && resultCode == -100) {
			setResult(resultCode);
			finish();
		} else if (requestCode == 999 && resultCode == RESULT_OK) {
			// After a save the detail is fetched again and RESULT_OK is set, so the caller also
			// learns of the change.
			new ContactLoader(this).execute();
			setResult(RESULT_OK);
		}
	}

	private class ContactLoader extends BaseLoader {

		public ContactLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... objects) {
			return PmsApi.getContactDetail(activity, info.GuestId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				// A null result keeps the previous info, but the rows are still filled from it.
				if (result != null) {
					GetContactDetailResponse response = (GetContactDetailResponse) result;
					info = response.GuestDetailDto;
				}
				setViews();
			}
			return true;
		}
	}
}
