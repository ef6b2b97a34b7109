/*
 * Shows a two-tab filter screen where the user picks either an order-status value from a list or a
 * date from a picker, then returns the choice to the calling activity. The caller's intent extras
 * "filter", "date" and "isList" seed the current selection and the initially shown tab. The
 * radio-button listener swaps which of the list and picker is visible, and the confirm button
 * reads that visibility to decide which value goes back. The list adapter and the item-click
 * handler share the orderStatus field to draw and move the check mark.
 */
package com.ctrip.pms.aphone.ui.consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ConsumerFilterActivity extends BaseActivity {
    private RadioButton orderStatusTab;
    private RadioButton dateTab;
    private ListView listView;
    private DatePicker picker;
    /**
     * Row positions must line up with the switch in the adapter's getView: the string at index i
     * is what gets stored in orderStatus and returned as "filter" when row i is tapped.
     */
    private ArrayList<String> orderStatusArray = new ArrayList<String>(
            Arrays.asList("", "INI,RCV", "CKN", "CKO", "CXL,DCL"));
    private Button done;
    /**
     * Stays null when the caller sends no "filter" extra; no row then shows a check until one is
     * tapped, and confirming in list mode returns null.
     */
    private String orderStatus;
    private Date selectedDate;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumer_filter_activity);

        orderStatus = getIntent().getStringExtra("filter");
        selectedDate = (Date) getIntent().getSerializableExtra("date");
        boolean isList = getIntent().getBooleanExtra("isList", true);

        orderStatusTab = (RadioButton) findViewById(R.id.consumer_filter_status);
        dateTab = (RadioButton) findViewById(R.id.consumer_filter_date);
        listView = (ListView) findViewById(R.id.filter_status_list);
        picker = (DatePicker) findViewById(R.id.filter_date_picker);

        listView.setVisibility(View.VISIBLE);
        picker.setVisibility(View.GONE);

        // Both tabs share one listener, which is a field initialized at construction, so it
        // already exists here.
        orderStatusTab.setOnCheckedChangeListener(onCheckedChangeListener);
        dateTab.setOnCheckedChangeListener(onCheckedChangeListener);
        if (selectedDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            // Calendar.MONTH and DatePicker months are both zero-based, so the value passes
            // straight through without adjustment.
            picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        done = (Button) findViewById(R.id.confirm);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The mode is read from which view is visible when confirm is tapped, so only one
                // of "filter" or "date" is put into the result.
                if (listView.getVisibility() == View.VISIBLE) {
                    intent.putExtra("filter", orderStatus);
                } else {
                    // getInstance starts from the current moment, so the returned Date carries the
                    // current time of day alongside the picked year, month and day.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, picker.getYear());
                    calendar.set(Calendar.MONTH, picker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
                    intent.putExtra("date", calendar.getTime());
                }
                // Tells the caller which of the two extras is present.
                intent.putExtra("isList", listView.getVisibility() == View.VISIBLE);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Redrawing makes getView move the check mark to the newly tapped row.
                orderStatus = orderStatusArray.get(position);
                adapter.notifyDataSetChanged();
            }
        });

        // Overrides the defaults set above; calling setChecked also fires the tab listener, which
        // sets the same visibility again.
        if (isList) {
            listView.setVisibility(View.VISIBLE);
            picker.setVisibility(View.GONE);
            orderStatusTab.setChecked(true);
        } else {
            picker.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            dateTab.setChecked(true);
        }
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_contact_guest_filter));
    }

    /**
     * A radio switch triggers this callback for both buttons; only the call with isChecked true
     * changes visibility, so the unchecked one is ignored.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if(isChecked && buttonView.getId()==R.id.consumer_filter_date){
                picker.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }else if(isChecked && buttonView.getId()==R.id.consumer_filter_status){
                picker.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    };
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return orderStatusArray.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing reads items through the adapter; the click handler indexes orderStatusArray
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so the check visibility and label below are reset on every
            // call rather than only on inflation.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.popup_selecter_item, null);
            }
            TextView textView = (TextView) convertView
                    .findViewById(R.id.popup_selector_name);
            View check = convertView
                    .findViewById(R.id.popup_selector_check);
            // equals on the array element, so a null orderStatus never matches any row.
            if (orderStatusArray.get(position).equals(orderStatus)) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.INVISIBLE);
            }
            switch (position) {
                case 0:
                    textView.setText(R.string.filter_all_consumer);
                    break;
                case 1:
                    textView.setText(R.string.filter_ordered_consumer);
                    break;
                case 2:
                    textView.setText(R.string.filter_checkin_consumer);
                    break;
                case 3:
                    textView.setText(R.string.filter_checkout_consumer);
                    break;
                case 4:
                    textView.setText(R.string.filter_cancel_consumer);
                    break;

                // Positions past 4 would keep whatever label a recycled view already had.
                default:
                    break;
            }
            return convertView;
        }
    };

}
