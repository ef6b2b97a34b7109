/*
 * Searches orders by a typed keyword and shows them in a pull-to-refresh list, paged 20 at a time.
 * Each non-empty edit or editor action resets state and fetches the first page. Scrolling to the
 * end or pulling up fetches further pages through a Loader, which passes the last received order
 * id as a cursor. One Loader runs at a time, and its onPostExecute updates the shared list, the
 * cursor, and the two flags that gate paging and the footer message. Tapping an order opens a
 * screen chosen by its status; a successful result or an application flag reloads the list.
 */
package com.ctrip.pms.aphone.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Ctrip.OrderCtripDetailActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.model.OrderInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetOrdersResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.LogUtils;

import java.util.ArrayList;

public class OrderSearchActivity extends BaseActivity implements OnClickListener, OnItemClickListener{
	
	/**
	 * Backing list handed to the adapter; every change to it here is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<OrderInfo> orderList = new ArrayList<OrderInfo>();
	
	/**
	 * Page size sent with each request and the test for whether more pages exist: a page with
	 * fewer than 20 orders ends paging.
	 */
	private static final int PER_PAGE_COUNT = 20;
	private static final long SPLIT_ORDERID_START = 0;
	private PullToRefreshListView ptrListView;
	/**
	 * Set once a short or empty page arrives; loadNextPage does nothing while it is true, until
	 * reset clears it.
	 */
	private boolean isLoadFinish;
	/**
	 * Set only after a full page arrives, so scroll-triggered loading starts only when more
	 * results can be expected.
	 */
	private boolean isFooterEnabled;
	private BaseAdapter adapter;
	private OrderListFooter footerView;
	private EditText editText;
	private String key;
	private Loader loader;
	
