/*
 * Searches either guest history or contacts, depending on the "consumer" intent extra, and shows
 * the matches in a pull-to-refresh list that pages as the user scrolls. Typing or pressing the
 * keyboard action calls search, which resets paging and starts a Loader. The Loader fetches
 * through PmsApi in the background, then either replaces or appends valueList. It also advances
 * the splitOrderId cursor in history mode and sets isFooterEnabled and isLoadFinish, which the
 * scroll listener and pull-up refresh check before loading the next page. Only one Loader runs at
 * a time.
 */
package com.ctrip.pms.aphone.ui.consumer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderListFooter;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.SearchContactResponse;
import com.ctrip.pms.common.api.response.SearchGuestHistoryResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Date;

public class ConsumerContactSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView ptrListView;
	private OrderListFooter footerView;
	private Loader loader;

	private EditText editText;

	private String consumerFilter;

	private String key;

	private boolean isConsumerHistory;

	private static final int PER_PAGE_COUNT = 20;
	private boolean isLoadFinish;
	private boolean isFooterEnabled;
	private static final String SPLIT_CONSUMER_START = "0";
	private String splitOrderId = SPLIT_CONSUMER_START;
	private Date selectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_search_activity);
		// The "consumer" extra defaults to true, which selects guest-history mode; the date and
		// filter extras are only passed to the history search.
		isConsumerHistory = getIntent().getBooleanExtra("consumer", true);
		selectedDate = (Date) getIntent().getSerializableExtra("date");
		consumerFilter = getIntent().getStringExtra("filter");
		findViewById(R.id.order_search_cancel).setOnClickListener(this);

		editText = (EditText) findViewById(R.id.order_search_edit);
		editText.setHint(R.string.contact_consumer_search_hint);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard is hidden before searching, and returning true consumes the editor
				// action.
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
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
				// Every edit starts a fresh search, but search ignores blank text, so clearing the
				// box leaves the previous results on screen.
				search();
			}
		});

		ptrListView = (PullToRefreshListView) findViewById(R.id.order_listview);
		ptrListView.getRefreshableView().setDivider(null);
		ptrListView.getRefreshableView().setCacheColorHint(0);
		ptrListView.setOnItemClickListener(this);
		ptrListView.setOnScrollListener(onScrollListener);
		ptrListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull during a running load is closed at once rather than queued, since
						// loadData would ignore it anyway; a header pull reloads the first page,
						// while a footer pull fetches the next one.
						if (isLoading()) {
							refreshView.onRefreshComplete();
						} else {
							if (refreshView.isHeaderShown()) {
								loadData(false);
							} else {
								loadNextPage();
							}
						}
					}
				});

		// The footer is added before the adapter is set, which older ListView versions require.
		addFooter(ptrListView.getRefreshableView());
		ptrListView.setAdapter(searchAdapter);

	}

	/**
	 * The text is trimmed and blank input does nothing; otherwise reset cancels any running
	 * loader, so the following loadData is not blocked by isLoading.
	 */
	private void search() {
		String newKey = editText.getText().toString().trim();
		if (!TextUtils.isEmpty(newKey)) {
			key = newKey;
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

		default:
			break;
		}
	}

	/**
	 * The footer is added as non-selectable, so taps on it are not item clicks, and it starts
	 * hidden.
	 */
	private void addFooter(ListView listView) {
		footerView = (OrderListFooter) LayoutInflater.from(this).inflate(
				R.layout.order_list_footer, null);
		footerView.hide();
		listView.addFooterView(footerView, null, false);
	}

	private boolean isLoading() {
		return loader != null && loader.isRunning();
	}

	/**
	 * "0" is the starting cursor value and means no history page has set a cursor yet.
	 */
	private boolean isFirstPage(String id) {
		return SPLIT_CONSUMER_START.equalsIgnoreCase(id);
	}

	/**
	 * Once isLoadFinish is set by an empty result, no further pages are requested until reset.
	 */
	private void loadNextPage() {
		if (isLoading() || isLoadFinish) {
			return;
		}

		loadData(true);

	}

	/**
	 * The page counter drives contact search: a fresh load sets it to 1, and each load-more adds
	 * one, so 1 becomes 2 and then 3.
	 */
	private void loadData(boolean isLoadMore) {

		if (isLoading()) {
			return;
		}
		if (isLoadMore) {
			page++;
		} else {
			page = 1;
		}
		loader = new Loader(this, isLoadMore);
		loader.execute();
	}

	/**
	 * Clears the rows and notifies the adapter so stale results vanish before the new query
	 * returns, and returns the cursor to "0".
	 */
	private void reset() {
		if (loader != null) {
			loader.cancel();
			loader = null;
		}

		page = 1;
		footerView.hide();

		isFooterEnabled = false;
		isLoadFinish = false;
		splitOrderId = SPLIT_CONSUMER_START;
		valueList.clear();
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载下一页
	 * 
	 */
	private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		// Runs only when a key exists and the last page was full; getCount includes the footer, so
		// with 20 rows the count is 21 and the next page loads when position 20 becomes visible.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (TextUtils.isEmpty(key)) {
				return;
			}

			if (isFooterEnabled
					&& (view.getLastVisiblePosition() >= view.getCount() - 1)) {
				loadNextPage();
			}

		}
	};

	private int page = 1;
	/**
	 * Shared by the adapter and the Loader; a first-page result replaces this reference outright
	 * rather than copying into it.
	 */
	private ArrayList<ContactInfo> valueList = new ArrayList<>();
	private final BaseAdapter searchAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			LogUtils.e("count:" + valueList.size() + ", page:" + page);
			return valueList.size();

		}

		@Override
		public Object getItem(int position) {
			return valueList.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Rows are recycled through the ViewHolder tag, and the listeners are rebound on every
		// call because a reused row may now show a different contact.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.contact_list_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.contact_name);
				holder.telephone = (TextView) convertView
						.findViewById(R.id.contact_tel);
				holder.dial = convertView.findViewById(R.id.contact_dial_button);
				holder.message = convertView
						.findViewById(R.id.contact_msg_button);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ContactInfo info = valueList.get(position);

			holder.name.setText(info.Name);

			// History mode shows MobilePhone and contact mode shows Phone; the dial button picks
			// the same field.
			if (isConsumerHistory) {
				holder.telephone.setText(info.MobilePhone);
			} else {
				holder.telephone.setText(info.Phone);
			}
			holder.dial.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final String phone = isConsumerHistory ? info.MobilePhone
							: info.Phone;


					// ACTION_CALL places the call directly, so this dialog is the only
					// confirmation step before dialing.
					MyAlertDialog.show(ConsumerContactSearchActivity.this,
							getString(R.string.ready_to_dial, phone),
							getString(R.string.cancel), null,
							getString(R.string.confirm), new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(Intent.ACTION_CALL,
											Uri.parse("tel:" + phone));
									startActivity(intent);

								}
							});
				}
			});

			holder.message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent phoneIntent = new Intent(
							ConsumerContactSearchActivity.this,
							ConsumerSendSMSActivity.class);
					phoneIntent.putExtra("contact", info);
					startActivity(phoneIntent);

				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("contact", info);
					if (isConsumerHistory) {
						intent.setClass(ConsumerContactSearchActivity.this,
								ConsumerDetailActivity.class);
					} else {
						intent.setClass(ConsumerContactSearchActivity.this,
								ContactDetailActivity.class);
					}
					// Whatever the detail screen returns, onActivityResult closes this search
					// screen.
					startActivityForResult(intent, 999);
				}
			});

			return convertView;
		}
	};

	private class ViewHolder {
		TextView name;
		TextView telephone;
		View dial;
		View message;
	}

	/**
	 * isLoadMore is fixed when the loader is created, and userId takes a snapshot of the cursor:
	 * "0" for a fresh load, or the last GuestId for a load-more.
	 */
	private class Loader extends BaseLoader {

		private boolean isLoadMore;
		private String userId;

		public Loader(Activity activity, boolean isLoadMore) {
			super(activity);
			this.isLoadMore = isLoadMore;
			userId = isLoadMore ? splitOrderId : SPLIT_CONSUMER_START;
		}

		@Override
		public boolean isShowProgressDialog() {
			// The progress dialog appears only for a load-more whose cursor is still "0"; contact
			// mode never advances the cursor, so every contact load-more qualifies.
			return isLoadMore && isFirstPage(userId);
		}

		@Override
		protected boolean onPreExecute() {
			if (isLoadMore && !isFirstPage(userId) && footerView != null) {
				footerView.show();
			}
			return super.onPreExecute();
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// History search always sends page 1 and pages by the userId cursor, while contact
			// search sends the page counter instead.
			return isConsumerHistory ? PmsApi.searchConsumerHistory(activity,
					key, 1, selectedDate, consumerFilter,userId) : PmsApi
					.searchContact(activity, key, page);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected boolean onPostExecute(BaseResponse result) {

			// The footer or the pull indicator is cleared before the base handling, so it closes
			// even when that handling ends the method early.
			if (isLoadMore) {
				if (footerView != null) {
					footerView.hide();
				}

			} else {
				if (ptrListView != null) {
					ptrListView.onRefreshComplete();
				}
			}

			// When the base class returns true, processing stops here and the list is left
			// unchanged.
			if (Loader.super.onPostExecute(result)) {
				return true;
			}

			int count;

			if (isConsumerHistory) {
				SearchGuestHistoryResponse searchGuestHistoryResponse = (SearchGuestHistoryResponse) result;
				// Any later page is appended; page 1 replaces the list with the response's own
				// list.
				if (page > 1) {
					valueList.addAll(searchGuestHistoryResponse.GuestDetailList);
				} else {
					valueList = searchGuestHistoryResponse.GuestDetailList;
				}
				count = searchGuestHistoryResponse.GuestDetailList.size();
				if (count > 0) {
					// The last guest's GuestId becomes the cursor for the next request; with 20
					// guests returned, the 20th GuestId is sent next time.
					splitOrderId = searchGuestHistoryResponse.GuestDetailList.get(count - 1).GuestId;
				}
			} else {
				SearchContactResponse searchContactResponse = (SearchContactResponse) result;

				if (page > 1) {
					valueList.addAll(searchContactResponse.ContactList);
				} else {
					valueList = searchContactResponse.ContactList;
				}
				count = searchContactResponse.ContactList.size();

			}

			searchAdapter.notifyDataSetChanged();

			// A fresh load that returns nothing shows "no data" and stops paging; a load-more does
			// so only while its cursor was still "0".
			if (isLoadMore) {
				if (isFirstPage(userId) && count <= 0) {
					if (footerView != null) {
						footerView.show(false,
								getString(R.string.load_no_data));
					}
					isLoadFinish = true;
					return true;
				}
			} else {
				if (count <= 0) {
					if (footerView != null) {
						footerView.show(false,
								getString(R.string.load_no_data));
					}
					isLoadFinish = true;
					return true;
				}
			}

			// A short page means the end: 13 rows shows "no more" and turns off scroll paging,
			// while exactly 20 keeps it on.
			if (count < PER_PAGE_COUNT) {
				if (footerView != null) {
					footerView.show(false, getString(R.string.load_no_more));
				}
				isFooterEnabled = false;
			} else {
				isFooterEnabled = true;
			}

			return true;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication application = (MyApplication) getApplication();
		// The application-wide flag triggers one first-page reload and is then cleared, so the
		// reload happens only once.
		if (application.hasModifiedOrder) {
			loadData(false);
			application.hasModifiedOrder = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK is passed on to this screen's caller, and the screen finishes either way.
		if(resultCode == RESULT_OK){
			setResult(resultCode);
		}
		finish();
	}
}
