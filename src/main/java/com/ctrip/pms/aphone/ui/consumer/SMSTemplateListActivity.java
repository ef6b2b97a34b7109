/*
 * Lists SMS templates from the server and returns the tapped one to its caller. dataLoader is
 * started in onCreate; when it finishes it swaps in the fetched list and notifies templateAdapter,
 * which shows each template name as a padded TextView. Tapping a row puts that template into the
 * launching intent as the "template" extra and finishes with RESULT_OK.
 */
package com.ctrip.pms.aphone.ui.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.SMSTemplate;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetTemplateResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.UnitConverter;

import java.io.Serializable;
import java.util.ArrayList;

public class SMSTemplateListActivity extends BaseActivity {

	/**
	 * Starts empty, so the adapter reports zero rows before loading finishes; the loader replaces
	 * the whole list rather than adding to it.
	 */
	private ArrayList<SMSTemplate> templateList = new ArrayList<SMSTemplate>();
	private ListView listView;
	private BaseLoader dataLoader = new BaseLoader(this) {
		@Override
		protected BaseResponse doInBackground(Object... objects) {
			return PmsApi.getTemplateList(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				// A null response or a null list keeps the current list.
				if (result != null && ((GetTemplateResponse) result).TemplateList != null) {
					templateList = ((GetTemplateResponse) result).TemplateList;
				}
				// The adapter reads templateList on every call, so notifying it is enough for the
				// new list to show.
				templateAdapter.notifyDataSetChanged();
			}
			return true;
		}
	};

	private BaseAdapter templateAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return templateList.size();
		}

		@Override
		public Object getItem(int position) {
			return templateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// A recycled row is reused as is; a new TextView is built and styled only when none is
			// given, with 10dp of padding converted to pixels.
			if (convertView == null) {
				textView = new TextView(SMSTemplateListActivity.this);
				int padding = UnitConverter.dip2px(SMSTemplateListActivity.this, 10);
				textView.setPadding(padding, padding, padding, padding);
				textView.setBackgroundColor(Color.WHITE);
				textView.setTextSize(15);
				convertView = textView;
			} else {
				textView = (TextView) convertView;
			}
			SMSTemplate template = templateList.get(position);
			textView.setText(template.TemplateName);
			return convertView;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_template_activity);

		listView = (ListView) findViewById(R.id.template_list);
		listView.setAdapter(templateAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The intent that started this screen is reused as the result data.
				Intent intent = getIntent();
				intent.putExtra("template", (Serializable) templateList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		dataLoader.execute();
	}
}
