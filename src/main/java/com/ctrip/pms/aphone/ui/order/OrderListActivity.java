/*
 * Shows a paged list of hotel orders from OrderApi, twenty per request, with pull-to-refresh and
 * automatic loading when the list is scrolled to its footer. A Loader runs each request; its up
 * flag decides whether the page is appended after the splitOrderId cursor or replaces the list
 * from the first page. The activity and loader share the cursor, the isLoadFinish and
 * isFooterEnabled flags and the filter fields. A new intent, a filter choice, a returned result or
 * any resume cancels the running loader and resets this state, and all of these except a new
 * intent then reload from the start. Tapping an order opens one of three screens chosen by its
 * status and source.
 */
package com.ctrip.pms.aphone.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.baidu.mobstat.StatService;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Ctrip.OrderCtripDetailActivity;
import com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Qunar.QunarOrderDetailActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.model.OrderInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetOrdersResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.Arguments;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.ScreenUtils;
import com.ctrip.pms.common.utils.ViewUtils;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OrderListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Read by initIntent; ORDER_LIST_MODE_UNPROCESS switches the request to unhandled orders and
	 * hides the filter button.
	 */
	public static final String EXTRA_MODE = "mode";
	public static final int ORDER_LIST_MODE_NORMAL = 0;
	public static final int ORDER_LIST_MODE_UNPROCESS = 1;

	protected static final int REQUEST_CODE_ORDER_FILTER = 101;
	/**
	 * Page size sent to the API; a page shorter than this marks the list as fully loaded.
	 */
	private static final int PER_PAGE_COUNT = 20;
	/**
	 * Cursor value meaning no page has been loaded yet; isFirstPage compares against it.
	 */
	private static final int SPLIT_ORDERID_START = 0;

	private PullToRefreshListView mPullToRefreshListView;
	private BaseAdapter adapter;

	private OrderListFooter footerView;
	private LinearLayout rootLayout;
	private TextView titleTextView;
	private View filterButton;

	private int mode;

	/**
	 * Set when a page comes back short or empty; loadNextPage refuses to run until reset clears
	 * it.
	 */
	private boolean isLoadFinish;
	/**
	 * Only while true does reaching the end of the list trigger loadNextPage; it is set after a
	 * full page arrives.
	 */
	private boolean isFooterEnabled;

	private Loader loader;

	private ArrayList<String> orderStatusArray;
	private String mOrderStatuses;
	private Date mOrderStartDate;

	private Date mOrderEndDate;

	/**
	 * Paging cursor: the OrderId of the last order received, sent as the starting id of the next
	 * request.
	 */
	private long splitOrderId = SPLIT_ORDERID_START;

	/**
	 * The same instance is handed to OrderListAdapter, so rows added here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<OrderInfo> orderList = new ArrayList<OrderInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		titleTextView = (TextView) findViewById(R.id.title);
		filterButton = findViewById(R.id.order_filter);
		filterButton.setOnClickListener(this);
		findViewById(R.id.order_search).setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.order_listview);
		adapter = new OrderListAdapter(this, orderList);
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		ListView mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setFadingEdgeLength(0);
		mListView.setOnScrollListener(onScrollListener);
		addFooter(mListView);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull during a running request just closes the indicator, so a second
						// loader is never started.
						if (isLoading()) {
							OrderListActivity.this.mPullToRefreshListView
									.onRefreshComplete();
						} else {
							// Pulling the header reloads from the first page (up=false); a pull at
							// the bottom asks for the next page.
							if (OrderListActivity.this.mPullToRefreshListView
									.isHeaderShown()) {
								loadData(false);
							} else {
								loadNextPage();
							}
						}

					}
				});
		// initIntent calls reset, which touches footerView and adapter, so it must come after
		// addFooter and setAdapter.
		initIntent();
		// Entry order matters: the index chosen in OrderFilterPopupWindow maps to these status
		// codes, with index 0 (empty) meaning no status filter and "CKN,PCI" covering two
		// statuses.
		orderStatusArray = new ArrayList<String>(Arrays.asList("", "NEW",
				"INI", "RCV", "CKN,PCI", "CKO", "CXL", "DCL", "RJC"));
		UBTMobileAgent.getInstance().startPageView(
				getString(R.string.Pages_order_list));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initIntent();
	}

	@Override
	protected void loginSuccess() {
		super.loginSuccess();
		// After login, load only if nothing is in flight, more pages remain and the cursor is
		// still at the first page.
		if (!isLoading() && !isLoadFinish && isFirstPage(splitOrderId)) {
			loadData(true);
		}
	}

	private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Called on every scroll event while the last row is visible; the isLoading and
			// isLoadFinish checks in loadNextPage stop duplicate requests.
			if (isFooterEnabled
					&& view.getLastVisiblePosition() >= view.getCount() - 1) {
				loadNextPage();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.order_filter) {
			if (!ViewUtils.isFastClick()) {
				int index = 0;
				// An empty or null status keeps index 0, the no-filter entry.
				if (!TextUtils.isEmpty(mOrderStatuses)) {
					index = orderStatusArray.indexOf(mOrderStatuses);
				}
				OrderFilterPopupWindow popupWindow = new OrderFilterPopupWindow(
						this, index, mOrderStartDate);
				popupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								ScreenUtils.lightOn(OrderListActivity.this);
							}
						});
				popupWindow
						.setOnSelectCompleteListener(new OrderFilterPopupWindow.OnSelectCompleteListener() {
							@Override
							public void onCompleted(int orderStateIndex,
									Date date) {
								// The range spans one day: a chosen day D sends D as start and D
								// plus one day as end; no date clears both.
								mOrderStartDate = date;

								if (mOrderStartDate != null) {
									Calendar c = new GregorianCalendar();
									c.setTime(mOrderStartDate);
									c.add(Calendar.DAY_OF_YEAR, 1);
									mOrderEndDate = c.getTime();
								} else {
									mOrderEndDate = null;
								}

								mOrderStatuses = orderStatusArray
										.get(orderStateIndex);
								// Dropping the loader makes isLoading false, so the loadData below
								// can start a new request.
								if (loader != null) {
									loader.cancel();
									loader = null;
								}

								reset();
								loadData(true);
							}
						});

				popupWindow.setAnimationStyle(R.style.Popwindow_bottom_anim);
				popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM
						| Gravity.LEFT, 0, 0);
				// Dims the screen while the popup is open; the dismiss listener restores it.
				ScreenUtils.lightOff(this);
			}
		} else if (v.getId() == R.id.order_search) {
			startActivity(new Intent(this, OrderSearchActivity.class));
		}
	}

	/**
	 * Also used from onNewIntent after setIntent; it re-reads the mode and clears the list and
	 * paging state but does not load.
	 */
	private void initIntent() {
		mode = getIntent().getIntExtra(EXTRA_MODE, ORDER_LIST_MODE_NORMAL);

		if (mode == ORDER_LIST_MODE_UNPROCESS) {
			titleTextView.setText(R.string.home_order_unhundle);
			filterButton.setVisibility(View.INVISIBLE);
		} else {

			titleTextView.setText(UserPreference.getHotelName(this));
			filterButton.setVisibility(View.VISIBLE);

		}
		if (loader != null) {
			loader.cancel();
			loader = null;
		}

		reset();
	}

	private void addFooter(ListView listView) {
		footerView = (OrderListFooter) LayoutInflater.from(this).inflate(
				R.layout.order_list_footer, null);
		footerView.hide();
		// Passing false makes the footer row not selectable; it stays hidden until a load shows
		// it.
		listView.addFooterView(footerView, null, false);
	}

	private boolean isLoading() {
		return loader != null && loader.isRunning();
	}

	private boolean isFirstPage(long id) {
		return SPLIT_ORDERID_START == id;
	}

	private void loadNextPage() {
		if (!isLoading() && !isLoadFinish) {
			loadData(true);
		}
	}

	/**
	 * up=true continues from splitOrderId (the first page when the cursor is 0); up=false always
	 * starts over and replaces the list. A call while a loader is running is ignored.
	 */
	private void loadData(boolean up) {
		if (!isLoading()) {
			LogUtils.d("loadData");
			loader = new Loader(this, up);
			loader.execute();
		}
	}

	private void reset() {
		footerView.hide();
		isFooterEnabled = false;
		isLoadFinish = false;
		splitOrderId = 0;
		orderList.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		OrderInfo orderInfo = (OrderInfo) parent.getItemAtPosition(position);
		// Because && binds tighter than ||, a QNR source alone opens the Qunar screen, while an
		// EBK source also needs the white-hotel flag and channel "7".
		if ("NEW".equalsIgnoreCase(orderInfo.OrderStatus)) {
			if (Arguments.Order.isSourceApi4QNR(orderInfo.SubOrderSource)
					|| Arguments.Order.isSourceApi4EBK(orderInfo.SubOrderSource) && orderInfo.IsCtripQunarWhiteHotel
							&& "7".equals(orderInfo.ChannelId)) {
				Intent intent2 = new Intent(this,
						QunarOrderDetailActivity.class);
				intent2.putExtra("PMSORDER_ID", orderInfo.OrderId + "");
				startActivity(intent2);
			} else {
				Intent intent = new Intent(mContext,
						OrderCtripDetailActivity.class);
				intent.putExtra("Intent_Order_Id", orderInfo.OrderId);
				intent.putExtra("Intent_Extra_Order_Num",
						orderInfo.ExtraOrderNumber);
				intent.putExtra("Intent_Extra_Order_Status",
						orderInfo.OrderStatus);
				intent.putExtra("ReadStatus", 1);
				// Request code 1 is handled in onActivityResult, which reloads the list on
				// RESULT_OK.
				this.startActivityForResult(intent, 1);
			}
		} else {
			Intent mIntent = new Intent(this, OrderHandingActivity.class);
			mIntent.putExtra("OrderId", orderInfo.OrderId);
			mIntent.putExtra("from", "from_orderlist");
			startActivityForResult(mIntent, 1);
			StatService.onEvent(mContext, getString(R.string.Event_JumpOrderHandingViewFromOrderList_Key), getString(R.string.Event_JumpOrderHandingViewFromOrderList_Value));
    		StatService.onEventStart(mContext, getString(R.string.EventDuration_JumpOrderHandingViewFromOrderList_Key),  getString(R.string.EventDuration_JumpOrderHandingViewFromOrderList_Value));
		}

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result path for the filter request code; a missing "selectedIndex" extra yields -1 and
        // changes nothing.
        if (requestCode == REQUEST_CODE_ORDER_FILTER && resultCode == RESULT_OK) {
            int index = data.getIntExtra("selectedIndex", -1);
            if (index != -1) {
                mOrderStatuses = orderStatusArray.get(index);
                if (loader != null) {
                    loader.cancel();
                    loader = null;
                }
                reset();
                loadData(true);
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
        	reset();
            loadData(true);
        }
    }

  
    /**
     * Android calls onActivityResult before onResume, so a reload started there is cancelled and
     * started again here; every return to this screen shows a fresh first page.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	if (loader != null) {
    		loader.cancel();
    		loader = null;
    	}
    	reset();
        loadData(true);
    }
 
	/**
	 * Fetches one page; formid and up are fixed at construction, so later changes to splitOrderId
	 * do not affect a request already built.
	 */
	private class Loader extends BaseLoader
	{
		private long formid = SPLIT_ORDERID_START;
		private boolean up;

		public Loader(final Activity activity,boolean up)
        {
            super(activity);
            this.up = up;
            // An appending load starts at the current cursor; a refresh always starts at the first
            // page.
            formid = up ? splitOrderId : SPLIT_ORDERID_START;
        }

		@Override
        public boolean isShowProgressDialog(){return up && isFirstPage(formid);}



        @Override
        protected boolean onPreExecute() {
        	// Shows the footer's loading state while a later page is fetched.
        	if (up && !isFirstPage(formid)) {
        		if (footerView != null)
        			footerView.show();
        	}
            return super.onPreExecute();
        }
        @Override
        protected BaseResponse doInBackground(Object... params) {
        	if (mode == ORDER_LIST_MODE_UNPROCESS) {
                return OrderApi.getUnhandledOrders(OrderListActivity.this,formid, PER_PAGE_COUNT);
            } else {
            	// A bare "CKN" status is widened to "CKN,PCI", and the shared field itself is
            	// updated.
            	if ("CKN".equals(mOrderStatuses)) {
            		mOrderStatuses = mOrderStatuses + ",PCI";
            	}
                return OrderApi.getOrders(OrderListActivity.this,formid, PER_PAGE_COUNT, mOrderStatuses, mOrderStartDate, mOrderEndDate);
            }
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
        	
        	// Both paths close the pull indicator; only the append path also hides the footer.
        	if (up) {
        		if(footerView != null)
        		footerView.hide();
        		if (mPullToRefreshListView != null)
        			mPullToRefreshListView.onRefreshComplete();
        	} else {
        		if (mPullToRefreshListView != null)
                	mPullToRefreshListView.onRefreshComplete();
        	}
        	// The page is used only when BaseLoader's onPostExecute returns false; a null Orders
        	// list counts as a page of zero.
        	if (!super.onPostExecute(result)) {
        		GetOrdersResponse orderQueryResult = (GetOrdersResponse)result;
        		int currentPageSize = 0;
                if (orderQueryResult.Orders != null){
                	currentPageSize = orderQueryResult.Orders.size();
                }
                
                LogUtils.e("currentPageSize:" + currentPageSize);
                if (up) {
                    // Example: cursor 0 and 20 orders shows "load more", enables the footer and
                    // moves the cursor to the last OrderId; 7 orders shows "no more" and finishes;
                    // 0 orders on the first page shows "no data".
                    if (!isFirstPage(formid) || currentPageSize > 0) {
                    	footerView.show(false, getString(R.string.load_more));
                    	if (currentPageSize < PER_PAGE_COUNT) {
                    		if(footerView != null)
                    		footerView.show(false,
                    				getString(R.string.load_no_more));
                    		isLoadFinish = true;
                    	} else {
                    		isFooterEnabled = true;
                    	}
                    	if (currentPageSize > 0) {
                    		splitOrderId = Long.valueOf(orderQueryResult.Orders.get(
                    				orderQueryResult.Orders.size() - 1).OrderId);
                    		orderList.addAll(orderQueryResult.Orders);
                    		adapter.notifyDataSetChanged();
                    	}
                    } else {
                    	if (footerView != null)
                    		footerView.show(false, getString(R.string.load_no_data));
                    	isLoadFinish = true;
                    }
                } else {
                	// The refresh path clears the list and flags first, so the new page replaces
                	// old rows instead of following them.
                	reset();
                	if (currentPageSize <= 0) {
                		if (footerView != null)
                			footerView.show(false, getString(R.string.load_no_data));
                		isLoadFinish = true;
                	} else {
                		// With at least PER_PAGE_COUNT orders more pages may exist; anything
                		// shorter ends paging.
                		if (currentPageSize >= PER_PAGE_COUNT
                				&& orderQueryResult.Orders.size() > 0) {
                			isFooterEnabled = true;
                		} else {
                			isLoadFinish = true;
                		}
                		orderList.addAll(orderQueryResult.Orders);
                		adapter.notifyDataSetChanged();
                		splitOrderId = Long.valueOf(orderQueryResult.Orders.get(
                				orderQueryResult.Orders.size() - 1).OrderId);
                	}
                }

        	}
            return true;
        }
	}
}
