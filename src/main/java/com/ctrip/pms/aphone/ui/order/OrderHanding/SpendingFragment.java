/*
 * Shows an order's extra spendings next to its room fee and the combined total, in one of two
 * styles chosen by the host activity's isViewPageMode. onCreateView inflates the layout and
 * initViews styles it; in the non-view-page style it also wires row clicks to open
 * OrderHandingEditActivity. refreshViews fills the views from a PmsOrderInfo: it shows the room
 * fee, removes spendings whose id is "0" from the order's own list, shows the total, and binds the
 * remaining entries through SpendingListAdapter. The click handler reads the same mOrderSpendings
 * list, and rows only exist after refreshViews has set an adapter.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.OrderHanding.edit.OrderHandingEditActivity;
import com.ctrip.pms.common.api.model.OrderSpending;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.pms.common.utils.UnitConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpendingFragment extends OrderHandingBaseFragment {
    private View _rootView;
    private TextView _roomPriceTv;
    private TextView _spendingTitleTv;
    private TextView _allSpendingMoneyTitleTv;
    private TextView _allSpendingMoneyTv;
    private ListView _spendingListview;

    /**
     * Holds the order's own OrderSpendings list, not a copy, so trimming it also changes the
     * PmsOrderInfo passed to refreshViews.
     */
    private List<OrderSpending> mOrderSpendings;
    private View _titleSplitLine;
    private View _bottomSplitLine;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _rootView = inflater.inflate(R.layout.order_handing_spending_fragment, container, false);
        initViews(_rootView);
        return _rootView;
    }

    private void initViews(View rootView) {
        _roomPriceTv = (TextView) rootView.findViewById(R.id._roomPriceTv);
        _spendingTitleTv = (TextView) rootView.findViewById(R.id._spendingTitleTv);
        _allSpendingMoneyTitleTv = (TextView) rootView.findViewById(R.id._allSpendingMoneyTitleTv);
        _allSpendingMoneyTv = (TextView) rootView.findViewById(R.id._allSpendingMoneyTv);
        _spendingListview = (ListView) rootView.findViewById(R.id.spending_listview);
        _titleSplitLine = rootView.findViewById(R.id._titleSplitLine);
        _bottomSplitLine = rootView.findViewById(R.id._bottomSplitLine);

        // Non-view-page mode uses grey 14sp titles, a 1px list divider, a visible title split
        // line, a flush-left bottom line and tappable rows. View-page mode below uses dark 16sp
        // titles, no divider, no title line and a 38dp indent, and sets no click handler, so its
        // rows cannot open the editor.
        if (!mActivity.isViewPageMode()) {
            _spendingTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            _allSpendingMoneyTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            _roomPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            _allSpendingMoneyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            _spendingTitleTv.setTextColor(Color.parseColor("#999999"));
            _allSpendingMoneyTitleTv.setTextColor(Color.parseColor("#999999"));

            _spendingListview.setDivider(new ColorDrawable(Color.parseColor("#dddddd")));
            _spendingListview.setDividerHeight(1);

            _titleSplitLine.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _bottomSplitLine.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            _bottomSplitLine.setLayoutParams(lp);

            _spendingListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The whole list and the tapped position go to the editor as "mSpendingInfos"
                    // and "edit_index". The position is a valid index into mOrderSpendings because
                    // trimOrderSpendings removed the same id "0" entries that the adapter skips.
                    // The cast to Serializable requires the list's runtime type to be
                    // serializable.
                    Intent intent = new Intent(getActivity(), OrderHandingEditActivity.class);
                    intent.putExtra("extra_op", 1);
                    intent.putExtra("extra_fn", 5);
                    intent.putExtra("mSpendingInfos", (Serializable) mOrderSpendings);
                    intent.putExtra("FoundationInfos", mActivity.mFoundationInfos);
                    intent.putExtra("edit_index", position);

                    // Started from the activity rather than the fragment, so the result for
                    // request code 7 arrives at the activity's onActivityResult.
                    getActivity().startActivityForResult(intent, 7);

                    StatService.onEvent(mActivity, getString(R.string.Event_ClickSpendingItem_Key), getString(R.string.Event_ClickSpendingItem_Value));

                }
            });
        } else {
            _spendingTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            _allSpendingMoneyTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            _roomPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            _allSpendingMoneyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            _spendingTitleTv.setTextColor(Color.parseColor("#333333"));
            _allSpendingMoneyTitleTv.setTextColor(Color.parseColor("#333333"));

            _spendingListview.setDivider(null);

            _titleSplitLine.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _bottomSplitLine.getLayoutParams();
            lp.setMargins(UnitConverter.dip2px(mActivity, 38), 0, 0, 0);
            _bottomSplitLine.setLayoutParams(lp);
        }
    }

    public void refreshViews(PmsOrderInfo pmsOrderInfo) {


        mOrderSpendings = pmsOrderInfo.OrderSpendings;


        // With a null list nothing is updated, and the views keep whatever they showed before.
        if (mOrderSpendings != null) {

            float roomFee = OrderHandingHelper.getAllRoomfee(pmsOrderInfo);
            // A whole fee drops its fraction, so 128.0 prints "(房费￥128)", while 128.5 stays
            // "(房费￥128.5)".
            if (roomFee > (int) roomFee) {
                _roomPriceTv.setText("(房费￥" + roomFee + ")");
            } else {
                _roomPriceTv.setText("(房费￥" + (int) roomFee + ")");
            }
            // Runs before the adapter is built, so the list the click handler passes on and the
            // adapter's rows hold the same entries in the same order.
            trimOrderSpendings();
            float allSpendingMoney = OrderHandingHelper.getAllSpending(pmsOrderInfo) + roomFee;
            // The total is the spendings plus the room fee, formatted by NumberUtils with two
            // fraction digits. For example, 28.5 in spendings plus a 100 room fee gives 128.5.
            _allSpendingMoneyTv.setText("￥" + NumberUtils.setFractionDigits(allSpendingMoney, 2));

            _spendingListview.setAdapter(new SpendingListAdapter(mOrderSpendings));
            // Hides the list entirely when no spending is left after trimming.
            if (mOrderSpendings.size() == 0) {
                _spendingListview.setVisibility(View.GONE);
            } else {
                _spendingListview.setVisibility(View.VISIBLE);
            }


        }
    }

    // Drops spendings with id "0" from the order's list.
    private void trimOrderSpendings() {
        // After a removal, i is stepped back so the element that shifted into slot i is checked
        // too. Without this, the second of two adjacent id "0" entries would be skipped.
        for (int i = 0; i < mOrderSpendings.size(); i++) {
            OrderSpending orderSpending = mOrderSpendings.get(i);
            if ("0".equals(orderSpending.OrderSpendingId)) {
                mOrderSpendings.remove(i);
                i--;
                // An id "0" entry with an empty SpendingType is given the key of the first enabled
                // spending category from the foundation info.
                if (TextUtils.isEmpty(orderSpending.SpendingType)) {
                    orderSpending.SpendingType = mActivity.mFoundationInfos.getEnableSpendingCategories().get(0).Key;
                }
            }
        }
    }

    /**
     * Builds rows from its own copy of the list, so later changes to the caller's list don't reach
     * it until a new adapter is set.
     */
    private class SpendingListAdapter extends BaseAdapter {
        private List<OrderSpending> mSpendings = new ArrayList<>();

        /**
         * Filters out id "0" entries again with the same step-back loop. After trimOrderSpendings
         * this finds none, but it keeps such entries out of the rows for any list passed in.
         */
        public SpendingListAdapter(List<OrderSpending> spendings) {
            mSpendings.addAll(spendings);
            for (int i = 0; i < mSpendings.size(); i++) {
                if ("0".equals(mSpendings.get(i).OrderSpendingId)) {
                    mSpendings.remove(i);
                    i--;
                }
            }
        }

        @Override
        public int getCount() {
            return mSpendings.size();
        }

        /**
         * getItem returns null and getItemId returns 0; rows are read only through getView and the
         * click position.
         */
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
            // A fresh row is inflated on every call, and the recycled convertView passed in is
            // discarded.
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_handing_spending_fragment_list_item, null);
            TextView dataTv = (TextView) convertView.findViewById(R.id.data_tv);
            TextView typeTv = (TextView) convertView.findViewById(R.id.type_tv);
            TextView _remarkTv = (TextView) convertView.findViewById(R.id._remarkTv);
            TextView priceTv = (TextView) convertView.findViewById(R.id.price_tv);

            ImageView _arrow = (ImageView) convertView.findViewById(R.id.arrow);

            OrderSpending spending = mSpendings.get(position);
            // Formats the date as yyyy-MM-dd via DateUtils. The type label is the display value
            // that the foundation info's SpendingCategories maps SpendingType to.
            dataTv.setText(DateUtils.format(spending.CreateTime, "yyyy-MM-dd"));
            typeTv.setText(GetFoundationInfoResponse.getValueByKey(mActivity.mFoundationInfos.SpendingCategories,
                    spending.SpendingType));
            // A remark that is empty or only whitespace shows nothing; any other remark is wrapped
            // in parentheses, e.g. "late" becomes "(late)".
            if (!TextUtils.isEmpty(spending.Remark) && !"".equals(spending.Remark.trim())) {
                _remarkTv.setText("(" + spending.Remark + ")");
            } else {
                _remarkTv.setText("");
            }
            float spendingAmount = Float.valueOf(spending.Amount);
            // A whole amount prints without a fraction, e.g. 20.0 shows "￥20"; any other amount,
            // such as 20.5, goes through NumberUtils with two fraction digits.
            if (spendingAmount == (int) spendingAmount) {
                priceTv.setText("￥" + (int) spendingAmount);
            } else {
                priceTv.setText("￥" + NumberUtils.setFractionDigits(Float.valueOf(spending.Amount), 2));
            }


            // View-page rows are at least 30dp tall with a 14sp date and an 11sp type. The arrow
            // is made INVISIBLE, not GONE, so it still takes its space. Edit-mode rows are 50dp
            // tall with 16sp text and a visible arrow.
            if (mActivity.isViewPageMode()) {
                convertView.setMinimumHeight(UnitConverter.dip2px(mActivity, 30));
                dataTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

                _arrow.setVisibility(View.INVISIBLE);
            } else {
                convertView.setMinimumHeight(UnitConverter.dip2px(mActivity, 50));
                dataTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                _arrow.setVisibility(View.VISIBLE);
            }


            return convertView;
        }
    }
}
