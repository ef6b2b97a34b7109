/*
 * Shows a pull-to-refresh list that switches between guest-history records and saved contacts,
 * with dial, message and detail actions on each row. A title dialog flips the isConsumerHistory
 * flag and reloads page 1. In history mode the filter button opens a date-picker popup; in contact
 * mode it starts the add-contact screen. loadData cancels any running loader, works out the last
 * guest id for paging and starts a DataLoader. That loader reads the shared mode, date and filter
 * fields in the background, then replaces or appends valueList. Scroll paging happens only in
 * history mode, after a page returned at least 20 rows.
 */
package com.ctrip.pms.aphone.ui.consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.BasePopupWindow;
import com.ctrip.pms.aphone.ui.order.OrderListFooter;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.SearchContactResponse;
import com.ctrip.pms.common.api.response.SearchGuestHistoryResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.Env;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 历史住客和常用联系入
 * 
 */
public class ConsumerHistoryAndContactsActivity extends BaseActivity implements OnClickListener {

	private PullToRefreshListView searchList;

	private TextView title;
	private TextView searchEdit;
	private ImageButton filter;

	private Dialog titleDialog;

	/**
	 * Backing list for searchAdapter. A page-1 result replaces this reference and later pages
	 * append to it, so the adapter reads the field on every call.
	 */
	private ArrayList<ContactInfo> valueList = new ArrayList<ContactInfo>();

