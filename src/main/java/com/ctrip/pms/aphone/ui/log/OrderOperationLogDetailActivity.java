/*
 * Shows an order's operation log as a pull-to-refresh list that loads pages of PER_PAGE_COUNT
 * entries. Pulling down calls loadData(true), which clears the paging cursor; scrolling to the
 * footer calls loadData(false), which asks for the entries after the last one shown. One LogLoader
 * runs at a time and fetches in the background. On success it appends the page to logList, moves
 * lastOperationLogId forward, and sets isLoadFinish once a page comes back short. LogAdapter draws
 * logList directly, so it must be notified after every change.
 */
package com.ctrip.pms.aphone.ui.log;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderListFooter;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.OperationLog;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetOperationLogResponse;
import com.ctrip.pms.common.content.BaseLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 订单操作日志
 */
public class OrderOperationLogDetailActivity extends BaseActivity {

	/**
	 * Used both as the request size and as the threshold for deciding that no more pages exist.
	 */
	private static final int PER_PAGE_COUNT = 20;

	private PmsOrderInfo orderInfo;
	private PullToRefreshListView mPullToRefreshListView;
	private OrderListFooter footerView;
	private LogAdapter adapter = new LogAdapter();
	private ArrayList<OperationLog> logList = new ArrayList<OperationLog>();
	/**
	 * Paging cursor: the OperatingID of the last entry received. An empty string asks for the
	 * first page.
	 */
	private String lastOperationLogId = "";
	/**
	 * Set once a page returns fewer than PER_PAGE_COUNT entries. Load-more calls are ignored until
	 * a refresh clears it.
	 */
	private boolean isLoadFinish;
	/**
	 * The most recent loader. loadData checks it so that requests never overlap.
	 */
	private LogLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_operation_log_activity);
		orderInfo = (PmsOrderInfo) getIntent().getSerializableExtra("orderInfo");
		((TextView) findViewById(R.id.title)).setText(orderInfo.OrderNumber);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.log_listview);
		mPullToRefreshListView.setAdapter(adapter);
		ListView listView = mPullToRefreshListView.getRefreshableView();
		footerView = (OrderListFooter) LayoutInflater.from(this).inflate(R.layout.order_list_footer, null);
		footerView.hide();
		// The footer is added as a non-selectable item, so it counts in getCount() but cannot be
		// clicked.
		listView.addFooterView(footerView, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer is always the last item, so this fires when the footer scrolls into
				// view. The non-empty check stops a load-more before the first page has arrived.
				if (logList.size() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1) {
					loadData(false);
				}
			}
		});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});
		loadData(true);
	}

	/**
	 * Starts a load unless one is running. A refresh resets the cursor and the finished flag; a
	 * load-more is dropped once everything is loaded.
	 */
	private void loadData(boolean refresh) {
		if (loader != null && loader.isRunning()) {
			if (refresh) {
				// The pull gesture still needs its spinner closed, even though the request is
				// skipped.
				mPullToRefreshListView.onRefreshComplete();
			}
			return;
		}
		if (refresh) {
			lastOperationLogId = "";
			isLoadFinish = false;
		} else if (isLoadFinish) {
			return;
		}
		loader = new LogLoader(this, refresh);
		loader.execute();
	}

	private class LogLoader extends BaseLoader {
		private boolean refresh;
		private String fromId;

		public LogLoader(Activity activity, boolean refresh) {
			super(activity);
			this.refresh = refresh;
			// The cursor is captured now, so a later refresh that resets lastOperationLogId cannot
			// change this request.
			this.fromId = lastOperationLogId;
		}

		@Override
		public boolean isShowProgressDialog() {
			// Only refreshes block the screen with a progress dialog. Load-more shows the footer
			// spinner instead.
			return refresh;
		}

		@Override
		protected boolean onPreExecute() {
			if (!refresh) {
				footerView.show();
			}
			return super.onPreExecute();
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return PmsApi.getOperationLog(activity, orderInfo.PmsOrderId, null, null, fromId, PER_PAGE_COUNT);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// Both indicators are cleared first, so they close on failure too.
			footerView.hide();
			mPullToRefreshListView.onRefreshComplete();
			// A false from the base class is treated as a usable response, and only then is the
			// list updated.
			if (!super.onPostExecute(result)) {
				ArrayList<OperationLog> logs = ((GetOperationLogResponse) result).OperationLogList;
				if (refresh) {
					// The list is cleared only after the new page arrives, so a failed refresh
					// keeps the old rows.
					logList.clear();
				}
				if (logs != null && logs.size() > 0) {
					logList.addAll(logs);
					lastOperationLogId = logs.get(logs.size() - 1).OperatingID;
				}
				// For example, pages of 20 then 7 entries: the second is short, so loading stops
				// and "no more" is shown. If the first page is empty, "no data" is shown instead.
				if (logs == null || logs.size() < PER_PAGE_COUNT) {
					isLoadFinish = true;
					footerView.show(false, getString(logList.size() == 0 ? R.string.load_no_data : R.string.load_no_more));
				}
				adapter.notifyDataSetChanged();
			}
			return true;
		}
	}

	private class LogAdapter extends BaseAdapter {
		/**
		 * Formats entry times to minute precision. Entries with a null CreateTime show an empty
		 * string.
		 */
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@Override
		public int getCount() {
			return logList.size();
		}

		@Override
		public Object getItem(int position) {
			return logList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderOperationLogDetailActivity.this).inflate(R.layout.order_operation_log_item, null);
			}
			OperationLog log = logList.get(position);
			((TextView) convertView.findViewById(R.id.log_desc)).setText(log.OperatingDesc);
			((TextView) convertView.findViewById(R.id.log_user)).setText(log.PmsUserTrueName);
			((TextView) convertView.findViewById(R.id.log_time)).setText(log.CreateTime == null ? "" : sdf.format(log.CreateTime));
			return convertView;
		}
	}
}
