/*
 * Base for fragments hosted by OrderHandingActivity: onCreateView caches the host, and two helpers
 * open PickerActivity with a title, selected index and option lists as extras. The single-list
 * picker sends its result to the host activity under request code 1, while the three-list picker
 * sends it back to this fragment under the caller's request code.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.pms.aphone.ui.picker.PickerActivity;

import java.util.ArrayList;

public abstract class OrderHandingBaseFragment extends Fragment{
    /**
     * Set only in onCreateView, so it is null before then and the single-list gotoPicker would
     * fail.
     */
    public OrderHandingActivity mActivity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/* 初始化公共变量 */
        mActivity = (OrderHandingActivity) getActivity();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void gotoPicker(String title, ArrayList<String> Array2, int selectedIndex){
        Intent pickerActivity = new Intent(getActivity(),PickerActivity.class);
        pickerActivity.putExtra("title", title);
        pickerActivity.putExtra("selectedIndex", selectedIndex);
        pickerActivity.putExtra("Array2", Array2);
        // Started on the activity, so the activity's onActivityResult receives request code 1, not
        // this fragment.
        mActivity.startActivityForResult(pickerActivity, 1);
    }
    public void gotoPicker(int requestCode,String title, ArrayList<String> Array1,ArrayList<String> Array2,ArrayList<String> Array3,int selectedIndex){
        Intent pickerActivity = new Intent(getActivity(), PickerActivity.class);
        pickerActivity.putExtra("title", title);
        pickerActivity.putExtra("selectedIndex", selectedIndex);
        pickerActivity.putExtra("Array1", Array1);
        pickerActivity.putExtra("Array2", Array2);
        pickerActivity.putExtra("Array3", Array3);
        startActivityForResult(pickerActivity, requestCode);
    }



}
