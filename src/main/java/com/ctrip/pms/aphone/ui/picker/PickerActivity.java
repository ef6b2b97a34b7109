/*
 * Shows a titled single-choice list and returns the tapped row's position as selectedIndex. Array2
 * supplies the row labels. The optional Array3 adds a second line, and the optional Array1
 * controls a lock icon per row. The row matching the incoming selectedIndex is highlighted and
 * scrolled into view. A tap returns RESULT_OK with the launching intent and closes the screen.
 */
package com.ctrip.pms.aphone.ui.picker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.preference.PmsBaseInfo;

import java.util.ArrayList;

/**
 * 列表选择页：返回选中的序号 selectedIndex
 */
public class PickerActivity extends BaseActivity {

	/**
	 * Per-row lock values. Only positive values show an icon.
	 */
	private ArrayList<Integer> array1;
	private ArrayList<String> array2;
	/**
	 * Optional second line for each row; rows beyond its length hide it.
	 */
	private ArrayList<String> array3;
	private int selectedIndex;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_activity);
		Intent intent = getIntent();
		// -1 means nothing is preselected, so no row is highlighted or scrolled to.
		selectedIndex = intent.getIntExtra("selectedIndex", -1);
		array1 = (ArrayList<Integer>) intent.getSerializableExtra("Array1");
		array2 = intent.getStringArrayListExtra("Array2");
		array3 = intent.getStringArrayListExtra("Array3");
		// A missing Array2 becomes an empty list, so the screen shows no rows instead of failing.
		if (array2 == null) {
			array2 = new ArrayList<String>();
		}
		((TextView) findViewById(R.id.picker_title)).setText(intent.getStringExtra("title"));
		ListView listView = (ListView) findViewById(R.id.picker_listView);
		listView.setAdapter(new PickerAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = getIntent();
				// The result is the row position, which is also the index into Array2.
				i.putExtra("selectedIndex", position);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		if (selectedIndex >= 0) {
			listView.setSelection(selectedIndex);
		}
	}

	private class PickerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return array2.size();
		}

		@Override
		public Object getItem(int position) {
			return array2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PickerActivity.this).inflate(R.layout.picker_list_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.picker_2_text);
			TextView text3 = (TextView) convertView.findViewById(R.id.picker_3_text);
			ImageView lockIv = (ImageView) convertView.findViewById(R.id.picker_lock_icon);
			text.setText(array2.get(position));
			// Highlights only the row whose position equals the incoming selection.
			text.setSelected(position == selectedIndex);
			if (array3 != null && position < array3.size()) {
				text3.setText(array3.get(position));
				text3.setVisibility(View.VISIBLE);
			} else {
				text3.setVisibility(View.GONE);
			}
			// The icon shows only when the lock feature is enabled and the row has a positive
			// value. For example, 100 gives the normal icon, and 3 gives the error icon.
			if (array1 != null && position < array1.size() && PmsBaseInfo.isOpenLockFn && array1.get(position) > 0) {
				lockIv.setImageResource(array1.get(position) == 100 ? R.drawable.lock_status_normal : R.drawable.lock_status_error);
				lockIv.setVisibility(View.VISIBLE);
			} else {
				lockIv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
