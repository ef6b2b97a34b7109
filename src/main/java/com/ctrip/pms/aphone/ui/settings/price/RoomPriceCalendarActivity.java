/*
 * Shows a rate plan's daily prices as a scrolling list of month calendars, one row per month
 * starting from the current month. onCreate reads the plan id and name from the launching intent
 * and binds the adapter, and onResume starts DataLoader each time the screen comes back. The
 * loader fetches prices in the background, splits them into per-month lists and, on the UI thread,
 * swaps that list into the activity field the adapter reads. Tapping a day opens
 * RoomPriceEditingActivity for that plan and date.
 */
package com.ctrip.pms.aphone.ui.settings.price;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.settings.price.calendar.MonthView;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetRatePlanDailyPriceResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.ParseUtil;
import com.ctrip.pms.common.views.MyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class RoomPriceCalendarActivity extends BaseActivity {
	private ListView monthesListView;
	/**
	 * Kept across recreation through the "select" key of the saved state bundle.
	 */
	private Calendar selectedCalendar;
	/**
	 * Row index is read as a month offset from today, so list entry i must hold the prices of the
	 * current month plus i.
	 */
	private BaseAdapter dateAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MonthView monthView;
			if (convertView == null) {
				// A fresh MonthView is built only when no recycled row is offered; otherwise the
				// old one is reused and refilled below.
				monthView = new MonthView(RoomPriceCalendarActivity.this, true);
				convertView = monthView;

			} else {
				monthView = (MonthView) convertView;
			}
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.add(Calendar.MONTH, position);
			Calendar currentDayCalendar = Calendar.getInstance();
			ArrayList<GetRatePlanDailyPriceResponse.DailyPrice> prices = pricesWithMonthlySeperatedList
					.get(position);
			// Keys are each price's date formatted with time of day; the value drops any fraction,
			// so a price of 268.9 shows as "￥268".
			HashMap<String, String> subtitles = new HashMap<String, String>();
			for (int i = 0; i < prices.size(); i++) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				subtitles.put(sdf.format(prices.get(i).Date), "￥"
						+ ((int) prices.get(i).Price));
			}
			monthView.setSubtitles(subtitles);
			monthView.setMonth(currentDayCalendar, currentCalendar, null,
					currentDayCalendar);
			// The listener is set on every bind because a recycled view may still hold one from
			// the row it showed before.
			monthView
					.setOnItemClickListener(new MonthView.OnItemClickListener() {

						@Override
						public void onItemClick(MonthView v, Calendar day) {
							Intent intent = new Intent(
									RoomPriceCalendarActivity.this,
									RoomPriceEditingActivity.class);
							intent.putExtra("id", ratePlanId);
							intent.putExtra("date",day.getTime());
							intent.putExtra("name", ratePlanName);
							startActivity(intent);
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
			return pricesWithMonthlySeperatedList == null ? null:pricesWithMonthlySeperatedList.get(position);
		}
		
		@Override
		public int getCount() {
			// Zero until the first load succeeds, so the list stays empty while the request runs.
			return pricesWithMonthlySeperatedList == null ? 0:pricesWithMonthlySeperatedList.size();
		}
	};
	private ArrayList<ArrayList<GetRatePlanDailyPriceResponse.DailyPrice>> pricesWithMonthlySeperatedList;
	private String ratePlanId;
	private String ratePlanName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_room_price_select_activity);
		ratePlanId = getIntent().getStringExtra("id");
		ratePlanName = getIntent().getStringExtra("name");

		// Ids that do not parse to a positive number end the screen before any view is set up or
		// any request is made.
		if (ParseUtil.parseInt(ratePlanId) <= 0) {
			MyToast.show(this, "网络错误，无法获取数据", Toast.LENGTH_SHORT);
			finish();
			return;
		}

		if (savedInstanceState == null) {
			selectedCalendar = Calendar.getInstance();
		} else {
			selectedCalendar = (Calendar) savedInstanceState
					.getSerializable("select");
		}
		TextView planName = (TextView) findViewById(R.id.room_plan_name);
		planName.setText(ratePlanName);
		monthesListView = (ListView) findViewById(R.id.setting_calendar_listView);
		monthesListView.setAdapter(dateAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the calendar after returning from the editing
		// screen.
		new DataLoader(this, ratePlanId, Calendar.getInstance().get(Calendar.MONTH))
				.execute();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("select", selectedCalendar);
	}

	private class DataLoader extends BaseLoader {
		private String ratePlanId;
		private int month;
		/**
		 * Filled off the UI thread and only copied to the activity's field in onPostExecute, so
		 * the adapter never sees a half-built list.
		 */
		private ArrayList<ArrayList<GetRatePlanDailyPriceResponse.DailyPrice>> pricesWithMonthlySeperatedList;

		public DataLoader(Activity activity, String ratePlanId, int month) {
			super(activity);
			this.ratePlanId = ratePlanId;
			this.month = month;
		}

		@Override
		protected BaseResponse doInBackground(Object... arg0) {
			GetRatePlanDailyPriceResponse ratePlanDailyPrice = null;
			try {
				// Range runs from now to the date DateUtils.getLastDayOfMonth derives from the
				// current month index plus 12.
				ratePlanDailyPrice = OrderApi.getRatePlanDailyPrice(activity,
						new Date(), DateUtils.getLastDayOfMonth(month + 12),
						ratePlanId);

				// Only a response with exactly one rate plan is split; any other count leaves the
				// list null.
				if (ratePlanDailyPrice.RatePlanDailyPrices != null
						&& ratePlanDailyPrice.RatePlanDailyPrices.size() == 1) {

					pricesWithMonthlySeperatedList = new ArrayList<ArrayList<GetRatePlanDailyPriceResponse.DailyPrice>>();

					ArrayList<GetRatePlanDailyPriceResponse.DailyPrice> monthlyPrices = new ArrayList<GetRatePlanDailyPriceResponse.DailyPrice>();
					// Starts at today's month so the first run of prices joins the first list
					// instead of closing it.
					int lastMonth = Calendar.getInstance().get(Calendar.MONTH);
					for (GetRatePlanDailyPriceResponse.DailyPrice dailyPrice : ratePlanDailyPrice.RatePlanDailyPrices
							.get(0).DailyPrices) {
						int theMonth = dailyPrice.Date.getMonth();
						// Prices are grouped as consecutive runs of one month: with Jan 30, Jan
						// 31, Feb 1, the Feb 1 entry closes the January list and opens a new one.
						if (theMonth != lastMonth) {
							pricesWithMonthlySeperatedList
									.add(monthlyPrices);
							lastMonth = theMonth;
							monthlyPrices = new ArrayList<GetRatePlanDailyPriceResponse.DailyPrice>();
						}
						monthlyPrices.add(dailyPrice);
					}
					// Adds the last open run, which the loop never closes itself.
					pricesWithMonthlySeperatedList.add(monthlyPrices);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				// Any failure yields a null result for the base handler in onPostExecute.
				ratePlanDailyPrice = null;
			}

			return ratePlanDailyPrice;
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The rate-plan data is read only when the base class's handling returns false.
			if (!super.onPostExecute(result)) {
				GetRatePlanDailyPriceResponse data = (GetRatePlanDailyPriceResponse) result;

				if (data.RatePlanDailyPrices != null
						&& data.RatePlanDailyPrices.size() == 1) {
					RoomPriceCalendarActivity.this.pricesWithMonthlySeperatedList = pricesWithMonthlySeperatedList;
					dateAdapter.notifyDataSetChanged();
				}
			}
			return true;
		}
	}
}
