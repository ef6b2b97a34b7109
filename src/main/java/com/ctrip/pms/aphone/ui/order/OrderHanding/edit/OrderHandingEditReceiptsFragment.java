/*
 * Edits a single payment record of an order: its amount type, payment method and amount, with a
 * delete action. Each time the screen is created, and on each tap of the type or method row, a
 * background loader fetches the foundation dictionaries, drops inactive entries, and redraws the
 * rows. After a tap it also opens a picker over the filtered list. The picked index then maps back
 * to a key in that same list. getPaymentInfo copies the row texts back into mPaymentInfo, so it
 * needs both mPaymentInfo and the loaded dictionaries to be present.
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

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.GeneralOrderDelView;
import com.ctrip.pms.aphone.ui.order.GeneralOrderInputView;
import com.ctrip.pms.aphone.ui.order.GeneralOrderSelectView;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.api.model.OrderPayment;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;
import java.util.Date;

/**
 * 修改收款分页
 */
public class OrderHandingEditReceiptsFragment extends OrderHandingEditBaseFragment implements View.OnClickListener
{

    private GeneralOrderSelectView _typeView;
    private GeneralOrderSelectView _methodView;
    private GeneralOrderInputView _moneyView;
    private GeneralOrderDelView _deleteView;

    /**
     * Set from outside the fragment; refreshViews does nothing while it is null.
     */
    public OrderPayment mPaymentInfo;

    /**
     * Null until the first load finishes, so the type and method rows stay unfilled until then.
     */
    private GetFoundationInfoResponse mFoundationInfo;
    /**
     * Filtered copies of the picker lists: a picker index is only meaningful against these exact
     * lists.
     */
    private ArrayList<DictionaryInfo> usableReceiptsTypes;
    private ArrayList<DictionaryInfo> usableReceiptsMethods;

