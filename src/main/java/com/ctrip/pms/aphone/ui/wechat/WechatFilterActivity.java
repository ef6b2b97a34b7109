/*
 * Lets the user pick one date range and one reply-status filter for the WeChat message list and
 * returns both to the caller. A radio group chooses which list the single ListView shows, and
 * filterAdapter reads the checked button on every call to choose between dateList and statusList
 * and to place the check mark. Row taps store the tapped position in dateSelected or
 * statusSelected; submit writes both to preferences and into the result intent with RESULT_OK.
 */
package com.ctrip.pms.aphone.ui.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.preference.AppPreference;

import java.util.ArrayList;

public class WechatFilterActivity extends Activity {

	public static final String EXTRA_STATUS = "statusSelected";
	public static final String EXTRA_DATE = "dateSelected";

	public static final int DATE_RECENT = 0;
	public static final int DATE_TODAY = 1;
	public static final int DATE_YESTERDAY = 2;
	public static final int DATE_BEFORE_YESTERDAY = 3;
	public static final int DATE_MUCH_EARLIER = 4;

	private ListView listView;
	private RadioGroup radioGroup;
	private int statusSelected;
	private int dateSelected;
	private ArrayList<String> dateList = new ArrayList<>();
	private ArrayList<String> statusList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_filter);

		// The defaults, -1 for status and 100 for date, match no list position, so no row shows a
		// check mark until the user picks one.
		statusSelected = getIntent().getIntExtra(EXTRA_STATUS, -1);
		dateSelected = getIntent().getIntExtra(EXTRA_DATE, 100);

		// The order of these adds defines the stored value, because the selection is the row
		// position: tapping the third date row stores 2.
		dateList.add(getString(R.string.wechat_date_all));
		dateList.add(getString(R.string.wechat_date_recent_5_days));
		dateList.add(getString(R.string.wechat_date_today));
		dateList.add(getString(R.string.wechat_date_yesterday));
		dateList.add(getString(R.string.wechat_date_before_yesterday));
		dateList.add(getString(R.string.wechat_date_much_earlier));

		statusList.add(getString(R.string.wechat_comment_all));
		statusList.add(getString(R.string.wechat_comment_not_replied));
		statusList.add(getString(R.string.wechat_comment_replyed));
		statusList.add(getString(R.string.wechat_comment_no_star));
		statusList.add(getString(R.string.wechat_comment_star));

		radioGroup = (RadioGroup) findViewById(R.id.filter_select);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching between the two groups changes both getCount and the row text, so the
				// list must be redrawn.
				filterAdapter.notifyDataSetChanged();
			}
		});

		listView = (ListView) findViewById(R.id.comment_filter_list);
		listView.setAdapter(filterAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With neither button checked, a tap changes no selection but still refreshes the
				// list.
				switch (radioGroup.getCheckedRadioButtonId()) {
					case R.id.wechat_date:
						dateSelected = position;
						break;
					case R.id.wechat_status:
						statusSelected = position;
						break;
				}
				filterAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preferences receive the positions as decimal strings, so 2 is saved as "2"; the
				// same ints also go back in the reused launching intent.
				saveSelect();
				Intent intent = getIntent();
				intent.putExtra(EXTRA_DATE, dateSelected);
				intent.putExtra(EXTRA_STATUS, statusSelected);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * This adapter is created before onCreate runs, so radioGroup can still be null when the
	 * ListView first asks for a count; getCount returns 0 in that case.
	 */
	private BaseAdapter filterAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			if (radioGroup == null) {
				return 0;
			} else {
				// Any checked id other than wechat_date, including no button checked, shows the
				// status list.
				return (R.id.wechat_date == radioGroup.getCheckedRadioButtonId()) ? dateList.size() : statusList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(WechatFilterActivity.this).inflate(R.layout.popup_selecter_item, parent, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.popup_selector_name);
			// A recycled row is reset on every call, with its check hidden before it may be shown
			// again, so it never keeps an old row's check mark.
			title.setTextSize(14f);
			View check = convertView.findViewById(R.id.popup_selector_check);
			check.setVisibility(View.GONE);

			if (R.id.wechat_date == radioGroup.getCheckedRadioButtonId()) {
				title.setText(dateList.get(position));
				if (position == dateSelected) {
					check.setVisibility(View.VISIBLE);
				}
			} else {
				title.setText(statusList.get(position));
				if (position == statusSelected) {
					check.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	};

	private void saveSelect() {
		AppPreference.setWechatMessageFilterDate(this, dateSelected + "");
		AppPreference.setWechatMessageFilterState(this, statusSelected + "");
	}

}
