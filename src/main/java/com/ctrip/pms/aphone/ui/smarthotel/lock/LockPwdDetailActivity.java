/*
 * Shows one room's smart-lock state, its admin and dynamic passwords, and a paged history of
 * passwords sent for the lock, and links to the screen that sets a new admin password. Intent
 * extras supply the room id, title, status message and foundation info; the status message and
 * foundation info drive the three status indicators, and the room id keys every LockApi call. Two
 * RoomLockPwdLoader runs fetch the passwords by type code. One cached RoomLockLogsLoader pages the
 * log list into mLockLogList, which the adapter renders, using RoomLockLogID as a cursor. onResume
 * repeats every fetch, so returning from the modify screen shows fresh data.
 */
package com.ctrip.pms.aphone.ui.smarthotel.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderListFooter;
import com.ctrip.pms.common.api.LockApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.api.response.GetRoomLockLogsResponse;
import com.ctrip.pms.common.api.response.GetRoomLockPwdResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the update button and its own checked-change listener for
 * both password checkboxes.
 */
public class LockPwdDetailActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * These are the extra keys a launching screen must use; INTENT_ROOMID here is a different
	 * string from the key LockPwdModifyActivity reads, so each screen must get the room id under
	 * its own constant.
	 */
	public static final String INTENT_TITLE = "Intent_Title";
	public static final String INTENT_ROOMID = "Intent_RoomId";
	public static final String INTENT_LOCK_STATUS_MSG = "Intent_Lock_Msg";
	public static final String INTENT_FOUNDATION = "Intent_foundation";
	/**
	 * Read only when the status message is non-empty, to map each status code to one of the three
	 * indicators.
	 */
	private GetFoundationInfoResponse mFoundationInfo;
	private String mTitle;
	private String mRoomId;
	private String mLockStatusMsg;
	private LinearLayout vDynamicPwdLayout;
	private LinearLayout vAdminPwdLayout;
	private TextView vTitleTv;
	private ImageView vBatteryStatusIv;
	private TextView vBatteryStatusTv;
	private ImageView vLockStatusIv;
	private TextView vLockStatusTv;
	private ImageView vLockCommunicationStatusIv;
	private TextView vLockCommunicationStatusTv;
	private CheckBox vDynamicPwdCb;
	private CheckBox vAdminPwdCb;
	private TextView vDynamicPwdTv;
	private TextView vAdminPwdTv;
	private PullToRefreshListView vListView;
	private Button vPwdUpdateBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_pwd_detail_activity);
		// Views must be bound before refreshViews writes to them, and initIntents must fill the
		// fields refreshViews reads, so these three calls keep this order.
		initViews();
		initIntents();
		refreshViews();

		// Admin ("AD") and dynamic ("DY") passwords are fetched by separate loaders that finish
		// independently; each fills only its own text view.
		new RoomLockPwdLoader(mContext).execute("AD");
		new RoomLockPwdLoader(mContext).execute("DY");
		UBTMobileAgent.getInstance().startPageView(
				getString(R.string.Pages_lock_pwd_detail));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate on first display as well as on return from
		// LockPwdModifyActivity, so both passwords are fetched here too; the log list is loaded
		// only here, as a full refresh from the first page.
		new RoomLockPwdLoader(mContext).execute("AD");
		new RoomLockPwdLoader(mContext).execute("DY");
		loadData(false);
	}

	private void initViews() {
		vTitleTv = (TextView) findViewById(R.id.vTitleTv);
		vBatteryStatusIv = (ImageView) findViewById(R.id.vBatteryStatusIv);
		vBatteryStatusTv = (TextView) findViewById(R.id.vBatteryStatusTv);
		vLockStatusIv = (ImageView) findViewById(R.id.vLockStatusIv);
		vLockStatusTv = (TextView) findViewById(R.id.vLockStatusTv);
		vLockCommunicationStatusIv = (ImageView) findViewById(R.id.vLockCommunicationStatusIv);
		vLockCommunicationStatusTv = (TextView) findViewById(R.id.vLockCommunicationStatusTv);
		vDynamicPwdLayout = (LinearLayout) findViewById(R.id.vDynamicLayout);
		vDynamicPwdCb = (CheckBox) findViewById(R.id.vDynamicPwdCb);
		vDynamicPwdTv = (TextView) findViewById(R.id.vDynamicPwdTv);
		vAdminPwdLayout = (LinearLayout) findViewById(R.id.vPwdManagerLayout);
		vAdminPwdCb = (CheckBox) findViewById(R.id.vAdminPwdVisbleCb);
		vAdminPwdTv = (TextView) findViewById(R.id.vManagerPwdTv);
		vListView = (PullToRefreshListView) findViewById(R.id.vListView);
		vPwdUpdateBtn = (Button) findViewById(R.id.vPwdUpdateBtn);

		// adapter is set by a field initialiser, so it already exists when it is attached here
		// during onCreate.
		vListView.setAdapter(adapter);
		ListView listView = vListView.getRefreshableView();
		// A transparent cache color hint and zero fading edge length stop the list from painting a
		// solid color or a fade at its edges while scrolling.
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		addFooter();
		vListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull made while a log request is still running is ended at once, so
						// the list leaves its refreshing state and no second request starts.
						if (isLoading()) {
							vListView.onRefreshComplete();
							return;
						}
						// Pulling the header reloads from the first page; pulling from the end
						// appends the page after RoomLockLogID.
						if (vListView.isHeaderShown()) {
							loadData(false);
						} else {
							loadData(true);
						}
					}
				});

		// The same drawable object is set on both password panels, so any change to it shows on
		// both.
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setColor(Color.WHITE);
		bg.setStroke(1, Color.parseColor("#dddddd"));
		vDynamicPwdLayout.setBackgroundDrawable(bg);
		vAdminPwdLayout.setBackgroundDrawable(bg);

		vAdminPwdCb.setOnCheckedChangeListener(this);
		vDynamicPwdCb.setOnCheckedChangeListener(this);
		vPwdUpdateBtn.setOnClickListener(this);
	}

	private void initIntents() {
		// The activity must be started with an extras bundle, and INTENT_FOUNDATION, when present,
		// must hold a GetFoundationInfoResponse for the cast to succeed.
		mRoomId = getIntent().getExtras().getString(INTENT_ROOMID);
		mLockStatusMsg = getIntent().getExtras().getString(
				INTENT_LOCK_STATUS_MSG);
		mFoundationInfo = (GetFoundationInfoResponse) getIntent().getExtras()
				.getSerializable(INTENT_FOUNDATION);
		mTitle = getIntent().getExtras().getString(INTENT_TITLE);
	}

	private void refreshViews() {
		vTitleTv.setText(mTitle);
		// A null or empty message sets every indicator to its normal image and text.
		if (mLockStatusMsg == null || "".equals(mLockStatusMsg)) {
			// 正常,不为null,说明电量不足,通讯异常或者锁异常
			vBatteryStatusIv.setImageResource(R.drawable.lock_battery_status_normal);
			vBatteryStatusTv.setText("充足");
			vLockStatusIv.setImageResource(R.drawable.lock_status_normal);
			vLockStatusTv.setText("正常");
			vLockCommunicationStatusIv
					.setImageResource(R.drawable.lock_communication_normal);
			vLockCommunicationStatusTv.setText("正常");
		} else {
			// The message is a comma-separated list of codes, and each code marks one indicator as
			// faulty; indicators that no code maps to keep the layout's initial image and text.
			// For example, a message with two codes mapping to 0 and 1 marks battery and lock
			// status and leaves communication untouched.
			String[] msg = mLockStatusMsg.split(",");
			for (int i = 0; i < msg.length; i++) {
				// 此处mLockStatusMsg只要包含一个,就认定为异常
				int index = mFoundationInfo.hasLockAttribute(msg[i]);
				if (index == 0) {
					vBatteryStatusIv
							.setImageResource(R.drawable.lock_battery_status_error);
					vBatteryStatusTv.setText("不足");
				} else if (index == 1) {
					vLockStatusIv.setImageResource(R.drawable.lock_status_error);
					vLockStatusTv.setText("异常");
				} else {
					vLockCommunicationStatusIv
							.setImageResource(R.drawable.lock_communication_error);
					vLockCommunicationStatusTv.setText("异常");
				}
			}
		}
	}

	/**
	 * Fetches one password type for mRoomId; pwdType is kept from the execute argument so
	 * onPostExecute knows which text view to fill.
	 */
	private class RoomLockPwdLoader extends BaseLoader {
		private String pwdType;

		public RoomLockPwdLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			pwdType = (String) params[0];
			return LockApi.getRoomLockPwd(LockPwdDetailActivity.this.mContext, mRoomId,
					(String) params[0]);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			setShowToast(false);
			// A true return from the base handling is treated as a failed fetch: only a retry
			// toast is shown, and the displayed password is left unchanged.
			if (super.onPostExecute(result)) {
				AdvanceToast.show(LockPwdDetailActivity.this.mContext, "获取密码失败,请稍后重试!");
			} else {
				if ("AD".equals(pwdType)) {
					vAdminPwdTv
							.setText(((GetRoomLockPwdResponse) result).AdminPwd);
					// Checking the box fires onCheckedChanged, which masks the password, so a
					// freshly loaded password starts hidden; if the box is already checked, no
					// event fires and the existing mask stays.
					vAdminPwdCb.setChecked(true);
				} else {
					vDynamicPwdTv.setText(((GetRoomLockPwdResponse) result).DynamicPwd);
					vDynamicPwdCb.setChecked(true);
				}
			}
			return true;
		}
	}

	/**
	 * A single log loader is reused for every page request, so isLoading can tell whether a
	 * request is in flight.
	 */
	private RoomLockLogsLoader loader;

	private RoomLockLogsLoader getRoomLockLogsLoader() {
		if (loader == null) {
			loader = new RoomLockLogsLoader(this);
		}
		return loader;
	}

	private boolean isLoading() {
		return loader != null && loader.isRunning();
	}

	/**
	 * Paging cursor holding the id of the last log received, which is sent with the next request;
	 * null asks for the first page.
	 */
	private String RoomLockLogID;

	private void loadData(boolean isLoadMore) {
		if (!isLoadMore) {
			// A refresh clears the cursor before the request starts, so the loader fetches from
			// the start.
			RoomLockLogID = null;
		}
		RoomLockLogsLoader loader = getRoomLockLogsLoader();
		loader.setLoadMore(isLoadMore);
		loader.execute();
	}

	/**
	 * Loads one page of lock logs after RoomLockLogID, merges it into mLockLogList, and sets the
	 * pull mode and footer text by how many rows came back.
	 */
	private class RoomLockLogsLoader extends BaseLoader {
		private boolean isLoadMore = true;

		public RoomLockLogsLoader(Activity activity) {
			super(activity);
		}

		public void setLoadMore(boolean isLoadMore) {
			this.isLoadMore = isLoadMore;
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return LockApi.getRoomLockLogs(LockPwdDetailActivity.this.mContext, mRoomId,
					RoomLockLogID);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The refresh indicator is ended on every outcome, failures included.
			vListView.onRefreshComplete();
			if (!super.onPostExecute(result)) {
				GetRoomLockLogsResponse r = (GetRoomLockLogsResponse) result;
				// An empty page turns off pull-up and shows the no-data footer, but mLockLogList
				// is left as it was, so after a refresh the earlier rows stay on screen.
				if (r.RoomLockLogList == null || r.RoomLockLogList.size() == 0) {
					vListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					footerView.show(false, "无数据");
				} else {
					// Only a refresh replaces the existing rows; a load-more appends to them.
					if (!isLoadMore) {
						mLockLogList.clear();
						vListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					mLockLogList.addAll(r.RoomLockLogList);
					// The cursor moves to the last row of this page for the next load-more.
					RoomLockLogID = r.RoomLockLogList.get(
							r.RoomLockLogList.size() - 1).RoomLockLogID;
					adapter.notifyDataSetChanged();
					footerView.hide();
					// A page with fewer than 5 rows is taken as the last one. For example, 3 rows
					// switch the list to pull-from-start only and show the no-more footer, while 5
					// or more keep both directions so the user can pull up for more.
					if (r.RoomLockLogList.size() < 5) {
						vListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						footerView.show(false, "没有更多了");
					} else {
						footerView.hide();
						vListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
			}
			return true;// 不需要直接toast
		}
	}

	private OrderListFooter footerView;

	/**
	 * The footer is added as a non-selectable list footer and starts hidden; the log loader later
	 * shows it with a status text or hides it.
	 */
	private void addFooter() {
		footerView = (OrderListFooter) LayoutInflater.from(this).inflate(
				R.layout.order_list_footer, null);
		footerView.hide();
		vListView.getRefreshableView().addFooterView(footerView, null, false);
	}

	/**
	 * Caches a row's text views in the row's tag, so recycled rows skip findViewById.
	 */
	private class Holder {
		TextView vPwdTypeTv;
		TextView vPwdTv;
		TextView vPwdSendTimeTv;
		TextView vValidTimeTv;
		TextView vPhoneNumTv;
		TextView vOrderIdTv;
		TextView vSendInfoTv;
	}

	/**
	 * Rows backing the adapter; only RoomLockLogsLoader fills this list.
	 */
	private List<GetRoomLockLogsResponse.RoomLockLog> mLockLogList = new ArrayList<GetRoomLockLogsResponse.RoomLockLog>();
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lock_pwd_detail_list_item, null);
				holder.vPwdTypeTv = (TextView) convertView
						.findViewById(R.id.vPwdTypeTv);
				holder.vPwdTv = (TextView) convertView
						.findViewById(R.id.vPwdTv);
				holder.vPwdSendTimeTv = (TextView) convertView
						.findViewById(R.id.vPwdSendTimeTv);
				holder.vValidTimeTv = (TextView) convertView
						.findViewById(R.id.vValidTimeTv);
				holder.vPhoneNumTv = (TextView) convertView
						.findViewById(R.id.vPhoneNumTv);
				holder.vOrderIdTv = (TextView) convertView
						.findViewById(R.id.vOrderIdTv);
				holder.vSendInfoTv = (TextView) convertView
						.findViewById(R.id.vSendInfoTv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			GetRoomLockLogsResponse.RoomLockLog lockLogInfo = mLockLogList.get(position);
			// Type "NN" is shown as a valid password in green; any other type, null included, is
			// shown as invalid in grey.
			if ("NN".equals(lockLogInfo.LockPasswordType)) {
				holder.vPwdTypeTv.setText("有效密码");
				holder.vPwdTypeTv.setTextColor(Color.parseColor("#01c656"));
			} else {
				holder.vPwdTypeTv.setText("失效密码");
				holder.vPwdTypeTv.setTextColor(Color.parseColor("#cccccc"));
			}
			holder.vPwdTv.setText(lockLogInfo.LockPassword);
			holder.vPwdSendTimeTv.setText("发送 "
					+ DateUtils.format(lockLogInfo.DataChangeCreateTime,
							"yyyy-MM-dd HH:mm:ss"));
			// The second pattern carries the joining character, so the two formatted times read as
			// one from-to range.
			holder.vValidTimeTv.setText(DateUtils.format(
					lockLogInfo.ValidTimeFrom, "yyyy-MM-dd HH:mm")
					+ DateUtils.format(lockLogInfo.ValidTimeTo, "到yyyy-MM-dd HH:mm"));
			holder.vPhoneNumTv.setText(lockLogInfo.MobilePhone);
			// Prefixing an empty string hands setText a String; a bare int OrderNo would be taken
			// as a resource id.
			holder.vOrderIdTv.setText("" + lockLogInfo.OrderNo);
			holder.vSendInfoTv.setText(lockLogInfo.getSendInfo());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Item ids and items are unused; getView reads rows directly from mLockLogList.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return mLockLogList.size();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vPwdUpdateBtn:
			// The modify screen reads the room id under its own key; when it finishes, onResume
			// here fetches both passwords and the log list again.
			Intent intent = new Intent(mContext, LockPwdModifyActivity.class);
			intent.putExtra(LockPwdModifyActivity.INTENT_ROOMID, mRoomId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.vDynamicPwdCb:
			// A checked box masks the password with dots; an unchecked box shows it in plain text.
			if (isChecked) {
				vDynamicPwdTv.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				vDynamicPwdTv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		case R.id.vAdminPwdVisbleCb:
			if (isChecked) {
				vAdminPwdTv.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				vAdminPwdTv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		default:
			break;
		}
	}
}
