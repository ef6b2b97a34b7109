/*
 * Shows one commodity order passed in through the Intent_Commodity_Order extra and lets the user
 * pay or cancel it. onCreate reads the order into mOrder, finds the views, then fills them in
 * refreshOrderViews; onNewIntent swaps in a newer order and refills the same views. Paying hands
 * mOrder to CommodityOrderPayActivity and records a source in the shared PayManager, which
 * onBackPressed later reads to pick a destination and then clears. Cancelling asks for
 * confirmation, sends a Cancel request through CancelOrderLoader, and on success marks mOrder as
 * CAN locally and redraws.
 */
package com.ctrip.pms.aphone.ui.trade.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.PayManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.trade.commodity.CommodityDetailActivity;
import com.ctrip.pms.aphone.ui.trade.pay.CommodityOrderPayActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.ApiConstants;
import com.ctrip.pms.common.api.TradeApi;
import com.ctrip.pms.common.api.model.CommodityOrder;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.PmsBaseInfo;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.NumberUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

public class CommodityOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which callers put a Serializable CommodityOrder; the list screen uses the
     * same key when opening both this activity and the pay activity.
     */
    public static final String INTENT_COMMODITY_ORDER = "Intent_Commodity_Order";

    /**
     * Order being shown; stays null when the launching Intent carries no order, and then
     * refreshOrderViews leaves the layout untouched. CancelOrderLoader changes its status in
     * place.
     */
    private CommodityOrder mOrder;

    private ImageView vCommodityImg;

    private TextView vCommodityNameTv;

    private TextView vCommodityPriceTv;

    private TextView vOrderNumberTv;

    private TextView vCommodityNumTv;

    private TextView vPhoneNumTv;

    private TextView vOrderTimeTv;

    private TextView vPayTimeTv;

    private TextView vOrderStatusTv;

    private TextView vCallTelTv;

    private LinearLayout vTotalPriceLayout;

    private TextView vCommodityTotalPriceTv;

    private Button vCancelOrderBtn;

    private Button vPayBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_order_detail_activity);
        // The order is read and the views are found before refreshOrderViews, because that method
        // writes straight into the view fields.
        initIntents();
        initViews();
        refreshOrderViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a non-null order extra replaces mOrder; any other Intent leaves the current order
        // and views as they are.
        if (intent.getExtras() != null && intent.getExtras().getSerializable(INTENT_COMMODITY_ORDER) != null) {
            mOrder = (CommodityOrder) intent.getExtras().getSerializable(INTENT_COMMODITY_ORDER);
            // 更新Order
            refreshOrderViews();
        }
    }

    private void initIntents() {
        if (getIntent().getExtras() != null) {
            Serializable obj = getIntent().getExtras().getSerializable(INTENT_COMMODITY_ORDER);
            if (obj != null) {
                mOrder = (CommodityOrder) obj;
            }
        }
    }

    private void initViews() {
        vCommodityImg = (ImageView) findViewById(R.id.vCommodityImg);
        vCommodityNameTv = (TextView) findViewById(R.id.vCommodityNameTv);
        vCommodityPriceTv = (TextView) findViewById(R.id.vCommodityPriceTv);
        vOrderNumberTv = (TextView) findViewById(R.id.vOrderNumberTv);
        vCommodityNumTv = (TextView) findViewById(R.id.vCommodityNumTv);
        vPhoneNumTv = (TextView) findViewById(R.id.vPhoneNumTv);
        vOrderTimeTv = (TextView) findViewById(R.id.vOrderTimeTv);
        vPayTimeTv = (TextView) findViewById(R.id.vPayTimeTv);
        vOrderStatusTv = (TextView) findViewById(R.id.vOrderStatusTv);
        vCallTelTv = (TextView) findViewById(R.id.vCallTelTv);
        vTotalPriceLayout = (LinearLayout) findViewById(R.id.vTotalPriceLayout);
        vCommodityTotalPriceTv = (TextView) findViewById(R.id.vCommodityTotalPriceTv);
        vCancelOrderBtn = (Button) findViewById(R.id.vCancelOrderBtn);
        vPayBtn = (Button) findViewById(R.id.vPayBtn);

        // Listener
        vCancelOrderBtn.setOnClickListener(this);
        vPayBtn.setOnClickListener(this);
    }

    /**
     * Copies the fields of mOrder into the views, then lets the status code override the status
     * text and, for finished orders, hide both buttons.
     */
    private void refreshOrderViews() {
        if (mOrder != null) {
            // The image URL is the API host plus the order's ProductId and ImageGuid as query
            // parameters; the shared ImageLoader fetches it into the view.
            String url = ApiConstants.HOST + "/pmsmobileapi/AdvertImage?advertId=" + mOrder.ProductId + "&pictureId=" + mOrder.ImageGuid;
            ImageLoader.getInstance().displayImage(url, vCommodityImg);
            vCommodityNameTv.setText(mOrder.ProductName);
            // Unit price is derived by dividing TotalCash by Quantity, e.g. a total of 90 for 3
            // items gives 30 before formatting.
            vCommodityPriceTv.setText("￥" + NumberUtils.getIntOrFloatString(mOrder.TotalCash / mOrder.Quantity));
            vOrderNumberTv.setText(mOrder.ProductOrderNumber);
            vCommodityNumTv.setText(mOrder.Quantity + "");
            vPhoneNumTv.setText(mOrder.LinkmanPhone);
            vOrderTimeTv.setText(DateUtils.format(mOrder.BuyTime, "yyyy-MM-dd HH:mm:ss"));
            vPayTimeTv.setText(DateUtils.format(mOrder.PayTime, "yyyy-MM-dd HH:mm:ss"));
            vOrderStatusTv.setText(mOrder.ProductOrderStatus);
            vCommodityTotalPriceTv.setText("￥" + NumberUtils.getIntOrFloatString(mOrder.TotalCash));
            // The customer service phone comes from the cached hotel info only when both it and
            // its CustomerServiceInfo are set; otherwise the string resource is shown.
            if (PmsBaseInfo.hotelBaseInfo != null && PmsBaseInfo.hotelBaseInfo.CustomerServiceInfo != null) {
                vCallTelTv.setText(PmsBaseInfo.hotelBaseInfo.CustomerServiceInfo.Phone);
            } else {
                vCallTelTv.setText(getString(R.string.lock_buy_tel));
            }

            // Status codes are compared after toUpperCase, so case does not matter. NEW shows the
            // awaiting-payment text and keeps both buttons; PAY and CAN hide them. Any other code
            // keeps the raw ProductOrderStatus set above.
            if ("NEW".equals(mOrder.ProductOrderStatus.toUpperCase())) {
                vOrderStatusTv.setText("待付款");
            } else if ("PAY".equals(mOrder.ProductOrderStatus.toUpperCase())) {
                vOrderStatusTv.setText("订单已完成");
                vCancelOrderBtn.setVisibility(View.GONE);
                vPayBtn.setVisibility(View.GONE);
            } else if ("CAN".equals(mOrder.ProductOrderStatus.toUpperCase())) {
                vOrderStatusTv.setText("订单已取消");
                vCancelOrderBtn.setVisibility(View.GONE);
                vPayBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vPayBtn:
                // 付款页面
                Intent intent = new Intent(mContext, CommodityOrderPayActivity.class);
                intent.putExtra(INTENT_COMMODITY_ORDER, mOrder);
                startActivity(intent);
                // Records source 2 in the shared PayManager just after starting payment;
                // onBackPressed reads this state through the isFrom queries.
                PayManager.getInstance().setCurFrom(2);
                break;
            case R.id.vCancelOrderBtn:
                // The cancel request runs only after the user taps the positive button; the
                // negative button has no listener.
                MyAlertDialog.show(mContext, "取消订单后不可恢复,是否继续?", "否",null, "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消订单
                        new CancelOrderLoader(mContext).execute(mOrder);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Picks the back target from the source PayManager holds: the commodity detail or order
        // list screen is started as a new activity, and other cases use the default back
        // behaviour. payFinished runs afterwards in every branch.
        if (PayManager.getInstance().isFromCommodity()) {
            startActivity(new Intent(mContext, CommodityDetailActivity.class));
        } else if (PayManager.getInstance().isFromCommodityOrderList()) {
            startActivity(new Intent(mContext, CommodityOrderListActivity.class));
        } else if (PayManager.getInstance().isFromCommodityOrder()) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
        PayManager.getInstance().payFinished();
    }


    /**
     * Sends the order given to execute to the server as a Cancel submission in doInBackground.
     */
    private class CancelOrderLoader extends BaseLoader {
        public CancelOrderLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return TradeApi.submitOrder(mContext, "Cancel", (CommodityOrder) params[0]);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // The local update happens only when the base class's onPostExecute returns false;
            // this method returns true whatever the outcome.
            if (!super.onPostExecute(result)) {
                // 修改
                mOrder.ProductOrderStatus = "CAN";
                refreshOrderViews();
            }
            return true;
        }

    }



}
