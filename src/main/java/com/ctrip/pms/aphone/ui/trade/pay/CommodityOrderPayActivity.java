/*
 * Shows a commodity order's details and a list of payment platforms taken from the launching
 * intent, then opens a payment screen for the chosen platform. onCreate reads the extras first,
 * because the views, the list adapter and the pay button all read mOrder and payPlatList. The
 * order and the commodity are also stored in the PayManager singleton. Leaving always goes through
 * a confirmation dialog, which clears that pay state before the activity finishes.
 */
package com.ctrip.pms.aphone.ui.trade.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.PayManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.trade.pay.alipay.AlipayActivity;
import com.ctrip.pms.aphone.ui.trade.pay.wxpay.WxpayActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.model.Commodity;
import com.ctrip.pms.common.api.model.CommodityOrder;
import com.ctrip.pms.common.utils.AppUtils;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.pms.common.views.AdvanceToast;

import java.io.Serializable;
import java.util.List;

public class CommodityOrderPayActivity extends BaseActivity implements View.OnClickListener {
	public final static String INTENT_COMMODITY_ORDER = "Intent_Commodity_Order";
	public final static String INTENT_COMMODITY = "Intent_Commodity";
	public final static String INTENT_COME_FROM = "Intent_Come_From";

	private View vBackBtn;
	private TextView vOrderNumberTv;
	private TextView vCommodityNameTv;
	private TextView vCommodityCountTv;
	private TextView vOrderPriceTv;
	private TextView vCallTelTv;
	private ListView vListView;
	private Button vPayBtn;

	/**
	 * Platforms shown in the list. When both extras are present, this holds the commodity's sorted
	 * list, because the commodity is read second.
	 */
	List<Commodity.ProductPayPlat> payPlatList;

	private CommodityOrder mOrder;
	private Commodity mCommodity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.commodity_order_pay_activity);

		// Must run before the refresh calls, which read the fields it fills.
		initIntents();
		initViews();
		refreshOrderViews();
		refreshPayViews();
		refreshPayButton();
	}

	private void initIntents() {
		if (getIntent().getExtras() != null) {
			Serializable obj = getIntent().getExtras().getSerializable(INTENT_COMMODITY_ORDER);
			if (obj != null) {
				mOrder = (CommodityOrder) obj;
				payPlatList = mOrder.getSortPlatform();
				PayManager.getInstance().setCurCommodityOrder(mOrder);
			}

			// Overwrites payPlatList set from the order just above, so the commodity's platforms
			// take precedence.
			obj = getIntent().getExtras().getSerializable(INTENT_COMMODITY);
			if (obj != null) {
				mCommodity = (Commodity) obj;
				payPlatList = mCommodity.getSortPlatform();
				PayManager.getInstance().setCurCommodity(mCommodity);
			}
		}
	}

	private void initViews() {
		vBackBtn = findViewById(R.id.vBackBtn);
		vOrderNumberTv = (TextView) findViewById(R.id.vOrderNumberTv);
		vCommodityNameTv = (TextView) findViewById(R.id.vCommodityNameTv);
		vCommodityCountTv = (TextView) findViewById(R.id.vCommodityCountTv);
		vOrderPriceTv = (TextView) findViewById(R.id.vOrderPriceTv);
		vCallTelTv = (TextView) findViewById(R.id.vCallTelTv);
		vPayBtn = (Button) findViewById(R.id.vPayBtn);
		vListView = (ListView) findViewById(R.id.vListView);

		vBackBtn.setOnClickListener(this);
		vPayBtn.setOnClickListener(this);
	}

	private void refreshOrderViews() {
		if (mOrder != null) {
			vOrderNumberTv.setText(mOrder.ProductOrderNumber);
			vCommodityNameTv.setText(mOrder.ProductName);
			// Appending an empty string turns the int into text; setText with a plain int would be
			// taken as a string resource id.
			vCommodityCountTv.setText(mOrder.Quantity + "");
			// The total is prefixed with the yuan sign and formatted by NumberUtils.
			vOrderPriceTv.setText("￥" + NumberUtils.getIntOrFloatString(mOrder.TotalCash));
			vCallTelTv.setText(mOrder.LinkmanPhone);
		}
	}

	private void refreshPayViews() {
		vListView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				// A null list shows as an empty list instead of throwing.
				return payPlatList == null ? 0 : payPlatList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is built on every call and convertView is not reused. A platform
				// that matches neither check gets a row with no name or icon set.
				ChoiceView payItem = new ChoiceView(mContext);
				if (payPlatList.get(position).isAlipay()) {
					payItem.setPayMethodName("支付宝");
					payItem.setPayMethodIcon(R.drawable.alipay_icon);
				} else if (payPlatList.get(position).isWxpay()) {
					payItem.setPayMethodName("微信支付");
					payItem.setPayMethodIcon(R.drawable.wepay_icon);
				}
				return payItem;
			}
		});

		// Pre-checks the first row, so the position that pay() reads starts at 0.
		vListView.setItemChecked(0, true);
	}

	private void refreshPayButton() {
		// With no platforms the button stays disabled, so pay() is only reachable when the list
		// has entries.
		if (payPlatList == null || payPlatList.size() == 0) {
			vPayBtn.setEnabled(false);
		} else {
			vPayBtn.setEnabled(true);
		}
	}

	private void pay() {

		int curChoicePosition = vListView.getCheckedItemPosition();

		// The checked row's platform decides which payment screen is opened; the order travels in
		// the intent under the same key this screen reads.
		if (payPlatList.get(curChoicePosition).isAlipay()) {
			Intent intent = new Intent(mContext, AlipayActivity.class);
			intent.putExtra(INTENT_COMMODITY_ORDER, mOrder);
			startActivity(intent);
		} else if (payPlatList.get(curChoicePosition).isWxpay()) {
			// If WeChat is not installed, a toast asks for another method and returns early, so no
			// screen opens and the PayManager update below is skipped.
			if (!AppUtils.isWeixinAvilible(mContext)) {
				AdvanceToast.show(mContext, "未安装微信,请选择其他支付方式");
				return;
			}

			Intent intent = new Intent(mContext, WxpayActivity.class);
			intent.putExtra(INTENT_COMMODITY_ORDER, mOrder);
			startActivity(intent);
		}

		// Stores the order again after the payment screen is launched.
		PayManager.getInstance().setCurCommodityOrder(mOrder);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vPayBtn:
			pay();
			break;
		case R.id.vBackBtn:
			// The back button uses the same confirmation dialog as the system back key.
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The message warns that the order is kept for 24 hours before cancellation. The continue
		// button has no listener, so it only closes the dialog; confirming leave clears
		// PayManager's state and finishes this activity.
		MyAlertDialog.show(mContext, "订单保留24小时,否则将被取消,\n请尽快完成支付。", "继续支付", null, "确认离开", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayManager.getInstance().payFinished();
				CommodityOrderPayActivity.this.finish();
			}
		});
	}
}
