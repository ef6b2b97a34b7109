/*
 * Shows an order's remark in an editable text field and hands the edited text back through
 * getRemarkInfo. The caller sets mRemark before the view is created so that initViews can fill the
 * field with it.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ctrip.pms.aphone.R;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class OrderHandingEditRemarkFragment extends OrderHandingEditBaseFragment
{

    private EditText _remarkView;

    /**
     * Read only once, when the view is built; setting it later does not change the text field.
     */
    public String mRemark;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.order_handing_update_remark_fragment, container, false);

        initViews(rootView);
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_edit_remark));
        return rootView;
    }

    private void initViews(View rootView)
    {
        _remarkView = (EditText) rootView.findViewById(R.id.remark_view);

        refreshViews(mRemark);
    }

    private void refreshViews(String str)
    {
        _remarkView.setText(str);
    }

    /**
     * Returns the field's current text. It needs onCreateView to have run first, because
     * _remarkView is only assigned in initViews.
     */
    public String getRemarkInfo()
    {
        return _remarkView.getText().toString();
    }
}
