/*
 * Shows one third-party order's details and lets the user reject or accept it. The order id comes
 * from the launching intent. A background loader fetches the details, caches them in
 * mOrderResponse and fills the views. Reject needs those cached details and opens a refuse screen
 * for a result. Accept calls the confirm API, then shows a dialog whose buttons close this screen,
 * either straight away or after opening room assignment.
 */
package com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Qunar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.AllotRoomOperate;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.ConfirmThirdPartOrderResponse;
import com.ctrip.pms.common.api.response.GetExtraOrderResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.views.AsyncImageView;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class QunarOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the order id. initIntents reads it from getExtras() without a null
	 * check, so the launching intent must carry extras.
	 */
	public static final String INTENT_PMSORDER_ID = "PMSORDER_ID";

	private TextView vQunarOrderIdTv;
	private AsyncImageView vQunarLogIv;
	private TextView vLinkmanTv;
	private TextView vCheckinManTv;
	private TextView vCheckinDateTv;
	private TextView vBookRoomTv;
	private TextView vRoomPriceTv;
	private TextView vPaymentMethodTv;
	private TextView vArrivalTimeTv;
	private TextView vSpecalNeedTv;
	private Button vRejectBtn, vAcceptBtn;

	/**
	 * Stays null until the detail loader's result is bound; the reject button does nothing while
	 * it is null.
	 */
	private GetExtraOrderResponse mOrderResponse;

	private String mOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.api_order_detail_qunar_activity);
		// Must run before the loader starts, because doInBackground reads mOrderId; initViews must
		// also come first, because bindViewsData writes to those views.
		initIntents();
		initViews();
		new QunarDetailLoader(mContext).execute();

		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_qunar_process));
	}

	private void initViews() {
		vQunarOrderIdTv = ((TextView) findViewById(R.id.vQunarOrderIdTv));
		vQunarLogIv = ((AsyncImageView) findViewById(R.id.vQunarLogIv));
		vLinkmanTv = ((TextView) findViewById(R.id.vLinkmanTv));
		vCheckinManTv = ((TextView) findViewById(R.id.vCheckinManTv));
		vCheckinDateTv = ((TextView) findViewById(R.id.vCheckinDateTv));
		vBookRoomTv = ((TextView) findViewById(R.id.vBookRoomTv));
		vRoomPriceTv = ((TextView) findViewById(R.id.vRoomPriceTv));
		vPaymentMethodTv = ((TextView) findViewById(R.id.vPaymentMethodTv));
		vArrivalTimeTv = ((TextView) findViewById(R.id.vArrivalTimeTv));
		vSpecalNeedTv = ((TextView) findViewById(R.id.vSpecalNeedTv));
		vRejectBtn = ((Button) findViewById(R.id.vRejectBtn));
		vAcceptBtn = ((Button) findViewById(R.id.vAcceptBtn));
		vRejectBtn.setOnClickListener(this);
		vAcceptBtn.setOnClickListener(this);
	}

	private void initIntents() {
		mOrderId = getIntent().getExtras().getString(INTENT_PMSORDER_ID);
	}

	private class QunarDetailLoader extends BaseLoader {
		public QunarDetailLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... objects) {
			return OrderApi.getExtraOrderDetail(mContext, mOrderId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The response is cast and bound only when the base handler returns false; this method
			// itself returns true in every case.
			if (!super.onPostExecute(result)) {
				mOrderResponse = (GetExtraOrderResponse) result;
				bindViewsData(mOrderResponse);
			}
			return true;
		}
	}

	private void bindViewsData(GetExtraOrderResponse response) {
		vQunarOrderIdTv.setText(response.ExtraOrderNO);
		vQunarLogIv.setImageUrl(response.OTALogoAddress);
		// Name and phone are joined with no separator between them.
		vLinkmanTv.setText(response.ContactInfo.ContactName + response.ContactInfo.ContactPhone);
		// Each client name goes on its own line: clients A and B give "A\nB". An empty list leaves
		// the view unchanged.
		for (int i = 0; i < response.Clients.size(); i++) {
			if (!TextUtils.isEmpty(vCheckinManTv.getText())) {
				vCheckinManTv.setText(vCheckinManTv.getText() + "\n" + response.Clients.get(i).ClientName);
			} else {
				vCheckinManTv.setText(response.Clients.get(i).ClientName);
			}
		}

		String arrive = DateUtils.format(response.OrderDateInfo.Arrive, "yyyy-MM-dd");
		String departure = DateUtils.format(response.OrderDateInfo.Departure, "yyyy-MM-dd");
		// Shows both dates as yyyy-MM-dd joined by 至, then a space, the daysBetween result and 晚;
		// a daysBetween of 3 gives "... 3晚".
		vCheckinDateTv.setText(arrive + "至" + departure + " " + DateUtils.daysBetween(response.OrderDateInfo.Arrive, response.OrderDateInfo.Departure) + "晚");

		vBookRoomTv.setText(response.RoomTypeInfo.RoomTypeName);
		// Only the first daily price entry is shown, so DailyPrices needs at least one entry.
		GetExtraOrderResponse.DailyPriceClass dailyPrice = response.DailyPrices.get(0);
		String startDate = DateUtils.format(dailyPrice.StartDate, "yyyy-MM-dd");
		String endDate = DateUtils.format(dailyPrice.EndDate, "yyyy-MM-dd");
		vRoomPriceTv.setText("房价" + startDate + "至" + endDate + " 每晚RMB " + dailyPrice.Price);
		vPaymentMethodTv.setText(response.Payment + ",共计" + response.Amount);
		// The arrival window reuses the formatted arrival date, followed by the earliest and
		// latest arrival times.
		vArrivalTimeTv.setText(arrive + " " + response.OrderDateInfo.EarlyArrivalTime + "-" + response.OrderDateInfo.LatestArrivalTime);
		vSpecalNeedTv.setText(response.Remark);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.vRejectBtn:
				// The refuse screen needs ProcessUser and ExtraOrderNO from the loaded response,
				// so clicks before loading finishes are ignored.
				if (mOrderResponse == null) {
					break;
				}
				Intent intent = new Intent(mContext, QunarOrderRefuseActivity.class);
				intent.putExtra(QunarOrderDetailActivity.INTENT_PMSORDER_ID, mOrderId);
				intent.putExtra("PROCESS_PERSON", mOrderResponse.ProcessUser);
				intent.putExtra("QNR_ORDER_ID", mOrderResponse.ExtraOrderNO);
				// Request code 1 is the one onActivityResult checks before closing this screen.
				startActivityForResult(intent, 1);
				break;
			case R.id.vAcceptBtn:
				// Accepting needs only mOrderId, so it works even before the details have loaded.
				new ConfirmOrderLoader(mContext).execute();
				break;
		}
	}

	private class ConfirmOrderLoader extends BaseLoader {

		public ConfirmOrderLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {

			return OrderApi.confirmOrder(mContext, mOrderId, "Accept");
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				ConfirmThirdPartOrderResponse response = (ConfirmThirdPartOrderResponse) result;
				showAcceptOrderSuccessDialog(response.ScoreChanged);
				// RESULT_OK is set for the caller, but the screen stays open until a dialog button
				// closes it.
				setResult(RESULT_OK);
			}
			return true;
		}
	}

	private void showAcceptOrderSuccessDialog(String score) {
		MyAlertDialog dialog = new MyAlertDialog(mContext);

		String msg = getResources().getString(R.string.order_accept_dialog_title);
		// The message starts as the string resource. When ScoreChanged is non-null and not "0"
		// (case-insensitive), the message is replaced instead. Either way, the room-assignment
		// suffix is appended below.
		if (score != null && !"0".equalsIgnoreCase(score)) {
			msg = "接单成功";
		}
		dialog.setTitle("接单成功");

		msg += "为了您客栈在OTA网站房态准确,避免损失,请立即分房。";

		dialog.setMsg(msg);
		dialog.setLeftButton(getString(R.string.order_assign_later), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog.setRightButton(getString(R.string.order_assign_now), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderHandingActivity.class);
				intent.putExtra("page_mode", OrderHandingActivity.STATE_EDIT);
				intent.putExtra("OrderId", mOrderId);

				// An empty OrderDetail is wrapped in the operate object; the target screen gets
				// the actual order through the OrderId extra.
				OrderDetail orderDetail = new OrderDetail();
				AllotRoomOperate allotRoomOperate = new AllotRoomOperate(orderDetail);
				intent.putExtra("edit_order_operate", allotRoomOperate);
				startActivity(intent);
				finish();
			}
		});
		// Touching outside the dialog doesn't close it. Both buttons call finish().
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The screen closes only when the refuse screen returns result data for request code 1; a
		// return with no data keeps the details visible.
		if(data != null){
			switch (requestCode){
				case 1:
					finish();
					break;
			}
		}
	}
}
