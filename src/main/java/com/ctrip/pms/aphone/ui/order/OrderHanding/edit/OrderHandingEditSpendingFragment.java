/*
 * Lets the user add or edit one spending entry of an order: its type, amount, remark, paid state
 * and, when paid, its payment method. GetFoundationLoader fetches the dictionaries in the
 * background, refreshDates keeps only their active entries, and refreshViews writes mSpendingInfo
 * into the widgets. Tapping the type or method row fetches again and opens a picker, and
 * onActivityResult turns the chosen index into a key on mSpendingInfo and redraws. getSpendingInfo
 * copies the widget contents back into mSpendingInfo and returns it.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.AdvanceRadioGroup;
import com.ctrip.pms.aphone.ui.order.GeneralOrderDelView;
import com.ctrip.pms.aphone.ui.order.GeneralOrderInputView;
import com.ctrip.pms.aphone.ui.order.GeneralOrderSelectView;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.api.model.OrderSpending;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 订单详情 增加/编辑 消费项目 页面
 */

public class OrderHandingEditSpendingFragment extends OrderHandingEditBaseFragment
        implements View.OnClickListener {

    /**
     * Request codes for the pickers; onActivityResult uses them to tell which list the returned
     * index belongs to.
     */
    public static final int REQ_TYPE = 0;
    public static final int REQ_METHOD = 1;
    /**
     * Must be set before the view is created, because refreshViews reads PayStatus on it with no
     * null check.
     */
    public OrderSpending mSpendingInfo;
    private GeneralOrderSelectView _typeView;
    private GeneralOrderSelectView _methodView;
    private GeneralOrderInputView _moneyView;
    private GeneralOrderInputView _remarkView;
    private GeneralOrderDelView _deleteView;
    private AdvanceRadioGroup _receiptsRadiogroup;
    /**
     * Stays null until the first loader call finishes, so type and method text are not filled in
     * before then.
     */
    private GetFoundationInfoResponse mFoundationInfo;
    /**
     * Only entries whose ActiveStatus is "T"; the picker lists and the returned indices both refer
     * to these filtered lists.
     */
    private java.util.ArrayList<DictionaryInfo> usableSpendingCategories;
    private java.util.ArrayList<DictionaryInfo> usablePaymentMethods;
    private RelativeLayout vSpendingType;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.order_handing_update_spending_fragment, container, false);
        refreshDates();
        initViews(view);


        // The argument 0 matches no view id, so this first load only fills the dictionaries and
        // views and opens no picker.
        new GetFoundationLoader(mActivity).execute(0);
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_edit_spend));
        return view;
    }

    /**
     * Filters in place. usableSpendingCategories is the same list object as
     * mFoundationInfo.SpendingCategories, so inactive categories are dropped from the response
     * too, and getSpendingInfo later searches the filtered list.
     */
    private void refreshDates() {
        if (mFoundationInfo != null) {
            usableSpendingCategories = mFoundationInfo.SpendingCategories;
            for (int i = 0; i < usableSpendingCategories.size(); i++) {
                if (!("T".equals(usableSpendingCategories.get(i).ActiveStatus))) {
                    usableSpendingCategories.remove(i);
                    // Steps back after a removal because later items shift down one slot: with
                    // statuses [T, F, T], index 1 is removed and the old index 2 is then checked
                    // at index 1.
                    i--;
                }
            }
            usablePaymentMethods = mFoundationInfo.getPaymentMethods();
            for (int i = 0; i < usablePaymentMethods.size(); i++) {
                if (!("T".equals(usablePaymentMethods.get(i).ActiveStatus))) {
                    usablePaymentMethods.remove(i);
                    i--;
                }
            }
        }
    }

    private void initViews(View view) {
        _typeView = (GeneralOrderSelectView) view.findViewById(R.id.type_view);
        _moneyView = (GeneralOrderInputView) view.findViewById(R.id.money_view);
        _remarkView = (GeneralOrderInputView) view.findViewById(R.id.remark_view);
        _receiptsRadiogroup = (AdvanceRadioGroup) view.findViewById(R.id.receipts_radiogroup);
        _methodView = (GeneralOrderSelectView) view.findViewById(R.id.method_view);
        vSpendingType = (RelativeLayout) view.findViewById(R.id.vSpendingType);
        _deleteView = (GeneralOrderDelView) view.findViewById(R.id.delete_view);

        // Allows digits and a decimal point so the amount can be parsed as a float in
        // refreshViews.
        _moneyView.getInputEt().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        _typeView.setOnClickListener(this);
        _methodView.setOnClickListener(this);
        _deleteView.setOnClickListener(this);
        _receiptsRadiogroup.setOnCheckedChangeListener(new AdvanceRadioGroup.OnCheckedChangeListener() {
            @Override
            public void setNoCheckedStyle(List<RadioButton> mRadios) {
            }

            @Override
            public void setCheckedStyle(RadioButton mRadio) {
            }

            @Override
            public void onCheckedChanged(AdvanceRadioGroup group, int checkedId) {
                // The radio ids are used as positions: 0 means unpaid, stored as "W", and hides
                // the method row; 1 means paid, stored as "T", and shows it.
                switch (checkedId) {
                    case 0:
                        _methodView.setVisibility(View.GONE);
                        mSpendingInfo.PayStatus = "W";
                        break;
                    case 1:
                        _methodView.setVisibility(View.VISIBLE);
                        mSpendingInfo.PayStatus = "T";
                        break;

                }
            }
        });
        refreshViews();
    }

    /**
     * Rewrites every widget from mSpendingInfo, so any text typed but not yet stored there is
     * replaced.
     */
    public void refreshViews() {
        if (mSpendingInfo != null) {
            if (!TextUtils.isEmpty(mSpendingInfo.Amount)) {
                try {
                    // Shows the amount with two decimals, for example "12.5" becomes "12.50"; text
                    // that is not a number is left as it was.
                    _moneyView.setText(NumberUtils.setFractionDigits(Float.valueOf(mSpendingInfo.Amount), 2));
                } catch (NumberFormatException e) {
                    //非完整数字时保留原输入
                }
            }
            _remarkView.setText(mSpendingInfo.Remark);

            if (mFoundationInfo != null) {
                // Turns the stored keys into display names, which needs the active lists from
                // refreshDates.
                _typeView.setText(GetFoundationInfoResponse.getValueByKey(usableSpendingCategories, mSpendingInfo.SpendingType));
                _methodView.setText(GetFoundationInfoResponse.getValueByKey(usablePaymentMethods, mSpendingInfo.PaymentMethodId));
            }
            // The delete row is hidden when the entry already has an OrderSpendingId and shown
            // when it has none.
            if (mSpendingInfo.OrderSpendingId != null) {
                _deleteView.setVisibility(View.GONE);
            } else {
                _deleteView.setVisibility(View.VISIBLE);

            }
        }
        // Any PayStatus other than "T", including null, selects the unpaid radio and hides the
        // method row.
        if ("T".equals(mSpendingInfo.PayStatus)) {
            _receiptsRadiogroup.check(1);
            _methodView.setVisibility(View.VISIBLE);
        } else {
            _receiptsRadiogroup.check(0);
            _methodView.setVisibility(View.GONE);
        }

        // The spending type row is shown only when the host activity is inserting.
        if(mActivity.isInsertState()) {
            vSpendingType.setVisibility(View.VISIBLE);
        } else {
            vSpendingType.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Saves typed amount and remark first, because the loader's onPostExecute calls
        // refreshViews, which would otherwise overwrite them.
        mSpendingInfo.Amount = _moneyView.getText();
        mSpendingInfo.Remark = _remarkView.getText();
        switch (v.getId()) {
            case R.id.type_view:
                new GetFoundationLoader(mActivity).execute(R.id.type_view);
                break;
            case R.id.method_view:
                new GetFoundationLoader(mActivity).execute(R.id.method_view);
                break;
            case R.id.delete_view:
                openDelDialog("确认删除消费?");
                break;
        }
    }

    /**
     * Needs mFoundationInfo to be loaded, because it maps the shown names back to keys through the
     * dictionary lists.
     */
    public OrderSpending getSpendingInfo() {
        mSpendingInfo.SpendingType = GetFoundationInfoResponse.getKeyByValue(mFoundationInfo.SpendingCategories, _typeView.getText());
        mSpendingInfo.PaymentMethodId = GetFoundationInfoResponse.getKeyByValue(mFoundationInfo.getPaymentMethods(), _methodView.getText());
        mSpendingInfo.Amount = _moneyView.getText();
        mSpendingInfo.Remark = _remarkView.getText();
        // Stamped with the current time on every call, not when the entry was first made.
        mSpendingInfo.CreateTime = new Date();
        return mSpendingInfo;
    }

    /**
     * Only requests that return data are handled; a picker closed without data leaves the entry
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {

            // Falls back to index 0, the first active entry, when the picker sets no index.
            int selectedIndex = data.getExtras().getInt("selectedIndex", 0);
            switch (requestCode) {
                case REQ_TYPE:
                    // The index is a position in the filtered list passed to the picker, so it is
                    // looked up in the same list.
                    mSpendingInfo.SpendingType = usableSpendingCategories.get(selectedIndex).Key;
                    break;
                case REQ_METHOD:
                    mSpendingInfo.PaymentMethodId = usablePaymentMethods.get(selectedIndex).Key;
                    break;
            }

            // Redraws so the new key shows up as its name in the row.
            refreshViews();

        }
    }

    /**
     * Redraws on every resume so the views match mSpendingInfo after returning from other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
    }

    /**
     * Fetches the dictionaries on every run, then opens the picker for the row whose view id was
     * passed to execute.
     */
    private class GetFoundationLoader extends BaseLoader {
        /**
         * Set in doInBackground and read in onPostExecute to choose which picker, if any, to open.
         */
        private int viewId;

        public GetFoundationLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            viewId = (int) params[0];

            return OrderApi.getFoundationInfoMaps(activity);
        }

        @Override
        protected boolean onPostExecute(BaseResponse response) {

            // Continues only when the base class returns false for this response; the result is
            // then cast to the dictionary response.
            if (!super.onPostExecute(response)) {
                mFoundationInfo = (GetFoundationInfoResponse) response;
                refreshDates();
                refreshViews();
                // A view id of 0 from the first load matches neither case, so no picker opens.
                switch (viewId) {
                    case R.id.type_view:
                        ArrayList<String> types = new ArrayList<>();
                        int count;
                        for (count = 0; count < usableSpendingCategories.size(); count++) {
                            types.add(usableSpendingCategories.get(count).Value);
                        }
                        // Preselects the current type in the picker by its position in the active
                        // list.
                        final int selectedIndex = GetFoundationInfoResponse.getIndexByKey(usableSpendingCategories, mSpendingInfo.SpendingType);
                        gotoPicker(REQ_TYPE, getString(R.string.spending_type), null, types, null, selectedIndex);
                        break;
                    case R.id.method_view:
                        ArrayList<String> methodStr = new ArrayList<>();
                        int methodC;
                        for (methodC = 0; methodC < usablePaymentMethods.size(); methodC++) {
                            methodStr.add(usablePaymentMethods.get(methodC).Value);
                        }
                        int methodI = GetFoundationInfoResponse.getIndexByKey(usablePaymentMethods, mSpendingInfo.PaymentMethodId);
                        gotoPicker(REQ_METHOD, getString(R.string.spending_type), null, methodStr, null, methodI);
                        break;
                }

            }
            // Returns true whether or not the response was handled.
            return true;
        }


    }
}
