/*
 * Shows an operating report for the date range kept by ReportBaseActivity: a line chart of one
 * metric picked by four radio tabs, plus a fixed grid of six summary figures. First creation, a
 * tab being checked, pull-to-refresh and a return from the date-range screen all go through
 * loadData. loadData cancels a running DataLoader and starts a new one with the current dates and
 * metric. On completion the loader stores the response in model, rebuilds dateList and valueList
 * and the chart, then refreshes and resizes the grid, whose adapter reads model. operationType
 * remembers the chosen metric so that refreshes and date changes reload the same one.
 */
package com.ctrip.pms.aphone.ui.statistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.common.chart.charts.LineChart;
import com.android.common.chart.data.Entry;
import com.android.common.chart.data.LineData;
import com.android.common.chart.data.LineDataSet;
import com.android.common.chart.interfaces.OnChartValueSelectedListener;
import com.android.common.chart.utils.XLabels;
import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshScrollView;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ReportOperationInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OperationReportActivity extends ReportBaseActivity implements OnChartValueSelectedListener,
        CompoundButton.OnCheckedChangeListener {
    private LineChart lineChart;
    private RadioButton salesIncomeButton;
    private RadioButton nightsDataButton;
    private RadioButton checkinRateButton;
    private RadioButton averageRoomPrice;
    private GridView reportGrid;
    private PullToRefreshScrollView scrollView;
    
    private ReportOperationInfo.OperationType operationType;
    
    private ArrayList<String> dateList;
    private ArrayList<Entry> valueList;

    private DataLoader loader;

    private ReportOperationInfo model;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_operation_activity);
        // initBaseView must run after setContentView, since it looks up views in this layout, and
        // before the first loadData, since its setDateRange call is what fills dateFrom and
        // dateTo.
        initBaseView();
        initViews();
        
        reportGrid.setAdapter(adapter);
        // The grid is disabled so its summary cells serve as display only.
        reportGrid.setEnabled(false);
        
        lineChart.setOnChartValueSelectedListener(this);
        lineChart.setNoDataText("");
        // With touch off, the chart raises no selection events, and both selection callbacks below
        // are empty anyway.
        lineChart.setTouchEnabled(false);
        salesIncomeButton.setOnCheckedChangeListener(this);
        nightsDataButton.setOnCheckedChangeListener(this);
        checkinRateButton.setOnCheckedChangeListener(this);
        averageRoomPrice.setOnCheckedChangeListener(this);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                OperationReportActivity.this.loadData(dateFrom, dateTo, operationType);
            }
        });
        
        // SalesIncome is the starting metric, and operationType is set before the load so that a
        // pull-to-refresh made before any tab change reloads the same metric.
        operationType = ReportOperationInfo.OperationType.SalesIncome;
        loadData(dateFrom, dateTo, operationType);
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_statistics_runreport));
    }
    
    private void initViews() {
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        lineChart = (LineChart) findViewById(R.id.report_line_chart);
        salesIncomeButton = (RadioButton) findViewById(R.id.report_tab_incoming);
        nightsDataButton = (RadioButton) findViewById(R.id.report_tab_nights);
        checkinRateButton = (RadioButton) findViewById(R.id.report_tab_rate);
        averageRoomPrice = (RadioButton) findViewById(R.id.report_tab_average);
        reportGrid = (GridView) findViewById(R.id.report_grid);
    }

    /**
     * Both callbacks are required by OnChartValueSelectedListener and intentionally do nothing.
     */
    @Override
    public void onNothingSelected() {
        
    }

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex) {
        
    }

    /**
     * The adapter always reports six cells and reads model each time a cell is bound, so calling
     * notifyDataSetChanged after model is replaced is enough to show new figures. Positions 0 to 5
     * map to room fee, commission, net income, room nights, average price and check-in rate. Money
     * values get a yuan prefix, the rate gets a percent suffix, and nights show as a plain number,
     * each passed to NumberUtils with 2 fraction digits.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // Cells are inflated without a parent only when there is no view to reuse.
                convertView = getLayoutInflater().inflate(R.layout.report_operation_grid_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.report_item_title);
            TextView count = (TextView) convertView.findViewById(R.id.report_item_count);
            // Until a report with OrderRealStatistic arrives, the title and count are left
            // untouched, so a cell shows its layout text or whatever a reused view last held.
            if (null != model && null != model.OrderRealStatistic) {
                switch (position) {
                case 0:
                    title.setText("实住房费");
                    count.setText("￥" + NumberUtils.setFractionDigits(model.OrderRealStatistic.RealRoomFee, 2));
                    break;
                case 1:
                    title.setText("实际佣金");
                    count.setText("￥" + NumberUtils.setFractionDigits(model.OrderRealStatistic.RealRoomCommission, 2));
                    break;
                case 2:
                    title.setText("净收入");
                    count.setText("￥" + NumberUtils.setFractionDigits(model.OrderRealStatistic.RealEarnings, 2));
                    break;
                case 3:
                    title.setText("实住间夜");
                    count.setText(NumberUtils.setFractionDigits(model.OrderRealStatistic.RealRoomNights, 2) + "");
                    break;
                case 4:
                    title.setText("平均房价");
                    count.setText("￥" + NumberUtils.setFractionDigits(model.OrderRealStatistic.AvgRoomPrice, 2));
                    break;
                case 5:
                    title.setText("入住率");
                    count.setText(NumberUtils.setFractionDigits(model.OrderRealStatistic.CheckInRate, 2) + "%");
                    break;
                }
            }
            return convertView;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public Object getItem(int position) {
            // Cell content comes straight from model, so no item object is needed here.
            return "";
        }
        
        @Override
        public int getCount() {
            return 6;
        }
    };

    /**
     * Fires for both the unchecked and the newly checked tab. Only the checked one, coloured blue,
     * starts a load, while the other is greyed. An id outside the four tabs only changes colour.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            buttonView.setTextColor(0xff666666);
        } else {
            buttonView.setTextColor(0xff099fde);
            switch (buttonView.getId()) {
            case R.id.report_tab_incoming:
                // loadData receives the type as an argument, so updating operationType after the
                // call does not change what is requested.
                loadData(dateFrom, dateTo, ReportOperationInfo.OperationType.SalesIncome);
                operationType = ReportOperationInfo.OperationType.SalesIncome;
                break;
            case R.id.report_tab_nights:
                loadData(dateFrom, dateTo, ReportOperationInfo.OperationType.NightsData);
                operationType = ReportOperationInfo.OperationType.NightsData;
                break;
            case R.id.report_tab_rate:
                loadData(dateFrom, dateTo, ReportOperationInfo.OperationType.CheckInRate);
                operationType = ReportOperationInfo.OperationType.CheckInRate;
                break;
            case R.id.report_tab_average:
                loadData(dateFrom, dateTo, ReportOperationInfo.OperationType.AverageRoomPrice);
                operationType = ReportOperationInfo.OperationType.AverageRoomPrice;
                break;
            }
        }
    }
    
    /**
     * Cancels any running request before starting the new one, so the loader field always refers
     * to the latest request.
     */
    private void loadData(Date dateFrom, Date dateTo, ReportOperationInfo.OperationType type) {
        if (null != loader && loader.isRunning()) {
            loader.cancel();
        }
        loader = new DataLoader(this, type, dateFrom, dateTo);
        loader.execute();
    }
    
    /**
     * Holds the metric and date references given at construction, so later changes to the
     * activity's fields do not alter a request in flight.
     */
    private class DataLoader extends BaseLoader {
        private ReportOperationInfo.OperationType type;
        private Date dateFrom;
        private Date dateTo;
        public DataLoader(Activity activity, ReportOperationInfo.OperationType type, Date dateFrom, Date dateTo) {
            super(activity);
            this.type = type;
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            ReportOperationInfo operationReport = null;
            try {
                operationReport = PmsApi.getOperationReport(activity, dateFrom, dateTo, type);
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
            return operationReport;
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // The refresh indicator is stopped first, whatever the outcome.
            scrollView.onRefreshComplete();
            // The result is treated as a report only when the base handler returns false.
            if (!super.onPostExecute(result)) {
                ReportOperationInfo model = (ReportOperationInfo) result;
                OperationReportActivity.this.model = model;
                // A DataDate in yyyy-MM-dd form is parsed and reformatted to a shorter MM/dd axis
                // label.
                SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatTo = new SimpleDateFormat("MM/dd");
                try {
                    // Fresh lists are built on every load, so old points never mix with new ones.
                    dateList = new ArrayList<String>();
                    valueList = new ArrayList<Entry>();
                    for (int i = 0; i < model.BusinessData.size(); i++) {
                        ReportOperationInfo.BusinessData data = model.BusinessData.get(i);
                        Date temp = formatFrom.parse(data.DataDate);
                        String dateData = formatTo.format(temp);
                        dateList.add(dateData);
                        // DataValue is truncated to an int, so 12.8 plots as 12. Its x index i
                        // pairs it with label i in dateList.
                        Entry entry = new Entry((int)data.DataValue, i);
                        valueList.add(entry);
                    }
                    LineDataSet set = new LineDataSet(valueList, null);
                    set.setLineWidth(3f);
                    set.setCircleSize(5f);
                    LineData line = new LineData(dateList, set);
                    // Zero value digits match the truncated integer values.
                    lineChart.setValueDigits(0);
                    lineChart.setDrawLegend(false);
                    XLabels xLabels = lineChart.getXLabels();
                    xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
                    xLabels.setAdjustXLabels(false);
                    lineChart.setDragScaleEnabled(false);
                    lineChart.setSeparateThousands(false);
                    lineChart.setData(line);
                    lineChart.setDescription("");
                    lineChart.invalidate();
                    
                    adapter.notifyDataSetChanged();
                    
                    // size the grid to fit three rows of items
                    View listItem = adapter.getView(0, null, reportGrid);
                    // Passing 0 for both specs measures the cell as UNSPECIFIED, giving its
                    // natural height. Inside the scroll view the grid gets that height times
                    // three, so a 80-pixel cell gives 240 pixels.
                    listItem.measure(0, 0);
                    int totalHeight = listItem.getMeasuredHeight() * 3;   
                    
                    // This cast requires the grid's parent to be a LinearLayout, and any failure
                    // falls into the catch below.
                    LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) reportGrid.getLayoutParams();  
                    params.height = totalHeight;  
                    reportGrid.setLayoutParams(params);  
                    reportGrid.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
            // True is returned on every path, including errors.
            return true;
        }
        
    }

    /**
     * The super call has already stored a new range and dates when the picker returned OK. The
     * reload runs for any result code, so a cancelled picker reloads the unchanged range.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_DATE_RANGE == requestCode) {
            loadData(dateFrom, dateTo, operationType);
        }
    }
  
}