	/**
	 * Mode flag read by the row adapter, the title dialog, the scroll listener and the loader's
	 * background call: true shows guest history, false shows contacts.
	 */
	private boolean isConsumerHistory = true;
	private BaseAdapter searchAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.contact_name);
				holder.telephone = (TextView) convertView.findViewById(R.id.contact_tel);
				holder.vCityNameTv=(TextView)convertView.findViewById(R.id.vCityNameTv);
				holder.dial = convertView.findViewById(R.id.contact_dial_button);
				holder.message = convertView.findViewById(R.id.contact_msg_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ContactInfo info = valueList.get(position);
			holder.name.setText(info.Name);
			// History rows show MobilePhone and contact rows show Phone. The dial listener makes
			// the same choice, so the shown number and the dialled number match.
			if (isConsumerHistory) {
				holder.telephone.setText(info.MobilePhone);
			} else {
				holder.telephone.setText(info.Phone);
			}
			holder.vCityNameTv.setText(info.CityName);
			holder.dial.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String phone;
					if (isConsumerHistory) {
						phone = info.MobilePhone;
					} else {
						phone = info.Phone;
					}
					// Copied into a final local so the confirmation listener can capture it.
					final String s = phone;
					// The call intent is started only from the confirm button of this dialog.
					MyAlertDialog.show(ConsumerHistoryAndContactsActivity.this, getString(R.string.ready_to_dial, phone),
							getString(R.string.cancel), null, getString(R.string.dial_out), new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s));
									startActivity(intent);
								}
							});
				}
			});
			holder.message.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ConsumerHistoryAndContactsActivity.this, ConsumerSendSMSActivity.class);
					intent.putExtra("contact", info);
					startActivity(intent);
				}
			});

			// Tapping the row opens guest detail or contact detail depending on mode. Both use
			// REQUEST_OPEN_CONTACT, so onActivityResult reloads when they return RESULT_OK or
			// -100.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("contact", info);
					if (isConsumerHistory) {
						intent.setClass(ConsumerHistoryAndContactsActivity.this, ConsumerDetailActivity.class);
					} else {
						intent.setClass(ConsumerHistoryAndContactsActivity.this, ContactDetailActivity.class);
					}
					startActivityForResult(intent, REQUEST_OPEN_CONTACT);
				}
			});
			return convertView;
		}

	};

	/**
	 * Holds a row's child views in the convertView tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView name, telephone,vCityNameTv;
		View dial, message;
	}

	/**
	 * Date chosen in the filter popup, null until one is picked. It is sent with each history
	 * query and passed to the search screen.
	 */
	private Date selectedDate;

	/**
	 * Extra history filter string. It starts empty and is reset to empty if a filter result
	 * returns null.
	 */
	private String consumerFilter = "";

	private boolean filterIsList = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumer_history_activity);
		searchList = (PullToRefreshListView) findViewById(R.id.search_result);
		searchList.setAdapter(searchAdapter);
		searchList.dispatchDisplayHint(View.INVISIBLE);
		searchList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull resets to the first page and keeps the current search text.
				page = 1;
				loadData(searchEdit.getText().toString().trim(), page);
			}
		});
		searchList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row, counting the footer, is visible. The
				// loader check keeps repeated onScroll calls from starting duplicate requests
				// while one page is still loading.
				if (isConsumerHistory && isFooterEnabled && (loader == null || !loader.isRunning())) {
					if (view.getLastVisiblePosition() >= view.getCount() - 1) {
						// The pre-increment makes the field already hold the requested page;
						// loadData then stores the same value again.
						loadData(searchEdit.getText().toString().trim(), ++page);
					}
				}
			}
		});
		filter = (ImageButton) findViewById(R.id.filter);
		footerView = (OrderListFooter) LayoutInflater.from(this).inflate(R.layout.order_list_footer, null);
		// The footer is added as non-selectable and shows progress or the no-more text for paged
		// loads.
		searchList.getRefreshableView().addFooterView(footerView, null, false);
		searchEdit = (TextView) findViewById(R.id.search_edit);
		searchEdit.setOnClickListener(this);
		findViewById(R.id.filter).setOnClickListener(this);
		ListView dialogList = new ListView(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialogList.setLayoutParams(params);
		// Two-row adapter for the title dialog: row 0 is guest history and row 1 is contacts. The
		// check mark shows on the row that matches the current mode.
		dialogList.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.popup_selecter_item, null);
				}
				TextView textView = (TextView) convertView.findViewById(R.id.popup_selector_name);
				View checked = convertView.findViewById(R.id.popup_selector_check);
				if (position == 0) {
					textView.setText(getString(R.string.consumer_manage));
				} else {
					textView.setText(getString(R.string.contact_manage));
				}
				if ((isConsumerHistory && position == 0) || (!isConsumerHistory && position == 1)) {
					checked.setVisibility(View.VISIBLE);
				} else {
					checked.setVisibility(View.INVISIBLE);
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		dialogList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switching mode clears the search text and reloads page 1 with no keyword. The
				// filter button shows the filter icon in history mode and the add icon in contact
				// mode.
				searchEdit.setText("");
				if (position == 0) {
					isConsumerHistory = true;
					title.setText(R.string.consumer_manage);
					loadData("", 1);
					filter.setImageDrawable(getResources().getDrawable(R.drawable.order_filter));
				} else {
					title.setText(R.string.contact_manage);
					isConsumerHistory = false;
					loadData("", 1);
					filter.setImageDrawable(getResources().getDrawable(R.drawable.icon_contact_add));
					UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_contact_customer));
				}
				titleDialog.dismiss();
			}
		});
		// Built once here and reused on every title tap.
		titleDialog = new AlertDialog.Builder(this).setView(dialogList).create();
		titleDialog.setCanceledOnTouchOutside(true);

		title = (TextView) findViewById(R.id.title);
		title.setOnClickListener(this);
		searchList.requestFocus();
		closeImeKeyboard();

		// Initial load: history mode, page 1, empty keyword.
		loadData("", 1);

		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_contact_guesthistory));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			titleDialog.show();
			break;
		case R.id.filter:
			// In contact mode the add screen is opened for a result, and its RESULT_OK triggers a
			// reload.
			if (isConsumerHistory) {
				openFilterDialog();
			} else {
				Intent intent = new Intent(ConsumerHistoryAndContactsActivity.this, ContactAddingActivity.class);
				intent.putExtra("title", getString(R.string.add_contact));
				intent.putExtra("new", true);
				startActivityForResult(intent, REQUEST_NEW_CONTACT);
			}
			break;
		case R.id.search_edit:
			// The search screen receives the mode plus the current date and filter, so its query
			// uses the same criteria as this list.
			Intent intent = new Intent(this, ConsumerContactSearchActivity.class);
			intent.putExtra("consumer", isConsumerHistory);
			intent.putExtra("date", selectedDate);
			intent.putExtra("filter", consumerFilter);
			startActivityForResult(intent, REQUEST_OPEN_CONTACT);
			break;
		default:
			break;
		}
	}

	private void openFilterDialog() {

		// Popup the width of the screen, shown at the bottom over searchList, with the title bar
		// hidden so only the date picker and confirm button appear.
		PopupWindow pop = new BasePopupWindow(mContext, Env.ScreenWidth, LayoutParams.WRAP_CONTENT) {

			@Override
			public void configTitleBar(RelativeLayout titerBar) {
				titerBar.setVisibility(View.GONE);
			}

			@Override
			public void configTitleBarLeftView(TextView leftView) {

			}

			@Override
			public void configTitleBarCenterView(TextView centerView) {

			}

			@Override
			public void configTitleBarRightView(TextView rightView) {

			}

			@Override
			public void configContentView(LinearLayout linearLayout) {
				final View rootView = LayoutInflater.from(mContext).inflate(R.layout.date_filter_layout, null);
				final DatePicker vDatePicker = (DatePicker) rootView.findViewById(R.id.vDatePicker);
				Button vConfireBtn = (Button) rootView.findViewById(R.id.vConfireBtn);
				// The picker starts at the previously chosen date if there is one; otherwise it
				// keeps its own default.
				if (selectedDate != null) {
					vDatePicker.init(DateUtils.getYear(selectedDate), DateUtils.getMonth(selectedDate), DateUtils.getDayOfMonth(selectedDate), null);
				}
				vConfireBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts from the current time and overwrites only year, month and day.
						// Confirming stores selectedDate and reloads page 1 with an empty keyword,
						// ignoring any typed search text.
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, vDatePicker.getYear());
						calendar.set(Calendar.MONTH, vDatePicker.getMonth());
						calendar.set(Calendar.DAY_OF_MONTH, vDatePicker.getDayOfMonth());
						selectedDate = calendar.getTime();
						loadData("", 1);
						dismiss();
					}
				});
				linearLayout.addView(rootView);
			}

			@Override
			public boolean configAutoLight() {
				return true;
			}

		}.configPopupAnim(3, 1000);

		pop.showAtLocation(searchList, Gravity.BOTTOM, 0, 0);
	}

	private DataLoader loader;

	private OrderListFooter footerView;
	private boolean isFooterEnabled;
	private int page = 1;

	/**
	 * Background loader for one page. The page and lastGuestId are fixed at construction, while
	 * mode, date and filter are read from the activity's fields when doInBackground runs.
	 */
	private class DataLoader extends BaseLoader {

		private String lastGuestId;

		@Override
		public boolean isShowProgressDialog() {
			// Only the first page shows the progress dialog; later pages rely on the footer
			// instead.
			return page > 1 ? false : super.isShowProgressDialog();
		}

		/**
		 * Shadows the activity's page field, so each loader keeps the page it was created for.
		 */
		private int page;

		public DataLoader(Activity activity, int page, String lastGuestId) {
			super(activity);
			this.page = page;
			this.lastGuestId = lastGuestId;
		}

		@Override
		protected boolean onPreExecute() {
			if (page > 1 && footerView != null) {
				footerView.show();
			}
			return super.onPreExecute();
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// History queries send the date, the filter and lastGuestId along with the page
			// number. Contact queries send only the keyword and the page.
			return isConsumerHistory ? PmsApi.searchConsumerHistory(activity, (String) params[0], page, selectedDate, consumerFilter, lastGuestId)
					: PmsApi.searchContact(activity, (String) params[0], page);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// Paged loads hide the footer spinner; a first-page load ends the pull-to-refresh
			// indicator.
			if (page > 1) {
				if (footerView != null) {
					footerView.hide();
				}
			} else {
				if (searchList != null) {
					searchList.onRefreshComplete();
				}
			}
			// The list is updated only when the base handler returns false; this method returns
			// true in every case.
			if (!super.onPostExecute(result)) {
				int count = 0;
				if (result != null) {

					if (isConsumerHistory) {
						SearchGuestHistoryResponse response = (SearchGuestHistoryResponse) result;
						if (page > 1) {
							valueList.addAll(response.GuestDetailList);
						} else {
							valueList = response.GuestDetailList;
						}
						count = response.GuestDetailList.size();
					} else {
						SearchContactResponse response = (SearchContactResponse) result;
						if (page > 1) {
							valueList.addAll(response.ContactList);
						} else {
							valueList = response.ContactList;
						}
						count = response.ContactList.size();
					}
					searchAdapter.notifyDataSetChanged();

				}
				// A history page of 20 or more rows enables scroll paging; anything else shows the
				// no-more footer. For example, 20 rows lets the next scroll load page 2, while 7
				// rows shows load_no_more and stops paging.
				if (isConsumerHistory && count >= 20) {
					isFooterEnabled = true;
				} else {
					if (footerView != null) {
						footerView.show(false, getString(R.string.load_no_more));
					}
					isFooterEnabled = false;
				}
			}
			return true;
		}

	}

	private void loadData(String keyword, int page) {
		// Cancelling a running loader lets a mode switch or refresh replace a request that is
		// still in progress.
		if (loader != null && loader.isRunning()) {
			loader.cancel();
		}
		// The first page sends "0". Later history pages send the GuestId of the last loaded row;
		// for example, page 2 after 20 rows uses the id at index 19.
		String lastGuestId = "0";
		if (page > 1 && isConsumerHistory && valueList != null && valueList.size() > 0) {
			ContactInfo last = valueList.get(valueList.size() - 1);
			lastGuestId = last.GuestId;
		}
		// Stores the page on the activity so the scroll listener's ++page continues from here.
		this.page = page;
		loader = new DataLoader(this, page, lastGuestId);
		loader.execute(keyword);
	}

	private static final int REQUEST_FILTER = 999;
	private static final int REQUEST_OPEN_CONTACT = 909;
	private static final int REQUEST_NEW_CONTACT = 990;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of -100 from any child reloads page 1 with the current search text. It is
		// checked first, so it takes priority over the other branches.
		if (resultCode == -100) {
			loadData(searchEdit.getText().toString().trim(), 1);
		} else if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK) {
			// Reads back the date, filter and list flag from the result, then reloads the first
			// page with no keyword.
			selectedDate = (Date) data.getSerializableExtra("date");
			consumerFilter = data.getStringExtra("filter");
			filterIsList = data.getBooleanExtra("isList", true);
			if (consumerFilter == null) {
				consumerFilter = "";
			}
			loadData("", 1);
		} else if (resultCode == RESULT_OK) {
			loadData("", 1);
		}
	}

	private void closeImeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for searchEdit's window; onCreate calls this after moving focus to
		// the list.
		imm.hideSoftInputFromInputMethod(searchEdit.getApplicationWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
