/*
 * Lets the user pick one report date range from a list of every DateRangeEnum value, with a check
 * icon on the range passed in. The incoming range arrives as a serializable extra under
 * ReportBaseActivity.BUNDLE_DATE_RANGE. On a tap, the chosen value is written back under the same
 * key into the launching intent and returned with RESULT_OK.
 */
package com.ctrip.pms.aphone.ui.statistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.statistics.model.DateRangeUtil;

public class DateRangeSelectActivity extends BaseActivity {

    /**
     * Range passed in by the caller; if the extra is absent it is null and no row shows the check.
     */
    private DateRangeUtil.DateRangeEnum range;

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Rows are the enum values in declaration order, so a list position is the value's
            // ordinal.
            return DateRangeUtil.DateRangeEnum.values().length;
        }

        @Override
        public Object getItem(int position) {
            return DateRangeUtil.DateRangeEnum.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every call resets both the label and the check
            // visibility, so a reused row never keeps another row's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(DateRangeSelectActivity.this).inflate(R.layout.popup_selecter_item,
                        parent, false);
            }
            DateRangeUtil.DateRangeEnum target = DateRangeUtil.DateRangeEnum.values()[position];
            TextView tv = (TextView) convertView.findViewById(R.id.popup_selector_name);
            tv.setText(DateRangeUtil.getDateRangeText(target));
            View iv = convertView.findViewById(R.id.popup_selector_check);
            iv.setVisibility(target == range ? View.VISIBLE : View.GONE);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_range_select_activity);

        range = (DateRangeUtil.DateRangeEnum) getIntent().getSerializableExtra(ReportBaseActivity.BUNDLE_DATE_RANGE);

        ListView listView = (ListView) findViewById(R.id.date_range_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The starting intent is reused, so any other extras the caller passed come back
                // together with the new range.
                Intent intent = getIntent();
                intent.putExtra(ReportBaseActivity.BUNDLE_DATE_RANGE, DateRangeUtil.DateRangeEnum.values()[position]);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
