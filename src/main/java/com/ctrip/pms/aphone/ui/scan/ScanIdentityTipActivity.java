/*
 * Manual fallback for identity capture: the typed name and ID number are stored in the shared scan
 * manager as a locally scanned client, and the data source is set to scan. The screen then opens
 * check-in or returns RESULT_OK, depending on where the scan flow started.
 */
package com.ctrip.pms.aphone.ui.scan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.CPMSScanManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.views.ClearEditText;
import com.ctrip.pms.common.views.MyToast;

public class ScanIdentityTipActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText vNameEt;
    private ClearEditText vIdNoEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_identity_tip);
        vNameEt = (ClearEditText) findViewById(R.id.vNameEt);
        vIdNoEt = (ClearEditText) findViewById(R.id.vIdNoEt);
        findViewById(R.id.vSubmitBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = vNameEt.getText().toString().trim();
        String idNo = vIdNoEt.getText().toString().trim();
        // Only the ID number is required; an empty name is accepted and stored as an empty string
        // after trimming.
        if (TextUtils.isEmpty(idNo)) {
            MyToast.show(mContext, R.string.scan_identity_idno_empty, Toast.LENGTH_SHORT);
            return;
        }
        OrderDetail.OrderClientInfoClass info = new OrderDetail.OrderClientInfoClass();
        info.ClientName = name;
        info.ClientIDNO = idNo;
        info.isLocalScan = true;
        CPMSScanManager.getInstance().addClientInfo(info);
        CPMSScanManager.getInstance().setDataFrom(CPMSScanManager.DATA_FROM_SCAN);
        // From the home flow the check-in screen is opened, otherwise the caller gets RESULT_OK;
        // finish() runs in both cases, so this screen never stays on the back stack.
        if (CPMSScanManager.getInstance().getScanFrom() == CPMSScanManager.SCAN_FROM_HOME) {
            startActivity(new Intent(mContext, ScanIdentityCheckinActivity.class));
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }
}
