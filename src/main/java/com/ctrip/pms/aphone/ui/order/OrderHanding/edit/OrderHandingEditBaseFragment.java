/*
 * Base for the order-editing fragments hosted by OrderHandingEditActivity, offering picker
 * launches and a delete confirmation. onCreateView stores the host in mActivity, so subclasses
 * must call super.onCreateView before using that field. Pickers start PickerActivity from the
 * fragment itself, so results come back to the fragment's onActivityResult. Confirming the dialog
 * asks the host to remove the fragment registered under this fragment's tag.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.pms.aphone.ui.picker.PickerActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;

import java.util.ArrayList;

public abstract class OrderHandingEditBaseFragment extends Fragment {

    public OrderHandingEditActivity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This cast throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (OrderHandingEditActivity) getActivity();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Single-list picker: the items go under "Array2" and the result returns with fixed request
     * code 1.
     */
    public void gotoPicker(String title, ArrayList<String> items, int selectedIndex) {
        Intent intent = new Intent(getActivity(), PickerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("selectedIndex", selectedIndex);
        intent.putExtra("Array2", items);
        startActivityForResult(intent, 1);
    }

    /**
     * Takes three parallel lists and a caller-chosen request code, so that several pickers in one
     * fragment can be told apart.
     */
    public void gotoPicker(int requestCode, String title, ArrayList<Integer> items1, ArrayList<String> items2, ArrayList<String> items3, int selectedIndex) {
        Intent intent = new Intent(getActivity(), PickerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("selectedIndex", selectedIndex);
        intent.putExtra("Array1", items1);
        intent.putExtra("Array2", items2);
        intent.putExtra("Array3", items3);
        startActivityForResult(intent, requestCode);
    }

    public void openDelDialog(final String msg) {
        // Cancelling ("取消") does nothing, while confirming ("确定") has the host delete this
        // fragment by its tag.
        MyAlertDialog.show(getActivity(), msg, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                },
                "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OrderHandingEditActivity)getActivity()).deleteFragment(getTag());

                    }
                });
    }
}
