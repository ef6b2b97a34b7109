/*
 * Shows one order, fetched by the id in the launching intent, and lets the user accept, refuse or
 * reassign it. onCreate binds the views and calls loadData, which runs Loader off the UI thread to
 * request the order through PmsApi; its result is stored in orderDetailInfo and rendered by
 * loadDataSuccess. The accept/refuse menu appears only for status "NEW" and the modify button only
 * for "RCV". ConfirmOrderLoader sends the chosen action, sets the application-wide
 * hasModifiedOrder flag and closes the screen. onResume reloads whenever that flag is set.
 */
package com.ctrip.pms.aphone.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.log.OrderOperationLogDetailActivity;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetPmsOrderResponse;
import com.ctrip.pms.common.content.BaseLoader;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the order id; when the extra is absent, onCreate falls back to 0 and
	 * still requests that id.
	 */
	public static final String EXTRA_ORDER_ID = "OrderId";

	private long orderId;
	private View rootView;
	private TextView orderIDTextView;
	private TextView statusTextView;
	private TextView nameTextView;
	private TextView phoneTextView;
	private TextView channelTextView;
	private TextView feeTextView;
	private TextView remarksTextView;
	private LinearLayout roomsLayout;
	private Loader loader;
	/**
	 * Null until Loader's first result arrives; both click paths check it, so taps before loading
	 * finishes do nothing.
	 */
	private PmsOrderInfo orderDetailInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		orderId = getIntent().getLongExtra(EXTRA_ORDER_ID, 0);
		rootView = findViewById(R.id.order_detail_root);
		orderIDTextView = (TextView) findViewById(R.id.order_id);
		statusTextView = (TextView) findViewById(R.id.order_status);
		nameTextView = (TextView) findViewById(R.id.order_name);
		phoneTextView = (TextView) findViewById(R.id.order_phone);
		channelTextView = (TextView) findViewById(R.id.order_channel);
		feeTextView = (TextView) findViewById(R.id.order_fee);
		remarksTextView = (TextView) findViewById(R.id.order_remarks);
		roomsLayout = (LinearLayout) findViewById(R.id.order_detail_rooms);
		findViewById(R.id.order_log).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderDetailInfo != null) {
					Intent intent = new Intent(OrderDetailActivity.this, OrderOperationLogDetailActivity.class);
					intent.putExtra("orderInfo", orderDetailInfo);
					startActivity(intent);
				}
			}
		});
		loadData();
	}

	private boolean isLoading() {
		// A loader counts as busy only while its isRunning reports true; a finished loader lets a
		// new fetch start.
		return loader != null && loader.isRunning();
	}

	private void loadData() {
		// Guards against stacking requests, e.g. when onCreate's load is still running as onResume
		// triggers a second one.
		if (!isLoading()) {
			LogUtils.d("loadData");
			loader = new Loader(this);
			loader.execute(orderId);
		}
	}

	private class Loader extends BaseLoader {
		public Loader(Activity activity) {
			super(activity);
		}

		@Override
		protected boolean onPreExecute() {
			return super.onPreExecute();
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// execute(orderId) autoboxes the long, so params[0] is a Long here.
			long orderId = (Long) params[0];
			return PmsApi.getPmsOrder(OrderDetailActivity.this, orderId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The result is handled only when the base class's onPostExecute returns false; this
			// override returns true in either case.
			if (!super.onPostExecute(result)) {
				GetPmsOrderResponse getOrderDetailResult = (GetPmsOrderResponse) result;
				orderDetailInfo = getOrderDetailResult.PmsOrder;
				loadDataSuccess();
			}
			return true;
		}
	}

	private void loadDataSuccess() {
		rootView.setVisibility(View.VISIBLE);
		// Orders whose OrderSource is "API" in any letter case and that carry a non-empty
		// ExtraOrderNo show that number; e.g. source "api" with ExtraOrderNo "X1" shows X1, while
		// an empty ExtraOrderNo falls back to OrderNumber.
		if ("API".equalsIgnoreCase(orderDetailInfo.OrderSource) && !TextUtils.isEmpty(orderDetailInfo.ExtraOrderNo)) {
			orderIDTextView.setText(orderDetailInfo.ExtraOrderNo);
		} else {
			orderIDTextView.setText(orderDetailInfo.OrderNumber);
		}
		statusTextView.setText(orderDetailInfo.getOrderStatusString());
		if (orderDetailInfo.Contact != null) {
			nameTextView.setText(orderDetailInfo.Contact.Name);
			phoneTextView.setText(orderDetailInfo.Contact.Phone);
		}
		if (orderDetailInfo.Channel != null) {
			channelTextView.setText(orderDetailInfo.Channel.ChannelName);
		}
		// Total is shown with two fraction digits.
		feeTextView.setText(NumberUtils.setFractionDigits(orderDetailInfo.TotalAmount, 2));
		remarksTextView.setText(orderDetailInfo.Remark);
		// Clearing first keeps reloads triggered from onResume from duplicating room rows.
		roomsLayout.removeAllViews();
		if (orderDetailInfo.OrderDetails != null) {
			for (OrderDetail detail : orderDetailInfo.OrderDetails) {
				View view = LayoutInflater.from(this).inflate(R.layout.order_detail_room, null);
				TextView stayDateTextView = (TextView) view.findViewById(R.id.order_stay_date);
				String checkInDate = DateUtils.format(detail.StayInDate, "yyyy-MM-dd");
				String checkOutDate = DateUtils.format(detail.StayOutDate, "yyyy-MM-dd");
				// Shows the two yyyy-MM-dd dates joined by the character 至.
				stayDateTextView.setText(checkInDate + "至" + checkOutDate);
				TextView roomTextView = (TextView) view.findViewById(R.id.order_room);
				// A stay with no Room shows empty text; a missing RoomType leaves the layout's
				// default text.
				roomTextView.setText(detail.Room != null ? detail.Room.Name : "");
				TextView roomType = (TextView) view.findViewById(R.id.order_room_type);
				if (detail.RoomType != null) {
					roomType.setText(detail.RoomType.RoomTypeName);
				}
				roomsLayout.addView(view);
			}
		}
		// Exact, case-sensitive status checks: any status other than "RCV" or "NEW" hides both the
		// modify button and the bottom menu.
		findViewById(R.id.tv_modify).setVisibility("RCV".equals(orderDetailInfo.OrderStatus)?View.VISIBLE:View.GONE);
		findViewById(R.id.layout_bottom_menu).setVisibility("NEW".equals(orderDetailInfo.OrderStatus)?View.VISIBLE:View.GONE);
		// Runs on every load; each call replaces the earlier listener, so taps are not handled
		// twice.
		findViewById(R.id.tv_modify).setOnClickListener(this);
		findViewById(R.id.tv_bottom_menu_refuse_order).setOnClickListener(this);
		findViewById(R.id.tv_bottom_menu_accept_order).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (orderDetailInfo != null) {
			switch (v.getId()) {
				case R.id.tv_modify:
					Intent intent = new Intent(this, OrderAssignActivity.class);
					intent.putExtra("EXTRA_ORDER_INFO", orderDetailInfo);
					startActivity(intent);
					break;
				case R.id.tv_bottom_menu_refuse_order:
					// The action string goes to the server and is compared against "Accept" when
					// the result comes back.
					new ConfirmOrderLoader(this).execute("Refuse");
					break;
				case R.id.tv_bottom_menu_accept_order:
					new ConfirmOrderLoader(this).execute("Accept");
					break;
				default:
					break;
			}
		}
	}

	private class ConfirmOrderLoader extends BaseLoader {
		private String action;

		public ConfirmOrderLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// Stored on the loader so onPostExecute can tell which action finished.
			this.action = (String) params[0];
			return PmsApi.confirmOrder(activity, orderId, action);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				// A failed confirmation leaves the menu and the screen as they were.
				if (result.isSuccess()) {
					findViewById(R.id.layout_bottom_menu).setVisibility(View.GONE);
					if ("Accept".equals(action)) {
						findViewById(R.id.tv_modify).setVisibility(View.VISIBLE);
						// The status is updated locally before the simulated tap, so
						// OrderAssignActivity receives the order as already accepted.
						orderDetailInfo.OrderStatus = "RCV";
						findViewById(R.id.tv_modify).performClick();
					}
					((MyApplication) getApplication()).hasModifiedOrder = true;
					// After a successful refusal the screen just closes; after acceptance it
					// closes behind the assign screen.
					OrderDetailActivity.this.finish();
				}
			}
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already started a load, so this first call is absorbed by the isLoading
		// guard while that load runs.
		if(((MyApplication) getApplication()).hasModifiedOrder) {
			loadData();
		}
	}
}
