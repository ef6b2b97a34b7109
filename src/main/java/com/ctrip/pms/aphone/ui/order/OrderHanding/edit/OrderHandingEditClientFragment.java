/*
 * Edits one guest record of an order. A caller may set mClientInfo before the view is created so
 * the name, ID number and card-type fields are prefilled. The type field opens a picker fed by the
 * host activity's card-type list, and onActivityResult writes the picked entry back. getClientInfo
 * later copies the three fields into mClientInfo, turning the shown card-type label back into its
 * key.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.GeneralOrderDelView;
import com.ctrip.pms.aphone.ui.order.GeneralOrderInputView;
import com.ctrip.pms.aphone.ui.order.GeneralOrderSelectView;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;

public class OrderHandingEditClientFragment extends OrderHandingEditBaseFragment {

    interface EXTRA {
        String CLIENT_INFO = "client_info";
    }

    /**
     * Public so a caller can assign a record before onCreateView. Null means a new guest; it is
     * then created on the first picker click or getClientInfo call.
     */
    public OrderDetail.OrderClientInfoClass mClientInfo;

    private GeneralOrderInputView _nameView;
    private GeneralOrderSelectView _typeView;
    private GeneralOrderInputView _numView;
    private GeneralOrderDelView _deleteView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_handing_update_customer_fragment, container, false);
        // Must run before initViews, because the prefill and the click handler read
        // mActivity.mFoundationInfos.
        initDatas();
        initViews(rootView);

        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_edit_client));

        return rootView;
    }

    private void initDatas() {
        mActivity = (OrderHandingEditActivity) getActivity();
    }

    private void initViews(View rootView) {
        _nameView = (GeneralOrderInputView) rootView.findViewById(R.id.name_view);
        _typeView = (GeneralOrderSelectView) rootView.findViewById(R.id.type_view);
        _numView = (GeneralOrderInputView) rootView.findViewById(R.id.num_view);
        _deleteView = (GeneralOrderDelView) rootView.findViewById(R.id.delete_view);

        if (mClientInfo != null) {
            _nameView.setText(mClientInfo.ClientName);
            _numView.setText(mClientInfo.ClientIDNO);
            // Without foundation data the card-type label stays empty, since the stored key cannot
            // be mapped to display text.
            if (mActivity.mFoundationInfos != null) {
                _typeView.setText(GetFoundationInfoResponse.getValueByKey(mActivity.mFoundationInfos.CardTypes,
                        mClientInfo.ClientIDNOType));

            }
        }

        _typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity.mFoundationInfos != null) {
                    ArrayList<String> items = (ArrayList<String>) GetFoundationInfoResponse.getValues(
                            mActivity.mFoundationInfos.CardTypes);
                    // Created here so the picker result handler has a record to write the chosen
                    // key into.
                    if (null == mClientInfo) {
                        mClientInfo = new OrderDetail.OrderClientInfoClass();
                    }
                    // The current key is turned into a list position so the picker opens on it.
                    int selectedIndex = GetFoundationInfoResponse.getIndexByKey(mActivity.mFoundationInfos.CardTypes,
                            mClientInfo.ClientIDNOType);
                    gotoPicker(getString(R.string.card_type), items, selectedIndex);
                }

            }
        });

        _deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete confirmation dialog comes from the base fragment and is given this
                // prompt text.
                openDelDialog("确认删除入住人?");

            }
        });
    }

    public OrderDetail.OrderClientInfoClass getClientInfo() {
        if (null == mClientInfo) {
            mClientInfo = new OrderDetail.OrderClientInfoClass();
        }

        // Reads the views set up in initViews, so this needs onCreateView to have run first.
        mClientInfo.ClientName = _nameView.getText();
        // Stores the key that matches the shown label, not the label itself.
        mClientInfo.ClientIDNOType = GetFoundationInfoResponse.getKeyByValue(
                mActivity.mFoundationInfos.CardTypes, _typeView.getText());
        mClientInfo.ClientIDNO = _numView.getText();

        return mClientInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // A missing index falls back to 0, the first card type. The same index yields both the
            // shown label and the stored key, which keeps them in step.
            int selectedIndex = data.getExtras().getInt("selectedIndex", 0);
            String selectValue = GetFoundationInfoResponse.getValueByIndex(mActivity.mFoundationInfos.CardTypes,
                    selectedIndex);
            mClientInfo.ClientIDNOType = GetFoundationInfoResponse.getKeyByIndex(mActivity.mFoundationInfos.CardTypes,
                    selectedIndex);
            _typeView.setText(selectValue);
        }
    }


}
