/*
 * Shows a scrolling list of month calendars starting from the current month and returns the tapped
 * day. onCreate reads the preselected day, the earliest day, the month count and the week-row flag
 * from the intent. The adapter builds one MonthView per row. A tap on a day puts that Calendar
 * into the launching intent as SELECTED_CALENDAR, sets RESULT_OK and closes the screen.
 */
package com.ctrip.pms.aphone.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.settings.price.calendar.MonthView;

import java.util.Calendar;

/**
 * 日期选择页：返回选中的日期 SELECTED_CALENDAR
 */
public class OrderDatePickerActivity extends BaseActivity {

	private Calendar selectedCalendar;
	private Calendar earliestCalendar;
	/**
	 * Number of rows in the list; 12 when the caller gives none.
	 */
	private int monthCount;
	private boolean hideWeek;

	private BaseAdapter dateAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MonthView monthView;
			if (convertView == null) {
				// hide_week is inverted because MonthView takes a show-week flag.
				monthView = new MonthView(OrderDatePickerActivity.this, !hideWeek);
				convertView = monthView;
			} else {
				monthView = (MonthView) convertView;
			}
			// Row position is an offset in months from today. For example, position 2 opened in
			// January shows March.
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.add(Calendar.MONTH, position);
			// Gives the view today, the month to draw, the current selection and the earliest day.
			monthView.setMonth(Calendar.getInstance(), currentCalendar, selectedCalendar, earliestCalendar);
			monthView.setOnItemClickListener(new MonthView.OnItemClickListener() {

				@Override
				public void onItemClick(MonthView v, Calendar day) {
					// Reuses the incoming intent, so the caller gets its own extras back along
					// with the chosen day.
					Intent intent = getIntent();
					intent.putExtra("SELECTED_CALENDAR", day);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return monthCount;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_date_picker_activity);
		Intent intent = getIntent();
		selectedCalendar = (Calendar) intent.getSerializableExtra("SELECTED_CALENDAR");
		earliestCalendar = (Calendar) intent.getSerializableExtra("earliestDate");
		monthCount = intent.getIntExtra("MONTH_COUNT", 12);
		hideWeek = intent.getBooleanExtra("hide_week", false);
		((TextView) findViewById(R.id.order_date_picker_title)).setText(intent.getStringExtra("title"));
		ListView monthesListView = (ListView) findViewById(R.id.setting_calendar_listView);
		monthesListView.setAdapter(dateAdapter);
	}
}