	private final OnScrollListener onScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Fires on every scroll callback, so it relies on loadNextPage ignoring calls while a
			// loader runs or paging is finished. The footer is counted in getCount, so this holds
			// once the row past the last order is visible.
			if (!TextUtils.isEmpty(key) && isFooterEnabled && view.getLastVisiblePosition() >= view.getCount() - 1) {
				loadNextPage();
			}
		}
	};
	
	/**
	 * Paging cursor: the OrderId of the last order received, parsed as a long. A value of 0 means
	 * the next request is for the first page.
	 */
	private long splitOrderId = SPLIT_ORDERID_START;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_search_activity);
		
		findViewById(R.id.order_search_cancel).setOnClickListener(this);
		editText = (EditText) findViewById(R.id.order_search_edit);
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
			            Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
				    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				
				search();
				return true;
			}
		});
		
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke runs a search, which cancels any running request before starting
				// a new one.
				search();
			}
		});
		
		ptrListView = (PullToRefreshListView) findViewById(R.id.order_listview);
		ptrListView.getRefreshableView().setDivider(null);
		ptrListView.getRefreshableView().setCacheColorHint(0);
		ptrListView.setOnItemClickListener(this);
		ptrListView.setOnScrollListener(onScrollListener);
		ptrListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh that arrives while a request runs is ended at once rather than queued.
				if (isLoading()) {
					refreshView.onRefreshComplete();
				} else {
					// Pulling down on the header reloads from the first page; pulling up from the
					// bottom fetches the next page.
					if (refreshView.isHeaderShown()) {
						loadData(false);
					} else {
						loadNextPage();
					}
				}
			}
		});
		addFooter(ptrListView.getRefreshableView());
		adapter = new OrderListAdapter(this, orderList);
		ptrListView.setAdapter(adapter);
	}
	

	private void search(){
		// Blank or whitespace-only input is ignored, leaving the previous key and results on
		// screen.
		String newKey = editText.getText().toString().trim();
		if(!TextUtils.isEmpty(newKey)){
			key = newKey;
			// reset must come first because it cancels the running loader; otherwise loadData
			// would skip the new request while isLoading is still true.
			reset();
			loadData(false);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_search_cancel:
			finish();
			break;
		}
	}
	
	private void addFooter(ListView listView){
		footerView = (OrderListFooter) LayoutInflater.from(this).inflate(R.layout.order_list_footer, null);
		footerView.hide();
		listView.addFooterView(footerView, null, false);
	}
	
	private boolean isLoading(){
		return loader != null && loader.isRunning();
	}
	
	private boolean isFirstPage(long id){
		return SPLIT_ORDERID_START == id;
	}
	
	private void loadNextPage(){
		if (!isLoading()) {
			if (!isLoadFinish) {
				loadData(true);
			}
		}
	}
	
	private void loadData(boolean isLoadMore) {
		if (!isLoading()) {
			LogUtils.d("loadData");
			loader = new Loader(this, isLoadMore);
			loader.execute();
		}
	}
	
	/**
	 * Returns to the state before any results: cancels the request, hides the footer, clears both
	 * flags, sets the cursor to 0 and empties the list. The key is kept.
	 */
	private void reset(){
		if (loader != null) {
			loader.cancel();
			loader = null;
		}
		footerView.hide();
		isFooterEnabled = false;
		isLoadFinish = false;
		splitOrderId = SPLIT_ORDERID_START;
		orderList.clear();
		adapter.notifyDataSetChanged();
	}
	
	private class Loader extends BaseLoader {
		private boolean isLoadMore;
		private long orderId;
		
		public Loader(Activity activity, boolean isLoadMore) {
			super(activity);
			this.isLoadMore = isLoadMore;
			// A first-page reload always starts from cursor 0, whatever splitOrderId holds. A
			// load-more uses the current cursor, which is 0 right after reset.
			this.orderId = isLoadMore ? splitOrderId : SPLIT_ORDERID_START;
		}

		@Override
		public boolean isShowProgressDialog() {
			// The progress dialog appears only for a load-more from cursor 0, which happens when
			// onActivityResult resets and calls loadData(true).
			return isLoadMore && isFirstPage(orderId);
		}
		
		@Override
		protected boolean onPreExecute() {
			// Past the first page, the footer's spinner and load-more text show the request
			// instead of a dialog.
			if (isLoadMore && !isFirstPage(orderId)) {
				if (footerView != null) {
					footerView.show();
				}
			}
			return super.onPreExecute();
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return OrderApi.getOrders(OrderSearchActivity.this, orderId, PER_PAGE_COUNT, "", "", key);
		}
		
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The footer or pull indicator is cleared before the result is checked, so it stops
			// even when the base class consumes the response.
			if (isLoadMore) {
				if (footerView != null) {
					footerView.hide();
				}
			} else {
				if (ptrListView != null) {
					ptrListView.onRefreshComplete();
				}
			}
			// Continues only when the base class does not consume the result; the cast expects
			// getOrders to return a GetOrdersResponse.
			if (!super.onPostExecute(result)) {
				GetOrdersResponse orderQueryResult = (GetOrdersResponse)result;
				int currentPageSize = orderQueryResult.Orders != null ? orderQueryResult.Orders.size() : 0;
				LogUtils.e("currentPageSize:" + currentPageSize);
				if (isLoadMore) {
					// An empty first page in load-more mode shows the no-results message and
					// returns before the cursor or the list are touched.
					if (isFirstPage(orderId)) {//第一页
						if (currentPageSize > 0) {
							//继续处理
						} else {
							if (footerView != null) {
								footerView.show(false, getString(R.string.no_search_result));
							}
							//加载完成
							isLoadFinish = true;
							return true;
						}
					}
					
					// A page of 20 enables scroll loading. A page of 7 shows the no-more message
					// and sets isLoadFinish, but those 7 orders are still appended below.
					if (currentPageSize < PER_PAGE_COUNT) {//数量不足，加载完成
						if (footerView != null) {
							footerView.show(false, getString(R.string.load_no_more));
						}
						isLoadFinish = true;
					} else {
						//如果有更多数据再启用滚动加载下一页
						isFooterEnabled = true;
					}
					if (currentPageSize > 0) {//订单列表有数据
						// The cursor moves to the last order's id: a last OrderId of 1050 makes
						// the next request start at 1050. parseLong throws if the id is not
						// numeric.
						splitOrderId = Long.parseLong(orderQueryResult.Orders.get(orderQueryResult.Orders.size() - 1).OrderId);
						orderList.addAll(orderQueryResult.Orders);
						adapter.notifyDataSetChanged();
					}
				} else {
					// A first-page load replaces the list, because reset clears it and the flags
					// before the new page is added. reset also cancels this loader and drops the
					// field.
					reset();
					if (currentPageSize > 0) {
						// The second check repeats currentPageSize, so the condition amounts to a
						// full page of 20 or more.
						if (currentPageSize >= PER_PAGE_COUNT &&
								orderQueryResult.Orders.size() > 0) {
							//如果有更多数据再启用滚动加载下一页
							isFooterEnabled = true;
						} else {
							if (footerView != null) {
								footerView.show(false, getString(R.string.load_no_more));
							}
							//加载完成
							isLoadFinish = true;
						}
						orderList.addAll(orderQueryResult.Orders);
						adapter.notifyDataSetChanged();
						splitOrderId = Long.parseLong(orderQueryResult.Orders.get(orderQueryResult.Orders.size() - 1).OrderId);
					} else {
						if (footerView != null) {
							footerView.show(false, getString(R.string.no_search_result));
						}
						//加载完成
						isLoadFinish = true;
					}
				}
			}
			return true;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		OrderInfo orderInfo = (OrderInfo)parent.getItemAtPosition(position);
		// Status NEW, in any case, opens the detail screen with the id, extra order number, status
		// and a read flag. Any other status opens the handling screen with the id only. Both use
		// request code 1, which onActivityResult checks.
		if ("NEW".equalsIgnoreCase(orderInfo.OrderStatus)) {
			final Intent intent = new Intent(this, OrderCtripDetailActivity.class);
			intent.putExtra("Intent_Order_Id", orderInfo.OrderId);
			intent.putExtra("Intent_Extra_Order_Num", orderInfo.ExtraOrderNumber);
			intent.putExtra("Intent_Extra_Order_Status", orderInfo.OrderStatus);
			intent.putExtra("ReadStatus", 1);
			startActivityForResult(intent, 1);
		} else {
			final Intent intent = new Intent(this, OrderHandingActivity.class);
			intent.putExtra("OrderId", orderInfo.OrderId);
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication app = (MyApplication)getApplication();
		// The application-wide flag triggers one first-page reload and is then cleared.
		if (app.hasModifiedOrder) {
			loadData(false);
			app.hasModifiedOrder = false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// After a successful result, the list is cleared and reloaded from cursor 0 in
				// load-more mode, so the progress dialog and the footer messages apply.
				reset();
				loadData(true);
			}
			break;
		}
	}
}
