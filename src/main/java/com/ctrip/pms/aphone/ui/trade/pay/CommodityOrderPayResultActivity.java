/*
 * Shows the outcome of paying for a commodity order, using a success flag and the order passed in
 * the launching intent's extras. onCreate reads both extras, inflates the layout, binds the views
 * and then fills them according to the flag. On success, two buttons lead either to the order
 * detail screen or back to a fresh home screen. The back key returns to a screen chosen by
 * PayManager's origin flags, and it also calls PayManager.payFinished, as the home button does.
 */
package com.ctrip.pms.aphone.ui.trade.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.PayManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.home.HomeActivity;
import com.ctrip.pms.aphone.ui.trade.commodity.CommodityDetailActivity;
import com.ctrip.pms.aphone.ui.trade.order.CommodityOrderDetailActivity;
import com.ctrip.pms.aphone.ui.trade.order.CommodityOrderListActivity;
import com.ctrip.pms.common.api.model.Commodity;
import com.ctrip.pms.common.api.model.CommodityOrder;

import java.util.Date;

public class CommodityOrderPayResultActivity extends BaseActivity implements View.OnClickListener {

	public static final String INTENT_COMMODITY_ORDER 	= "Intent_Commodity_Order";
	public static final String INTENT_RESULT			= "Intent_Result";
	private CommodityOrder mOrder;
	
	private ImageView vPayResultImg;
	private TextView vPayResultTv;
	private TextView vPayResultTip;
	private Button vBacktoOrderDetailBtn;
	private Button vBacktoFirstPageBtn;

	private boolean mPayResult = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() is dereferenced directly, so the launching intent must carry extras. A
		// missing result key reads as false, which replaces the field's default of true and shows
		// the failure state.
		mPayResult = getIntent().getExtras().getBoolean(INTENT_RESULT);
		mOrder = (CommodityOrder) getIntent().getExtras().getSerializable(INTENT_COMMODITY_ORDER);
		
		// The layout must be set before initViews, because findViewById only finds views once the
		// layout is inflated.
		setContentView(R.layout.commodity_order_pay_result_activity);

		initViews();
		refreshViews();

	}

	private void initViews() {
		vPayResultImg = (ImageView) findViewById(R.id.vPayResultImg);
		vPayResultTv = (TextView) findViewById(R.id.vPayResultTv);
		vPayResultTip = (TextView) findViewById(R.id.vPayResultTip);
		vBacktoOrderDetailBtn = (Button) findViewById(R.id.vBacktoOrderDetailBtn);
		vBacktoFirstPageBtn = (Button) findViewById(R.id.vBacktoFirstPageBtn);

		vBacktoOrderDetailBtn.setOnClickListener(this);
		vBacktoFirstPageBtn.setOnClickListener(this);

	}

	/**
	 * Only the failure branch sets the tip text; on success the tip keeps whatever the layout
	 * defines. INVISIBLE hides the buttons but keeps their layout space.
	 */
	private void refreshViews() {
		if (mPayResult) {
			vPayResultImg.setImageResource(R.drawable.icon_success);
			vPayResultTv.setText("支付成功");
			vBacktoOrderDetailBtn.setVisibility(View.VISIBLE);
			vBacktoFirstPageBtn.setVisibility(View.VISIBLE);
		} else {
			vPayResultImg.setImageResource(R.drawable.icon_fail);
			vPayResultTv.setText("支付失败");
			vPayResultTip.setText("您可以在\"我的客栈通\"中查看商品订单并在24小时内继续支付。");
			vBacktoOrderDetailBtn.setVisibility(View.INVISIBLE);
			vBacktoFirstPageBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vBacktoOrderDetailBtn:
			
			// The detail screen receives PayManager's current order, not mOrder, marked as paid
			// with the current time. That order must be non-null. When no commodity is held,
			// ProductId and ImageGuid keep their existing values.
			Commodity commodity = PayManager.getInstance().getCurCommodity();
			CommodityOrder order = PayManager.getInstance().getCurCommodityOrder();
			
			order.PayTime = new Date();
			order.ProductOrderStatus = "PAY";
			
			if( commodity != null ){
				order.ProductId  = commodity.ProductInfo.ProductId;
				order.ImageGuid = commodity.getThumbImageId();
			}
			
			Intent intent = new Intent(mContext, CommodityOrderDetailActivity.class);
			intent.putExtra(INTENT_COMMODITY_ORDER, order);
			startActivity(intent);
			break;
		case R.id.vBacktoFirstPageBtn:
			Intent i = new Intent(this, HomeActivity.class);
			// NEW_TASK together with CLEAR_TASK removes every activity in the task, so home
			// becomes the only screen.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);

			PayManager.getInstance().payFinished();

			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Only a purchase that came from a commodity returns to its detail screen; every other
		// origin goes to the order list.
		if( PayManager.getInstance().isFromCommodity() ){
			startActivity(new Intent(mContext, CommodityDetailActivity.class));
		}else if( PayManager.getInstance().isFromCommodityOrder() ){
			startActivity(new Intent(mContext, CommodityOrderListActivity.class));
		}else{
			startActivity(new Intent(mContext, CommodityOrderListActivity.class));
		}
		
		PayManager.getInstance().payFinished();
		finish();
	}
}
