/*
 * Shows an order's payment records in a list, under the total amount received. onCreateView
 * inflates the layout, and initViews styles it for one of two modes. In view-page mode the list is
 * compact and read-only. Otherwise rows are larger and tapping one opens the edit activity.
 * refreshViews must run after onCreateView, because it writes to the views. It stores the payment
 * list that both the adapter and the click listener read.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.OrderHanding.edit.OrderHandingEditActivity;
import com.ctrip.pms.common.api.model.OrderPayment;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.pms.common.utils.UnitConverter;

import java.io.Serializable;
import java.util.List;

public class ReceiptsFragment extends OrderHandingBaseFragment {

    private ListView _receiptsListview;
    private TextView _allReceiptMoneyTitleTv;
    private TextView _allReceiptMoneyTv;
    private TextView _receiptMoneyTitleTv;
    private View _titleSplitLine;

    /**
     * Assigned only by refreshViews. The adapter treats null as zero rows, and the click listener
     * sends this list to the edit screen.
     */
    private List<OrderPayment> mOrderPayments;
    public float mPaymentMoney;

    private View _RootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the view that onCreateView
        // returns.
        _RootView = inflater.inflate(R.layout.order_handing_receipts_fragment,container,false);
        initViews(_RootView);
        return _RootView;
    }

    private void initViews(View rootView) {
        _receiptMoneyTitleTv = (TextView)rootView.findViewById(R.id._receiptMoneyTitleTv);
        _allReceiptMoneyTitleTv = (TextView)rootView.findViewById(R.id._allReceiptMoneyTitleTv);
        _allReceiptMoneyTv = (TextView)rootView.findViewById(R.id._allReceiptMoneyTv);
        _receiptsListview = (ListView)rootView.findViewById(R.id.receipts_listview);
        _titleSplitLine = rootView.findViewById(R.id._titleSplitLine);
        // The adapter is a field initializer, so it already exists here. It reads mOrderPayments
        // on demand, so the list stays empty until refreshViews supplies data.
        _receiptsListview.setAdapter(mReceiptsListAdapter);

        // View-page mode gets 16sp text, darker titles, no dividers and no split line. It also
        // registers no click listener, so rows cannot be edited.
        if(mActivity.isViewPageMode())
        {
            _receiptMoneyTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            _allReceiptMoneyTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            _allReceiptMoneyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            _receiptMoneyTitleTv.setTextColor(Color.parseColor("#333333"));
            _allReceiptMoneyTitleTv.setTextColor(Color.parseColor("#333333"));

            _receiptsListview.setDivider(null);
            _titleSplitLine.setVisibility(View.GONE);
        }
        else
        {

            _receiptMoneyTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            _allReceiptMoneyTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            _allReceiptMoneyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            _receiptMoneyTitleTv.setTextColor(Color.parseColor("#999999"));
            _allReceiptMoneyTitleTv.setTextColor(Color.parseColor("#999999"));
            ColorDrawable cd = new ColorDrawable(Color.parseColor("#dddddd"));
            _receiptsListview.setDivider(cd);
            // setDivider resets the divider height to the drawable's intrinsic height, so the 1px
            // height must be set after it.
            _receiptsListview.setDividerHeight(1);
            _titleSplitLine.setVisibility(View.VISIBLE);

            _receiptsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(getActivity(), OrderHandingEditActivity.class);
                    intent.putExtra("extra_op", 1);
                    intent.putExtra("extra_fn", 1);
                    // The cast needs the list's runtime class to be Serializable. The edit screen
                    // receives the whole list plus the tapped index, not just one payment.
                    intent.putExtra("mReceiptsInfos", (Serializable) mOrderPayments);
                    intent.putExtra("FoundationInfos", mActivity.mFoundationInfos);
                    intent.putExtra("edit_index", position);
                    (getActivity()).startActivityForResult(intent, 9);
                    // Logs a statistics event for the row tap.
                    StatService.onEvent(mActivity,getString(R.string.Event_ClickReceiptsItem_Key),getString(R.string.Event_ClickReceiptsItem_Value));

                }
            });
        }
    }

    /**
     * With a null list, the field is still cleared, but the total, the visibility and the adapter
     * are left as they were.
     */
    public void refreshViews(PmsOrderInfo mOrderInfo,List<OrderPayment> orderPayments) {
        mOrderPayments = orderPayments;
        if (mOrderPayments != null) {
            // The total comes from the order info through OrderHandingHelper rather than from
            // summing these rows, and it is shown with two fraction digits.
            float AllPaymtent = OrderHandingHelper.getAllPayment(mOrderInfo);
            _allReceiptMoneyTv.setText("￥" + NumberUtils.setFractionDigits(AllPaymtent, 2));
            mReceiptsListAdapter.notifyDataSetChanged();

            // An empty list hides the ListView entirely rather than showing an empty area.
            if (mOrderPayments.size() == 0) {
                _receiptsListview.setVisibility(View.GONE);
            } else {
                _receiptsListview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * getItem returns null and getItemId returns 0, so callers must use the position to find a
     * row's payment.
     */
    private BaseAdapter mReceiptsListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mOrderPayments == null ? 0 : mOrderPayments.size();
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
            // A fresh row is inflated on every call and convertView is never reused. The null
            // parent means the row's root layout params are not applied.
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_handing_receipts_fragment_list_item, null);
            TextView _dataTv = (TextView) convertView.findViewById(R.id.data_tv);
            TextView _receiptsTypeTv = (TextView) convertView.findViewById(R.id.receipts_type_tv);
            TextView _paymentTypeTv = (TextView) convertView.findViewById(R.id.payment_type);
            TextView _priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            ImageView _arrow = (ImageView) convertView.findViewById(R.id.arrow);

            OrderPayment item = mOrderPayments.get(position);

            _dataTv.setText(DateUtils.format(item.CreateTime, "yyyy-MM-dd"));
            // This text is replaced by the label chosen further down, so the raw AmountType never
            // stays on screen.
            _receiptsTypeTv.setText(item.AmountType);

            // Whole amounts drop their decimals: 200.0 becomes "￥200". Other amounts, such as
            // 199.5, go through setFractionDigits with two digits.
            float flag = Float.valueOf(item.Amount);
            if (flag == (int) flag) {
                _priceTv.setText("￥" + (int) flag);
            } else {
                _priceTv.setText("￥" + NumberUtils.setFractionDigits(Float.valueOf(item.Amount), 2));
            }

            // Local spending payments get a fixed label. Other payments map their AmountType key
            // to a display value from the activity's foundation info.
            if (mOrderPayments.get(position).isLocalSpendingPayment) {
                _receiptsTypeTv.setText("\u5176\u5b83\u6536\u5165");
            } else {
                _receiptsTypeTv.setText(GetFoundationInfoResponse.getValueByKey(mActivity.mFoundationInfos.AmountTypes, mOrderPayments.get(position).AmountType));
            }
            // The payment method name is looked up by PaymentMethodId in the same foundation info.
            _paymentTypeTv.setText(GetFoundationInfoResponse.getValueByKey(mActivity.mFoundationInfos.getPaymentMethods(),mOrderPayments.get(position).PaymentMethodId));

            // Edit mode uses a 50dp minimum row height, 16sp text and a visible arrow. View mode
            // uses 30dp, 14sp and 11sp text, and an INVISIBLE arrow that still keeps its space.
            if(!mActivity.isViewPageMode())
            {
                convertView.setMinimumHeight(UnitConverter.dip2px(mActivity,50));
                _dataTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                _receiptsTypeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                _arrow.setVisibility(View.VISIBLE);
            }
            else
            {
                convertView.setMinimumHeight(UnitConverter.dip2px(mActivity,30));
                _dataTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                _receiptsTypeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
                _arrow.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    };

}
