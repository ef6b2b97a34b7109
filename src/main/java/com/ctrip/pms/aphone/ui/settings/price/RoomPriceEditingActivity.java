/*
 * Edits weekday and weekend prices of a rate plan over a date range. The screen is opened with the
 * extras "id", "name" and a serializable "date", and both range ends start at that date. The two
 * date rows open OrderDatePickerActivity for a result, and onActivityResult writes the chosen day
 * back into the text views. Those text views are the only place the range is kept: they hold
 * "yyyy-MM-dd" strings that are parsed again for each picker launch, for validation and for the
 * request. Saving checks that the range is in order and that both prices are filled in, then
 * SaveRatePlanLoader sends them through OrderApi.setRatePlan.
 */
package com.ctrip.pms.aphone.ui.settings.price;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderDatePickerActivity;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.views.MyToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RoomPriceEditingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Every date passes through this pattern: it is formatted for display and parsed back from the
	 * text views, so both sides must keep the same pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private TextView dateFromTextView;
	private TextView dateToTextView;
	private EditText weekdayEditText;
	private EditText weekendEditText;
	private String ratePlanId;
	private String ratePlanName;
	/**
	 * These request codes tell onActivityResult which picker returned.
	 */
	private final static int REQUEST_DATE_START = 100;
	private final static int REQUEST_DATE_END = 101;
	/**
	 * Used only in onCreate to seed both text views.
	 */
	private Date selectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_room_edit_activity);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.setting_date_start_view).setOnClickListener(this);
		findViewById(R.id.setting_date_end_view).setOnClickListener(this);

		dateFromTextView = (TextView) findViewById(R.id.setting_date_start);
		dateToTextView = (TextView) findViewById(R.id.setting_date_end);
		weekdayEditText = (EditText) findViewById(R.id.setting_weekday_price);
		weekendEditText = (EditText) findViewById(R.id.setting_weekend_price);

		ratePlanId = getIntent().getStringExtra("id");
		ratePlanName = getIntent().getStringExtra("name");
		selectedDate = (Date) getIntent().getSerializableExtra("date");

		// Without a date the screen shows "network error, cannot get data" and closes. The views
		// are then never filled and the plan name is never shown.
		if (selectedDate == null) {
			MyToast.show(this, "网络错误，无法获取数据", Toast.LENGTH_SHORT);
			finish();
		} else {
			String day = sdf.format(selectedDate);
			dateFromTextView.setText(day);
			dateToTextView.setText(day);
			((TextView)findViewById(R.id.room_plan_name)).setText(ratePlanName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			saveInfos();
			break;
		case R.id.cancel:
			finish();
			break;
		case R.id.setting_date_start_view: {
			Intent intent = new Intent(this, OrderDatePickerActivity.class);
			Calendar calStart = Calendar.getInstance();
			try {
				// The picker opens on the day currently shown. If parsing fails, the error is only
				// logged and no picker opens.
				calStart.setTime(sdf.parse(dateFromTextView.getText()
						.toString()));
				intent.putExtra("SELECTED_CALENDAR", calStart);
				intent.putExtra("MONTH_COUNT", 12);
				intent.putExtra("title", "开始日期");
				// The start picker's earliest selectable day is the current moment.
				intent.putExtra("earliestDate", Calendar.getInstance());
				intent.putExtra("hide_week", true);
				startActivityForResult(intent, REQUEST_DATE_START);
			} catch (ParseException e) {
				LogUtils.e(e.getMessage());
			}
			break;
		}
		case R.id.setting_date_end_view: {
			Intent intent = new Intent(this, OrderDatePickerActivity.class);
			Calendar calEnd = Calendar.getInstance();
			try {
				calEnd.setTime(sdf
						.parse(dateToTextView.getText().toString()));
				intent.putExtra("SELECTED_CALENDAR", calEnd);
				intent.putExtra("MONTH_COUNT", 12);
				intent.putExtra("title", "结束日期");
				intent.putExtra("hide_week", true);
				// The end picker's earliest day is the current start, so the picker cannot produce
				// an end before the start.
				Calendar startCal = Calendar.getInstance();
				startCal.setTime(sdf.parse(dateFromTextView.getText()
						.toString()));
				intent.putExtra("earliestDate", startCal);
				startActivityForResult(intent, REQUEST_DATE_END);
			} catch (ParseException e) {
				LogUtils.e(e.getMessage());
			}
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled picker leaves both dates unchanged. The picker
		// returns its Calendar under the same "SELECTED_CALENDAR" key.
		if (resultCode == RESULT_OK) {
			Calendar calendar = (Calendar) data
					.getSerializableExtra("SELECTED_CALENDAR");
			String dateString = sdf
					.format((calendar.getTime()));
			switch (requestCode) {
			case REQUEST_DATE_START:
				// A new start also resets the end to the same day. The range stays valid even if
				// the new start falls after the old end.
				dateFromTextView.setText(dateString);
				dateToTextView.setText(dateString);
				break;
			case REQUEST_DATE_END:
				dateToTextView.setText(dateString);
				break;

			default:
				break;
			}
		}

	}

	private void saveInfos() {

		String startTime = dateFromTextView.getText().toString();
		String endTime = dateToTextView.getText().toString();

		// Identical strings skip parsing. For different strings, a start after the end shows a
		// toast and aborts, and a parse failure returns without any message.
		if (!startTime.equals(endTime)) {
			Date startDate = null;
			Date endDate = null;
			try {
				startDate = sdf.parse(startTime);
				endDate = sdf.parse(endTime);
				if (startDate.after(endDate)) {
					MyToast.show(this, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT);
					return;
				}
			} catch (Exception e) {
				return;
			}
		}

		// Only emptiness is checked, and the checks run in order so only the first missing price
		// is reported. The texts are passed on to setRatePlan unchanged as strings.
		if (TextUtils.isEmpty(weekdayEditText.getText().toString())) {
			MyToast.show(this, "平日价不能为空", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(weekendEditText.getText().toString())) {
			MyToast.show(this, "周末价不能为空", Toast.LENGTH_SHORT);
		} else {
			new SaveRatePlanLoader(this).execute();
		}

	}

	private class SaveRatePlanLoader extends BaseLoader {
		public SaveRatePlanLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... arg0) {
			// Any exception, including a parse error, is logged and leaves the response null for
			// onPostExecute.
			BaseResponse baseResponse = null;
			try {
				Date startDate = sdf.parse(dateFromTextView.getText().toString());
				Date endDate = sdf.parse(dateToTextView.getText().toString());
				baseResponse = OrderApi
						.setRatePlan(
								activity,
								ratePlanId,
								startDate,
								endDate,
								weekdayEditText.getText().toString(),
								weekendEditText.getText().toString());
			} catch (Exception e) {
				LogUtils.e(e.getMessage());
			}
			return baseResponse;
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				// The success toast and finish happen only for a non-null successful response.
				// Otherwise the screen stays open with its inputs kept.
				if (result != null && result.isSuccess()) {
					MyToast.show(RoomPriceEditingActivity.this, "修改成功",
							Toast.LENGTH_SHORT);
					finish();
				}
			}
			return true;
		}
	}
}