    /**
     * Request codes passed to gotoPicker and matched again in onActivityResult.
     */
    public static final int REQ_AMOUNT = 1; //收款type
    public static final int REQ_METHOD = 2; //方式

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.order_handing_update_receipts_fragment, container, false);

        // Has no effect on first creation because the dictionaries load afterwards in
        // GetFoundationLoader.
        refreshDates();
        initViews(rootView);

        //读取缓存的基础数据
        new GetFoundationLoader(mActivity).execute(0);
        // Loader argument 0 matches neither row id, so this load fills the rows without opening a
        // picker.
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_edit_payement));
        return rootView;
    }


    private void initViews(View rootView)
    {
        _typeView = (GeneralOrderSelectView) rootView.findViewById(R.id.type_view);
        _methodView = (GeneralOrderSelectView) rootView.findViewById(R.id.method_view);
        _moneyView = (GeneralOrderInputView) rootView.findViewById(R.id.money_view);
        _deleteView = (GeneralOrderDelView) rootView.findViewById(R.id.delete_view);
        // Numeric keyboard with a decimal point, so amounts such as 12.5 can be entered.
        _moneyView.getInputEt().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        refreshViews();

        _typeView.setOnClickListener(this);
        _methodView.setOnClickListener(this);
        _deleteView.setOnClickListener(this);
    }

    /**
     * 收款类型, 方式 重新更新数据
     */
    private void refreshDates()
    {
        if (mFoundationInfo != null)
        {
            // Plain reference assignment, so the removals below change the response's own
            // AmountTypes list.
            usableReceiptsTypes = mFoundationInfo.AmountTypes;

            //收款类型. 筛选出 ActiveStatus 为空或 == T 的
            for (int i = 0; i < usableReceiptsTypes.size(); i++)
            {
                if (usableReceiptsTypes.get(i).ActiveStatus == null || "T".equals(usableReceiptsTypes.get(i).ActiveStatus))
                {

                } else
                {
                    // Removing shifts the next entry into index i; stepping back rechecks that
                    // slot. For [T, F, F, T], i=1 removes, then i=1 again removes the second F,
                    // leaving [T, T].
                    usableReceiptsTypes.remove(i);
                    i--;
                }
            }


            usableReceiptsMethods = mFoundationInfo.getPaymentMethods();

            //收款方式. 筛选出 ActiveStatus == T 的
            for (int i = 0; i < usableReceiptsMethods.size(); i++)
            {
                // Unlike amount types, a null ActiveStatus is dropped here.
                if ("T".equals(usableReceiptsMethods.get(i).ActiveStatus))
                {

                } else
                {
                    usableReceiptsMethods.remove(i);
                    i--;
                }

            }

        }
    }

    /**
     * 刷新view
     */
    private void refreshViews()
    {
        if (mPaymentInfo != null)
        {
            if (!TextUtils.isEmpty(mPaymentInfo.Amount))
            {
                try
                {
                    // Shows the stored amount rounded to two fraction digits by NumberUtils;
                    // unparsable text leaves the field as it was.
                    _moneyView.setText(NumberUtils.setFractionDigits(Float.valueOf(mPaymentInfo.Amount), 2));
                } catch (NumberFormatException e)
                {
                    //非完整数字时保留原输入
                }
            }

            if (mFoundationInfo != null)
            {
                _typeView.setText(GetFoundationInfoResponse.getValueByKey(usableReceiptsTypes, mPaymentInfo.AmountType));
                _methodView.setText(GetFoundationInfoResponse.getValueByKey(usableReceiptsMethods, mPaymentInfo.PaymentMethodId));
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Type and method taps pass their view id to the loader so onPostExecute knows which
        // picker to open.
        switch (v.getId())
        {
            case R.id.type_view:
            case R.id.method_view:
                //读取缓存的基础数据
                new GetFoundationLoader(mActivity).execute(v.getId());
                break;
            case R.id.delete_view:

                openDelDialog("确认删除收款?");

                break;
        }
    }

    public OrderPayment getPaymentInfo()
    {
        // Turns each displayed text back into its key by looking it up in the dictionary lists;
        // stamps CreateTime with the current time.
        mPaymentInfo.PaymentMethodId = GetFoundationInfoResponse.getKeyByValue(mFoundationInfo.getPaymentMethods(), _methodView.getText());
        mPaymentInfo.AmountType = GetFoundationInfoResponse.getKeyByValue(mFoundationInfo.AmountTypes, _typeView.getText());
        mPaymentInfo.Amount = _moneyView.getText();
        mPaymentInfo.CreateTime = new Date();

        return mPaymentInfo;
    }

    /**
     * 基础数据
     */
    private class GetFoundationLoader extends BaseLoader
    {
        /**
         * Row id that triggered the load, or 0 for the load started in onCreateView.
         */
        private int viewId;

        public GetFoundationLoader(Activity activity)
        {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... objects)
        {
            viewId = (int) objects[0];
            return OrderApi.getFoundationInfoMaps(activity);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result)
        {

            // Work is done only when the base class returns false; the method itself always
            // returns true.
            if (!super.onPostExecute(result))
            {

                mFoundationInfo = (GetFoundationInfoResponse) result;
                if (viewId == R.id.type_view || viewId == R.id.method_view)
                {
                    // Saves the typed amount first, because refreshViews rewrites the money field
                    // from mPaymentInfo.Amount and would otherwise restore the old value.
                    mPaymentInfo.Amount = _moneyView.getText();
                }
                refreshDates();
                refreshViews();
                switch (viewId)
                {
                    case R.id.type_view:
                        mPaymentInfo.Amount = _moneyView.getText();
                        ArrayList<String> values = (ArrayList<String>) GetFoundationInfoResponse.getValues(usableReceiptsTypes);
                        // Index of the current key in the filtered list, so the picker opens on
                        // the current choice.
                        int selectedIndex = GetFoundationInfoResponse.getIndexByKey(usableReceiptsTypes, mPaymentInfo.AmountType);
                        gotoPicker(REQ_AMOUNT, getString(R.string.receipts_type), null, (ArrayList<String>) values, null, selectedIndex);
                        break;
                    case R.id.method_view:
                        mPaymentInfo.Amount = _moneyView.getText();
                        ArrayList<String> values2 = (ArrayList<String>) GetFoundationInfoResponse.getValues(usableReceiptsMethods);
                        int selectedIndex2 = GetFoundationInfoResponse.getIndexByKey(usableReceiptsMethods, mPaymentInfo.PaymentMethodId);
                        gotoPicker(REQ_METHOD, getString(R.string.receipts_method), null, (ArrayList<String>) values2, null, selectedIndex2);
                        break;
                }
            }
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // With no result data, for example when the picker is closed without a choice, nothing
        // changes; resultCode is not checked.
        if (data != null)
        {

            Bundle bundle = data.getExtras();
            // Defaults to 0 when the extra is absent, which selects the first filtered entry.
            int selectedIndex = bundle.getInt("selectedIndex", 0);

            switch (requestCode)
            {
                case REQ_METHOD:

                    // Indexes the same filtered list that was shown in the picker.
                    mPaymentInfo.PaymentMethodId = usableReceiptsMethods.get(selectedIndex).Key;
                    refreshViews();
                    break;
                case REQ_AMOUNT:

                    mPaymentInfo.AmountType = usableReceiptsTypes.get(selectedIndex).Key;
                    refreshViews();
                    break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws on return, for example after a picker, using whatever mPaymentInfo now holds.
        refreshViews();
    }
}
