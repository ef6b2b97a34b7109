/*
 * Shows one air sensor's current readings and a PM2.5 trend chart, and offers share, rename and
 * unbind actions. The parent sets mIndex; when the page becomes visible, a 200 ms delayed task
 * reads the device from AircheckMainFragment.mDeviceDataList and starts GetPM25Loader. On success
 * the loader fills the text views through refreshViews and plots the list through setCharData.
 * mDeviceData and mPm25List are shared by the views, the x-axis formatter, the share intent and
 * the loaders. The edit menu either opens the device setting screen or confirms and runs
 * DelDevLoader, which on success calls the parent's onResume.
 */
package com.ctrip.pms.aphone.ui.smarthotel.aircheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.AirCheckApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.SmartAirDelDeviceResponse;
import com.ctrip.pms.common.api.response.SmartAirGetDeviceDataResponse;
import com.ctrip.pms.common.api.response.SmartAirGetPM25DataResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.Arguments;
import com.ctrip.pms.common.utils.AppUtils;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.DrawableUtils;
import com.ctrip.pms.common.views.AdvanceToast;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AircheckDevFragment extends Fragment implements View.OnClickListener {
    private View vRootView;
    /**
     * Null until set from outside or by the visibility task; refreshViews does nothing while it is
     * null.
     */
    public SmartAirGetDeviceDataResponse.DeviceData mDeviceData;
    /**
     * Entry i is plotted at x = i and is also read by the x-axis formatter to pick that point's
     * label.
     */
    public List<SmartAirGetPM25DataResponse.PM25Data> mPm25List;
    private LinearLayout vDeviceLayout;
    private TextView vDevNameTv;
    private TextView vTemperatureTv;
    private TextView vMoistureTv;
    private TextView vTvocTv;
    private TextView vUpdateTimeTv;
    private TextView vPmTv;
    private TextView vPmLevelTv;
    private TextView vPmLevelNumTv;
    private LinearLayout vLineChartLayout;
    private RelativeLayout vDevicePmLayout;
    private LineChart vLineChart;
    private Button vShareBtn;
    private Button vEditBtn;
    /**
     * Position of this page's device in AircheckMainFragment.mDeviceDataList; it must be in range
     * when the page becomes visible.
     */
    public int mIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        vRootView = inflater.inflate(R.layout.aircheck_dev_fragment, null);
        initViews();
        return vRootView;
    }

    private void initViews() {
        vDeviceLayout = (LinearLayout) vRootView.findViewById(R.id.vDeviceLayout);
        vDevicePmLayout = (RelativeLayout) vRootView.findViewById(R.id.vDevicePmLayout);
        vDevNameTv = (TextView) vRootView.findViewById(R.id.vDevNameTv);
        vTemperatureTv = (TextView) vRootView.findViewById(R.id.vTemperatureTv);
        vMoistureTv = (TextView) vRootView.findViewById(R.id.vMoistureTv);
        vTvocTv = (TextView) vRootView.findViewById(R.id.vTvocTv);
        vUpdateTimeTv = (TextView) vRootView.findViewById(R.id.vUpdateTimeTv);
        vPmTv = (TextView) vRootView.findViewById(R.id.vPmTv);
        vPmLevelTv = (TextView) vRootView.findViewById(R.id.vPmLevelTv);
        vPmLevelNumTv = (TextView) vRootView.findViewById(R.id.vPmLevelNumTv);
        vLineChartLayout = (LinearLayout) vRootView.findViewById(R.id.vLineChartLayout);
        vLineChart = (LineChart) vRootView.findViewById(R.id.vLineChart);
        vShareBtn = (Button) vRootView.findViewById(R.id.vShareBtn);
        vEditBtn = (Button) vRootView.findViewById(R.id.vEditBtn);

        // The chart is configured before any data arrives, and refreshViews shows readings right
        // away if mDeviceData was already set before the view was created.
        initChart();
        refreshViews();

        //设置点击事件
        vShareBtn.setOnClickListener(this);
        vEditBtn.setOnClickListener(this);
    }



    /**
     * Fills the readings from mDeviceData. TVOC is divided by 100 as a float before the level
     * lookup, so a Tvoc of 45 is looked up as 0.45.
     */
    public void refreshViews() {
        if (mDeviceData != null) {
            vDeviceLayout.setVisibility(View.VISIBLE);
            vDevicePmLayout.setVisibility(View.VISIBLE);

            vLineChartLayout.setBackgroundDrawable(
                    DrawableUtils.getGradientDrawable(0, 1,
                            Color.parseColor("#d4edfc"), Color.parseColor("#fafafa"), 0));

            // 设置设备名称
            vDevNameTv.setText(mDeviceData.DeviceName);
            // 设置温度
            vTemperatureTv.setText("温度 " + mDeviceData.Temperature + "℃");
            // 设置湿度
            vMoistureTv.setText("湿度 " + mDeviceData.Moisture + "%");
            //设置TVOC
            vTvocTv.setText("TVOC " + Arguments.AirCheck.getTVOCLevelString((float) mDeviceData.Tvoc / 100));
            // 更新日期
            vUpdateTimeTv.setText("更新于 " + DateUtils.format(mDeviceData.UpdateTime, "yyyy-MM-dd HH:mm"));

            // 设置PM等级值
            int color = Arguments.AirCheck.getColor(mDeviceData.PM25);
            // One color, derived from the PM2.5 value, tints both the number and the level badge
            // background set below.
            vPmLevelNumTv.setText(mDeviceData.PM25 + "");
            vPmLevelNumTv.setTextColor(color);

            // 设置等级描述和背景颜色
            vPmLevelTv.setText(Arguments.AirCheck.getLevelString(mDeviceData.PM25));
            vPmLevelTv.setBackgroundDrawable(
                    DrawableUtils.getGradientDrawable(0, 0, 0, color, 5));
        }

    }

    /**
     * Shrinks the font one pixel at a time on a copy of the paint until the text fits, then
     * applies the final size in pixels. The usable width is maxWidth minus both paddings and a 10
     * px margin; for example 200 - 10 - 10 - 10 = 170. The method returns without changes when
     * that width is zero or less.
     */
    private void adjustTvTextSize(TextView tv, int maxWidth, String text) {
        //计算 textview 可用宽度
        int avaiWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight() - 10;

        if (avaiWidth <= 0) {
            return;
        }

        // A copy is measured so the TextView keeps its own paint unchanged until the final size is
        // chosen.
        TextPaint textPaintClone = new TextPaint(tv.getPaint());
        float trySize = textPaintClone.getTextSize();
        while (textPaintClone.measureText(text) > avaiWidth) {
            trySize -= 1;
            textPaintClone.setTextSize(trySize);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The Handler is bound to the calling thread's looper, so the delayed task runs on
            // that thread. It runs only when the page becomes visible; hiding the page schedules
            // nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The device is read again from the shared list on every visit, so the page
                    // picks up changes made through the parent. The loader started next depends on
                    // this assignment.
                    mDeviceData = AircheckMainFragment.mDeviceDataList.get(mIndex);
                    new GetPM25Loader(getActivity()).execute();
                }
            }, 200);
        }
    }

    /**
     * Maps a PM2.5 value to a face icon: below 35 uses level 1, 35 to 74 uses level 2, and 75 or
     * more uses level 3. For example, 50 gives level 2.
     */
    public int getLevelIcon(int level) {

        if (level < 35) {
            return R.drawable.aircheck_dev_level1_face_icon;
        } else if (level >= 35 && level < 75) {
            return R.drawable.aircheck_dev_level2_face_icon;
        } else {
            return R.drawable.aircheck_dev_level3_face_icon;
        }

    }

    /**
     * Makes the chart display-only: touch, drag, scaling and zoom are all turned off, and the
     * no-data texts are blank so an empty chart shows nothing.
     */
    private void initChart() {
        vLineChart.setDescription("");
        vLineChart.setNoDataTextDescription("");
        vLineChart.setNoDataText("");
        vLineChart.setTouchEnabled(false);

        vLineChart.setDragDecelerationFrictionCoef(0.9f);
        vLineChart.setDragEnabled(false);
        vLineChart.setScaleEnabled(false);
        vLineChart.setDrawGridBackground(false);
        vLineChart.setHighlightPerDragEnabled(false);
        vLineChart.setPinchZoom(false);
        vLineChart.setFocusableInTouchMode(false);
        vLineChart.setLogEnabled(false);


        XAxis xAxis = vLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.parseColor("#666666"));
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // The axis value is an entry index into mPm25List. Only points whose hour is 0, 4, 8, 12,
        // 16 or 20 get a label, and hour 0 is shown as "24:00"; for example, index 3 with hour 8
        // gives "8:00". Other hours, and indices outside the list, get an empty label.
        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                try {
                    if (mPm25List.get((int) value).getHour() == 4) {
                        return "4:00";
                    } else if (mPm25List.get((int) value).getHour() == 8) {
                        return "8:00";
                    } else if (mPm25List.get((int) value).getHour() == 12) {
                        return "12:00";
                    } else if (mPm25List.get((int) value).getHour() == 16) {
                        return "16:00";
                    } else if (mPm25List.get((int) value).getHour() == 20) {
                        return "20:00";
                    } else if (mPm25List.get((int) value).getHour() == 0) {
                        return "24:00";
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis leftYAxis = vLineChart.getAxisLeft();
        leftYAxis.setTextColor(Color.parseColor("#666666"));
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setDrawZeroLine(false);
        // With no bottom space and a minimum of 0, the y-axis always starts exactly at zero.
        leftYAxis.setSpaceBottom(0);
        leftYAxis.setAxisMinValue(0);
        xAxis.setAvoidFirstLastClipping(true);

        // Hides the zero label and shows every other value cut to an integer, so 37.5 is shown as
        // "37".
        leftYAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String s = "";
                switch ((int) value) {
                    case 0:
                        s = "";
                        break;
                    default:
                        s = "" + (int) value;
                        break;
                }
                return s;
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        // Only the left axis is drawn, and it is the one the data set is bound to in setCharData.
        YAxis rightYAxis = vLineChart.getAxisRight();
        rightYAxis.setEnabled(false);
    }


    /**
     * Does nothing while mPm25List is null. Otherwise it builds one entry (i, PM25) per element
     * and draws them as a smooth cubic line without point circles or value labels.
     */
    private void setCharData() {
        if (mPm25List != null) {
            // Asking for one label per point lets the formatter decide, point by point, which
            // hours get text.
            vLineChart.getXAxis().setLabelCount(mPm25List.size());

            ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
            for (int i = 0; i < mPm25List.size(); i++) {
                valsComp1.add(new Entry(i, mPm25List.get(i).PM25));
            }
            LineDataSet setComp1 = new LineDataSet(valsComp1, "");

            setComp1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            setComp1.setAxisDependency(YAxis.AxisDependency.LEFT);
            setComp1.setDrawValues(false);
            setComp1.setColor(Color.parseColor("#91bc1a"));
            setComp1.setDrawCircleHole(false);
            setComp1.setCircleColor(Color.parseColor("#91bc1a"));
            setComp1.setDrawCircles(false);

            Legend legend = vLineChart.getLegend();
            legend.setEnabled(false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(setComp1);

            LineData data = new LineData(dataSets);
            // invalidate forces a redraw with the new data.
            vLineChart.setData(data);
            vLineChart.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vShareBtn:
                // Sharing only proceeds after AppUtils.isWeixinAvilible approves; otherwise a
                // toast asks the user to install WeChat. The intent carries the device, the
                // parent's mWeatherLive and the PM2.5 list. This assumes the parent fragment is an
                // AircheckMainFragment and that the list's runtime type is Serializable, as the
                // cast requires.
                if (AppUtils.isWeixinAvilible(getActivity())) {
                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    intent.putExtra("Intent_Dev_Data", mDeviceData);
                    intent.putExtra("Intent_WeatherLive", ((AircheckMainFragment) getParentFragment()).mWeatherLive);
                    intent.putExtra("Intent_Pm25_List", (Serializable) mPm25List);
                    getActivity().startActivity(intent);
                } else {
                    AdvanceToast.show(getActivity(), "请安装微信后再进行分享!");
                }
                break;
            case R.id.vEditBtn:
                openEditDialog();
                break;
        }
    }


    private void openEditDialog() {
        // The menu has three items: index 0 opens the setting screen, index 1 asks to confirm
        // unbinding, and the third item matches no case and only closes the list.
        new AlertDialog.Builder(getActivity()).setItems(new String[]{"更改设备名称", "解除绑定", "取消"}
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(getActivity(), NewDevSetActivity.class);
                                intent.putExtra("Intent_devid", mDeviceData.SensorId);
                                intent.putExtra("Intent_Page_Type", 1);
                                startActivity(intent);
                                break;
                            case 1:
                                openRemoveBindDialog();
                                break;
                        }
                    }
                }
        ).show();
    }

    private void openRemoveBindDialog() {
        // Only the confirm button starts the removal; the cancel button has no listener.
        MyAlertDialog.show(getActivity(), "解除设备的绑定", "取消", null, "解除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DelDevLoader(getActivity()).execute();
            }
        });
    }

    /**
     * Expects the device id in objects[0] and the new name in objects[1], and keeps the name so it
     * can be shown after a successful call.
     */
    private class ModifyDevNameLoader extends BaseLoader {

        String name = "";

        public ModifyDevNameLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            name = (String) objects[1];
            return AirCheckApi.modifyDeviceName(getActivity(), (String) objects[0], (String) objects[1]);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {

            // As in the other loaders here, a true result from the base onPostExecute is treated
            // as failure, and false means the response can be used.
            if (super.onPostExecute(result)) {
                AdvanceToast.show(getActivity(), "名称修改失败,请稍候重试!");
            } else {
                vDevNameTv.setText(name);
            }

            return true;
        }


    }

    /**
     * Removes the sensor in mDeviceData. The request can pass at the base level and still fail, so
     * IsSuccess is checked before reporting success.
     */
    private class DelDevLoader extends BaseLoader {

        public DelDevLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return AirCheckApi.removeDev(getActivity(), mDeviceData.SensorId);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            if (!super.onPostExecute(result)) {

                if (((SmartAirDelDeviceResponse) result).IsSuccess) {
                    AdvanceToast.show(getActivity(), "解除绑定成功!");
                    ((AircheckMainFragment) getParentFragment()).onResume();
                } else {
                    AdvanceToast.show(getActivity(), "解除绑定失败,请稍候重试!");
                }

            }

            return true;
        }
    }

    /**
     * Fetches PM2.5 history for the current device and, on success, refreshes the readings and
     * then plots the returned list; refreshViews does not read mPm25List, so that order is
     * harmless.
     */
    private class GetPM25Loader extends BaseLoader {

        public GetPM25Loader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return AirCheckApi.getPM25Data(getActivity(), mDeviceData.SensorId);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {

            if (!super.onPostExecute(result)) {
                refreshViews();
                SmartAirGetPM25DataResponse response = (SmartAirGetPM25DataResponse) result;

                mPm25List = response.PM25Data;
                setCharData();

            }

            return true;
        }
    }

}
