/*
 * Lists the user's commodity orders fetched by TradeApi.getProductOrderList and lets each NEW
 * order be paid or cancelled from its row. GetProductListLoader loads the list in onCreate and
 * again on every onResume, replacing mOrderList and notifying the anonymous adapter, which renders
 * each row through a reused ViewHolder. Tapping a row opens CommodityOrderDetailActivity with that
 * order; a row's pay button opens CommodityOrderPayActivity and records a source in PayManager. A
 * confirmed cancel sends a Cancel request and, on success, reloads the whole list instead of
 * editing it locally.
 */
package com.ctrip.pms.aphone.ui.trade.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.PayManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.trade.pay.CommodityOrderPayActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.TradeApi;
import com.ctrip.pms.common.api.model.CommodityOrder;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetProductOrderListResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommodityOrderListActivity extends BaseActivity {

    private ListView vListView;

    /**
     * Backing list for the adapter; it starts empty so getCount is 0 before the first load, and
     * each successful load replaces it wholesale instead of appending.
     */
    private List<CommodityOrder> mOrderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_order_list_activity);
        vListView = (ListView) findViewById(R.id.vListView);
        // The adapter field is set during construction, so it already exists when onCreate
        // attaches it.
        vListView.setAdapter(adapter);
        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CommodityOrderDetailActivity.class);
                // Sends the order at the tapped position under the detail screen's extra key;
                // position indexes mOrderList directly, so the list must match what the adapter
                // last drew.
                intent.putExtra(CommodityOrderDetailActivity.INTENT_COMMODITY_ORDER, (Serializable) mOrderList.get(position));
                startActivity(intent);
            }
        });
        // The list is requested here and again in onResume, which follows onCreate, so each load
        // replaces mOrderList with the latest result.
        new GetProductListLoader(mContext).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading each time the screen resumes shows status changes made on the detail or pay
        // screens.
        new GetProductListLoader(mContext).execute();
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mOrderList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.commodity_order_list_item, null);
                viewHolder.vCommodityNameTv = (TextView) convertView.findViewById(R.id.vCommodityNameTv);
                viewHolder.vCommodityNumTv = (TextView) convertView.findViewById(R.id.vCommodityNumTv);
                viewHolder.vCommodityPriceTv = (TextView) convertView.findViewById(R.id.vCommodityPriceTv);
                viewHolder.vOrderTimeTv = (TextView) convertView.findViewById(R.id.vOrderTimeTv);
                viewHolder.vPayTimeTv = (TextView) convertView.findViewById(R.id.vPayTimeTv);
                viewHolder.vOrderOperateLayout = (LinearLayout) convertView.findViewById(R.id.vOrderOperateLayout);
                viewHolder.vCancelOrderBtn = (Button) convertView.findViewById(R.id.vCancelOrderBtn);
                viewHolder.vPayBtn = (Button) convertView.findViewById(R.id.vPayBtn);
                viewHolder.vOrderStatusTv = (TextView) convertView.findViewById(R.id.vOrderStatusTv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CommodityOrder order = mOrderList.get(position);
            viewHolder.vCommodityNameTv.setText(order.ProductName);
            // Quantity shows as x plus the count, e.g. x2; unlike the detail screen, the price
            // shown is the whole TotalCash, not a unit price.
            viewHolder.vCommodityNumTv.setText("x" + order.Quantity);
            viewHolder.vCommodityPriceTv.setText("￥" + NumberUtils.getIntOrFloatString(order.TotalCash));
            viewHolder.vOrderTimeTv.setText(DateUtils.format(order.BuyTime, "yyyy-MM-dd") + "下单");
            // The pay date is added only when PayTime is set, in the shorter MM-dd form; an unset
            // PayTime clears the text so a recycled row does not keep a previous order's date.
            if (mOrderList.get(position).PayTime != null) {
                viewHolder.vPayTimeTv.setText("," + DateUtils.format(order.PayTime, "MM-dd") + "付款");
            } else {
                viewHolder.vPayTimeTv.setText("");
            }
            // NEW shows the pay and cancel layout and hides the status text; CAN and PAY hide the
            // layout and show grey or green status text. Each of these branches sets both
            // visibilities, because a recycled row may carry the other state.
            if ("NEW".equals(order.ProductOrderStatus.toUpperCase())) {
                viewHolder.vOrderOperateLayout.setVisibility(View.VISIBLE);
                viewHolder.vOrderStatusTv.setVisibility(View.GONE);
            } else if ("CAN".equals(order.ProductOrderStatus.toUpperCase())) {
                viewHolder.vOrderOperateLayout.setVisibility(View.GONE);
                viewHolder.vOrderStatusTv.setTextColor(Color.parseColor("#666666"));
                viewHolder.vOrderStatusTv.setVisibility(View.VISIBLE);
                viewHolder.vOrderStatusTv.setText("订单已取消");
            } else if ("PAY".equals(order.ProductOrderStatus.toUpperCase())) {
                viewHolder.vOrderOperateLayout.setVisibility(View.GONE);
                viewHolder.vOrderStatusTv.setTextColor(Color.parseColor("#01c656"));
                viewHolder.vOrderStatusTv.setVisibility(View.VISIBLE);
                viewHolder.vOrderStatusTv.setText("订单已完成");
            }
            // Listener
            viewHolder.vCancelOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAlertDialog.show(mContext, "取消订单后不可恢复,是否继续?", "否",null, "是",
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 撤销订单
                            new CancelOrderLoader(mContext).execute(mOrderList.get(position));
                        }
                    });
                }
            });

            viewHolder.vPayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 付款页面
                    Intent intent = new Intent(mContext, CommodityOrderPayActivity.class);
                    intent.putExtra(CommodityOrderDetailActivity.INTENT_COMMODITY_ORDER, (Serializable) mOrderList.get(position));
                    startActivity(intent);
                    // Records source 3 in PayManager, unlike the 2 set by the detail screen, so
                    // later code can tell which screen started payment.
                    PayManager.getInstance().setCurFrom(3);
                }
            });
            return convertView;
        }
    };

    /**
     * Holds the row's child views so the adapter can reuse them through the row's tag.
     */
    private class ViewHolder {

        TextView vCommodityNameTv;

        TextView vCommodityPriceTv;

        TextView vCommodityNumTv;

        TextView vOrderTimeTv;

        TextView vPayTimeTv;

        LinearLayout vOrderOperateLayout;

        Button vCancelOrderBtn;

        Button vPayBtn;

        TextView vOrderStatusTv;

    }

    /**
     * Fetches the full order list in doInBackground and hands it to the adapter on the UI side.
     */
    private class GetProductListLoader extends BaseLoader {

        public GetProductListLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return TradeApi.getProductOrderList(mContext);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            if (!super.onPostExecute(result)) {
                // Swaps in the response's ProductOrderList and asks the ListView to redraw; this
                // runs only when the base class's onPostExecute returns false.
                mOrderList = ((GetProductOrderListResponse)result).ProductOrderList;
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    }

    /**
     * Sends the same Cancel submission as the detail screen, but on success it fetches the list
     * again so the cancelled row shows the server's status.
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
            // A follow-up list load starts only when the base class's onPostExecute returns false;
            // true is returned in every case.
            if (!super.onPostExecute(result)) {
                // 修改
                new GetProductListLoader(mContext).execute();
            }
            return true;
        }

    }
}
