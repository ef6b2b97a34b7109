/*
 * Lets the user pick a review level and a review source filter from options loaded from the
 * server, then returns both choices to the caller. The loader fills the shared list with one of
 * the two option lists from the response. The radio group switches the list between levels and
 * sources, and a row tap stores that row's Value for the current tab. The adapter marks the row
 * whose Value matches the stored choice, ignoring case. Submit writes both choices into the
 * launching intent as the result.
 */
package com.ctrip.pms.aphone.ui.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.CommentApi;
import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetReviewFilterResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;

public class CommentFilterActivity extends Activity {

	/**
	 * These keys carry the initial choices in and the final choices back out.
	 */
	public static final String EXTRA_LEVEL = "level";
	public static final String EXTRA_SOURCE = "source";
	public static final String EXTRA_STATUS = "status";

	private ListView listView;
	private RadioGroup radioGroup;
	private String levelSelected;
	private String sourceSelected;
	/**
	 * Backing data for filterAdapter; holds a copy of whichever response list belongs to the
	 * checked tab.
	 */
	private ArrayList<DictionaryInfo> list = new ArrayList<DictionaryInfo>();
	/**
	 * Stays null until the loader finishes.
	 */
	private GetReviewFilterResponse response;

	private BaseLoader loader = new BaseLoader(this) {

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return CommentApi.getReviewFilter(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse response) {
			// The result is treated as a filter response only when the base loader's onPostExecute
			// returns false.
			if (!super.onPostExecute(response)) {
				CommentFilterActivity.this.response = (GetReviewFilterResponse) response;
				// Picks the list for whichever tab is checked when loading ends; any tab other
				// than source gets the level list.
				list.addAll(R.id.comment_source == radioGroup.getCheckedRadioButtonId()
						? CommentFilterActivity.this.response.ReviewSourceList
						: CommentFilterActivity.this.response.ReviewLevelTypeList);
				filterAdapter.notifyDataSetChanged();
			}
			return true;
		}
	};

	private BaseAdapter filterAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return list.size();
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
				convertView = LayoutInflater.from(CommentFilterActivity.this).inflate(R.layout.popup_selecter_item,
						parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.popup_selector_name);
			// Recycled rows may still show a check from an earlier row, so the check is hidden
			// before being set again.
			tv.setTextSize(14);
			View iv = convertView.findViewById(R.id.popup_selector_check);
			iv.setVisibility(View.GONE);
			DictionaryInfo target = list.get(position);
			// Key is the shown text and Value is the stored choice; e.g. with levelSelected "All",
			// a row whose Value is "all" gets the check.
			tv.setText(target.Key);

			if (R.id.comment_type == radioGroup.getCheckedRadioButtonId()) {
				if (!TextUtils.isEmpty(levelSelected) && levelSelected.equalsIgnoreCase(target.Value)) {
					iv.setVisibility(View.VISIBLE);
				}
			} else if (R.id.comment_source == radioGroup.getCheckedRadioButtonId()) {
				if (!TextUtils.isEmpty(sourceSelected) && sourceSelected.equalsIgnoreCase(target.Value)) {
					iv.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_filter_activity);

		// Either extra may be absent, in which case no row in that tab is checked.
		sourceSelected = getIntent().getStringExtra(EXTRA_SOURCE);
		levelSelected = getIntent().getStringExtra(EXTRA_LEVEL);

		radioGroup = (RadioGroup) findViewById(R.id.filter_select);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab changes before loading ends leave the list empty; onPostExecute fills it for
				// the tab checked at that moment.
				if (response != null) {
					list.clear();
					switch (checkedId) {
					case R.id.comment_type:
						list.addAll(response.ReviewLevelTypeList);
						break;
					case R.id.comment_source:
						list.addAll(response.ReviewSourceList);
						break;
					}
					filterAdapter.notifyDataSetChanged();
				}
			}
		});

		listView = (ListView) findViewById(R.id.comment_filter_list);
		listView.setAdapter(filterAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.comment_type:
					// position indexes the response list directly, which matches because list
					// holds the same items in the same order.
					levelSelected = response.ReviewLevelTypeList.get(position).Value;
					break;
				case R.id.comment_source:
					sourceSelected = response.ReviewSourceList.get(position).Value;
					break;
				}
				filterAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.comment_default).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These reset values get a check only if some row's Value equals them.
				levelSelected = "All";
				sourceSelected = "-1";
				filterAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reusing the launching intent sends its other extras back unchanged.
				Intent intent = getIntent();
				intent.putExtra(EXTRA_LEVEL, levelSelected);
				intent.putExtra(EXTRA_SOURCE, sourceSelected);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// Loading starts after the radio group and adapter are set up, which onPostExecute depends
		// on.
		loader.execute();

		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_comment_filter));
	}

}
