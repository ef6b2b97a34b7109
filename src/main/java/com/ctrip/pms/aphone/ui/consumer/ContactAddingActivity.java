/*
 * Provides a form that either creates a guest contact or edits an existing one, chosen by the
 * "new" extra, and fills its fields from an optional "contact" extra. Clicks go through one
 * onClick switch. Done runs SaveLoader, which validates in onPreExecute, copies every field into
 * the ContactInfo and calls addOrUpdateContact. Delete is shown only in edit mode; it asks for
 * confirmation and then runs DeleteLoader. On success the screen finishes with RESULT_OK after a
 * save or -100 after a delete, so the caller can tell the two apart. The birthday row opens a date
 * picker seeded from the current text.
 */
package com.ctrip.pms.aphone.ui.consumer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ContactAddingActivity extends BaseActivity implements View.OnClickListener {

	private EditText name;
	private EditText corp;
	private TextView birth;
	private EditText phone;
	private EditText cellphone;
	private EditText remark;
	private EditText address;
	private EditText job;
	private EditText email;
	private ContactInfo info;

	/**
	 * Shared yyyy-MM-dd format used to show the birthday, seed the picker and parse the text back
	 * on save.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * True when adding. It is passed to the API as !isNew, so false here means an update.
	 */
	private boolean isNew;
	private DatePickerDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_add_activity);
		TextView titleTV = (TextView) findViewById(R.id.title);
		info = (ContactInfo) getIntent().getSerializableExtra("contact");
		// A missing "new" extra defaults to add mode.
		isNew = getIntent().getBooleanExtra("new", true);
		if (isNew) {
			titleTV.setText(getString(R.string.add_contact));
		} else {
			titleTV.setText(R.string.modify_contact);
		}
		View deleteButton = findViewById(R.id.delete_contact);
		if (!isNew) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(this);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		findViewById(R.id.row_birth).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);

		setViews();
		
		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_contact_customer_add));
	}

	private void setViews() {
		name = (EditText) findViewById(R.id.row_name);
		corp = (EditText) findViewById(R.id.row_corp);
		birth = (TextView) findViewById(R.id.row_birth);
		phone = (EditText) findViewById(R.id.row_phone);
		cellphone = (EditText) findViewById(R.id.row_mobile_phone);
		remark = (EditText) findViewById(R.id.row_remarks);
		address = (EditText) findViewById(R.id.row_address);
		job = (EditText) findViewById(R.id.row_job);
		email = (EditText) findViewById(R.id.row_email);
		// This is the same row_birth view registered in onCreate, so both registrations set the
		// same listener.
		birth.setOnClickListener(this);
		if (info != null) {
			name.setText(info.Name);
			phone.setText(info.TelePhone);
			// The editable mobile field shows Phone when set, else MobilePhone; on save the
			// field's value is written back to MobilePhone.
			if (TextUtils.isEmpty(info.Phone)) {
				cellphone.setText(info.MobilePhone);
			} else {
				cellphone.setText(info.Phone);
			}
			corp.setText(info.Company);
			job.setText(info.Title);
			email.setText(info.Email);

			Calendar cal = Calendar.getInstance();
			cal.setTime(info.Birthday);
			// Birthdays in or before 1900 are not shown and the field stays blank; for example
			// 1900-01-01 stays empty while 1985-06-01 is shown.
			if (cal.get(Calendar.YEAR) > 1900) {
				birth.setText(sdf.format(info.Birthday));
			}
			address.setText(info.Address);
			remark.setText(info.Remark);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.done:
			new SaveLoader(this).execute();
			break;
		case R.id.row_birth:
			Date date;
			try {
				// Empty or unparseable text falls back to today, so the picker always has a start
				// date.
				date = sdf.parse(birth.getText().toString().trim());
			} catch (Exception e) {
				date = new Date();
			}
			Calendar c = Calendar.getInstance();
			c.setTime(date);

			dialog = new DatePickerDialog(ContactAddingActivity.this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The picker's month is zero-based, hence +1; values are not zero-padded, so
					// March 5 2020 becomes "2020-3-5".
					birth.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dialog.show();

			break;
		case R.id.delete_contact:
			MyAlertDialog.show(this, getString(R.string.confirm_to_delete_contact), getString(R.string.cancel), null,
					getString(R.string.confirm), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new DeleteLoader(ContactAddingActivity.this).execute();
						}
					});
			break;
		}
	}

	private class SaveLoader extends BaseLoader {

		public SaveLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected boolean onPreExecute() {
			// Checks run in order and stop at the first failure with a toast; each failure returns
			// false without reaching super.onPreExecute.
			if (TextUtils.isEmpty(name.getText().toString().trim())) {
				MyToast.show(ContactAddingActivity.this, getString(R.string.name_not_null), 0);
				return false;
			} else if (TextUtils.isEmpty(cellphone.getText().toString().trim())) {
				MyToast.show(ContactAddingActivity.this, getString(R.string.cellphone_not_null), 0);
				return false;
			} else if (!TextUtils.isEmpty(email.getText().toString().trim())
					&& !email.getText().toString().matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
				MyToast.show(ContactAddingActivity.this, getString(R.string.email_invalidate), 0);
				return false;
			} else if (name.getText().toString().trim().length() > 25) {
				MyToast.show(ContactAddingActivity.this, getString(R.string.name_length_limit), 0);
				return false;
			} else if (!cellphone.getText().toString().trim().matches("^[1]\\d{10}$")) {
				MyToast.show(ContactAddingActivity.this, getString(R.string.cellphone_invalidate), 0);
				return false;
			}
			return super.onPreExecute();
		}

		@Override
		protected BaseResponse doInBackground(Object... objects) {

			// In add mode with no incoming contact a new object is created; in edit mode the
			// caller's object is updated in place and keeps its GuestId.
			if (info == null) {
				info = new ContactInfo();
			}

			info.Name = name.getText().toString().trim();
			info.TelePhone = phone.getText().toString().trim();
			info.MobilePhone = cellphone.getText().toString().trim();
			info.Company = corp.getText().toString().trim();
			info.Title = job.getText().toString().trim();
			info.Email = email.getText().toString().trim();
			try {
				// Unparseable birthday text, such as an empty field, is only logged, and Birthday
				// keeps its previous value.
				info.Birthday = sdf.parse(birth.getText().toString().trim());
			} catch (Exception e) {
				LogUtils.e(e.getMessage());
			}
			info.Address = address.getText().toString().trim();
			info.Remark = remark.getText().toString().trim();

			return PmsApi.addOrUpdateContact(activity, !isNew, info);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				MyToast.show(activity, getString(R.string.save_success), 0);
				// RESULT_OK lets the caller know the contact changed.
				setResult(RESULT_OK);
				finish();
			}
			return true;
		}
	}

	private class DeleteLoader extends BaseLoader {

		public DeleteLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... objects) {
			// Deletes by the GuestId of the contact from the intent; this loader runs only from
			// the delete button, which is visible only in edit mode.
			return PmsApi.removeContact(activity, info.GuestId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				MyToast.show(activity, getString(R.string.delete_success), 0);
				// -100 marks a deletion; ContactDetailActivity checks for it and closes as well.
				setResult(-100);
				finish();
			}
			return true;
		}
	}
}
