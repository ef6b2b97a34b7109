/*
 * A screen for checking in guests after identity cards are scanned. It lists today's orders in a
 * two-way pull-to-refresh list, twenty per page, fetched by GetOrderListLoader and paged by the id
 * of the last order shown. Tapping an order opens OrderHandingActivity in edit mode, and the
 * check-in button opens it to add a new stay for today. Leaving for home first uploads any scanned
 * guest data through SaveClientsLoader and only then finishes the screen.
 */
package com.ctrip.pms.aphone.ui.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.CPMSScanManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.home.HomeActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.OperateHelper;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.NewCheckInOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.AbsOrderOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.CheckinOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.ModifyOrderOperate;
import com.ctrip.pms.aphone.ui.order.OrderListAdapter;
import com.ctrip.pms.aphone.ui.order.OrderListFooter;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.model.OrderInfo;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomStatus;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetOrdersResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;
import java.util.Date;

public class ScanIdentityCheckinActivity extends BaseActivity implements View.OnClickListener {

    private GetOrderListLoader mGetOrderListLoader;
    private ImageView mBtnHome;
    private Button mBtnCheckin;
    private PullToRefreshListView mRefreshListView;
    private OrderListAdapter mAdapter;
    private ArrayList<OrderInfo> mOrderInfoList;
    private OrderListFooter footerView;
    /**
     * Paging cursor sent to the order query: "0" starts from the first page, and after each
     * non-empty reply it holds the OrderId of the last listed order. It must stay a decimal number
     * because the loader parses it with Long.parseLong.
     */
    private String mOrderId="0";
    private SaveClientsLoader mSaveClientsLoader;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.scan_identity_checkin);

        // Must run before initViews, which hands mAdapter to the list; in the other order the list
        // would get a null adapter.
        initDatas();

        initViews();

        mGetOrderListLoader=new GetOrderListLoader(this);
        // The first load leaves isLoadMore at its default of true, so the first page is appended
        // to the still-empty list and the cursor stays "0".
        mGetOrderListLoader.execute();


        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_idcard_checkin));

    }

    private void initDatas(){
        mOrderInfoList=new ArrayList<OrderInfo>();
        mAdapter=new OrderListAdapter(this, mOrderInfoList);
    }

    private void initViews(){
        mBtnHome=(ImageView)findViewById(R.id.btn_home);
        mBtnCheckin=(Button)findViewById(R.id.btn_checkin);
        mRefreshListView=(PullToRefreshListView)findViewById(R.id.listView);

        // BOTH allows pulling from the top to reload and from the bottom to fetch the next page;
        // onPostExecute narrows this to PULL_FROM_START once no more pages remain.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView = mRefreshListView.getRefreshableView();
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);
        // The footer is added before setAdapter below, as older ListView versions require.
        addFooter();

        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a load is running the gesture is ended at once, so a second request does
                // not overlap the first; a header pull reloads from the start, and any other pull
                // fetches the next page.
                if (isLoading())
                    mRefreshListView.onRefreshComplete();
                else if (mRefreshListView.isHeaderShown())
                    loadData(false);
                else
                    loadData(true);
            }
        });

        mRefreshListView.setAdapter(mAdapter);

        mBtnHome.setOnClickListener(this);
        mBtnCheckin.setOnClickListener(this);

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 OrderInfo orderInfo = (OrderInfo) parent.getItemAtPosition(position);
					Intent intent = new Intent(ScanIdentityCheckinActivity.this, OrderHandingActivity.class);
					intent.putExtra("OrderId", orderInfo.OrderId);
					PmsOrderInfo pmsOrderInfo=new PmsOrderInfo();
					pmsOrderInfo.OrderDetails= orderInfo.OrderDetails;
					pmsOrderInfo.OrderStatus=orderInfo.OrderStatus;
                // Set when the CheckinOperate name is found among the operations OperateHelper
                // allows for this order's details and status. The order then opens on the check-in
                // operation, and otherwise on plain order modification.
                boolean isContains=false;

                CheckinOperate checkinOperate=new CheckinOperate(pmsOrderInfo);

                ArrayList<AbsOrderOperate> operates= (ArrayList<AbsOrderOperate>) OperateHelper.getPmsOrderOperates1(pmsOrderInfo);
                for(int i=0;i<operates.size();i++){
                    if(operates.get(i).name.equals(checkinOperate.name)){
                        isContains=true;
                    }
                }

                 if(isContains){
                     intent.putExtra("edit_order_operate", new CheckinOperate(pmsOrderInfo));
                 }else {
                     intent.putExtra("edit_order_operate", new ModifyOrderOperate(pmsOrderInfo));
                 }
					intent.putExtra("page_mode", OrderHandingActivity.STATE_EDIT);
					intent.putExtra("from", "from_scan");
					startActivity(intent);
            }
        });



    }


    private void loadData(boolean isLoadMore) {
        // A reload resets the cursor so the query starts again from the first order.
        if (!isLoadMore)
            mOrderId = "0";
        // One loader instance is kept and reused, with only its load-more flag changed between
        // runs.
        if (mGetOrderListLoader == null) {
            mGetOrderListLoader = new GetOrderListLoader(this);
        }
        mGetOrderListLoader.setLoadMore(isLoadMore);
        mGetOrderListLoader.execute();
    }

    private boolean isLoading() {
        // False when no loader exists yet, which lets the first pull through.
        return mGetOrderListLoader != null && mGetOrderListLoader.isRunning();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_home:
                openDialog4Tip();
                break;
            case R.id.btn_checkin:
                doCheckin();
                break;
            default:
                break;
        }

    }


    private void doCheckin() {
        Intent intent = new Intent(this, OrderHandingActivity.class);
        RoomStatus roomStatus = new RoomStatus();
        // The new stay runs from today to tomorrow, both as yyyy-MM-dd strings, with date set to
        // the current moment.
        roomStatus.StayIn = DateUtils.format(new Date(), "yyyy-MM-dd");
        roomStatus.StayOut = DateUtils.format(DateUtils.addDays(new Date(), 1),
                "yyyy-MM-dd");
        roomStatus.date = new Date();

        intent.putExtra("from", "from_scan");
        intent.putExtra("page_mode", OrderHandingActivity.STATE_EDIT);
        intent.putExtra("edit_foreground_operate", new NewCheckInOperate(
                roomStatus));
        // The second put of "page_mode" replaces the first, so the intent carries STATE_ADD.
        intent.putExtra("page_mode", OrderHandingActivity.STATE_ADD);
        intent.putExtra("pms_room_state", roomStatus);

        startActivity(intent);
    }

    private void openDialog4Tip(){
        // The dialog cannot be dismissed by back or an outside tap; "返回" only closes it, and
        // "跳转到首页" leaves the screen.
        new AlertDialog.Builder(mContext)
                .setMessage("您尚未为已扫描身份证的客人办理入住。\n如果暂不继续办理入住,请点击\"跳转到首页\"。已扫描的身份证信息将保存在\"待办入住的身份证信息\"(扫描页面右上方按钮)中。")
                .setNegativeButton("返回",null)
                .setPositiveButton("跳转到首页",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With scanned guests pending, the upload runs first and SaveClientsLoader
                        // navigates home when it finishes. With none, the screen goes home at
                        // once.
                        if(CPMSScanManager.getInstance().getClientInfosByScan().size()>0){
                            mSaveClientsLoader=new SaveClientsLoader(mContext);
                            mSaveClientsLoader.execute();
                        }else {
                            startActivity(new Intent(mContext, HomeActivity.class));
                            ScanIdentityCheckinActivity.this.finish();
                        }
                    }
                }).setCancelable(false).create().show();
    }



    private void addFooter() {
        footerView = (OrderListFooter) LayoutInflater.from(this).inflate(R.layout.order_list_footer, null);
        footerView.hide();
        // The footer is added as not selectable and starts hidden; onPostExecute shows it only for
        // the "no data" and "no more" cases.
        mRefreshListView.getRefreshableView().addFooterView(footerView, null, false);
    }


    /**
     * 获取订单列表
     */
    private class GetOrderListLoader extends BaseLoader {

        /**
         * True appends the next page to the list, and false clears the list and reloads; only
         * loadData changes it.
         */
        private boolean isLoadMore = true;

        public GetOrderListLoader(Activity context) {
            super(context);
        }

        public void setLoadMore(boolean loadMore) {
            isLoadMore = loadMore;
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            int pageSize=20;
            // The query covers orders in these four states whose range falls between now and the
            // same time tomorrow, starting after the order id in mOrderId.
            String OrderState = "RCV,INI,CKN,PCI";
            Date startDate = new Date();
            Date endDate = DateUtils.addDays(startDate, 1);

            return OrderApi.getOrders(ScanIdentityCheckinActivity.this.mContext,Long.parseLong(mOrderId),pageSize, OrderState,startDate,endDate);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // The pull indicator is released before anything else, so it also stops when the base
            // class takes over the response.
            mRefreshListView.onRefreshComplete();
            // When the base class returns true, the response is treated as handled there and is
            // not read as a GetOrdersResponse.
            if (super.onPostExecute(result))
                return true;

            GetOrdersResponse orderQueryResult = (GetOrdersResponse) result;
            if (orderQueryResult.Orders==null || orderQueryResult.Orders.size() == 0) {
                //无数据
                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                footerView.show(false, "无数据");

            } else {
                // A reload drops the old rows and re-enables both pull directions before the new
                // page is added.
                if(!isLoadMore){
                    mOrderInfoList.clear();
                    mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

                mOrderInfoList.addAll(orderQueryResult.Orders);

                if(mOrderInfoList.size()>0)  {
                    // The new cursor is the last row's OrderId, so the next load-more continues
                    // after it.
                    mOrderId=  mOrderInfoList.get(mOrderInfoList.size() - 1).OrderId;
                }
                mAdapter.notifyDataSetChanged();
                footerView.hide();

                // A short page marks the end. For example, a reply of 7 orders shows "没有更多了" and
                // allows only reload, while a full page of 20 keeps bottom-pull paging on.
                if (orderQueryResult.Orders.size() < 20) {
                    mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    footerView.show(false, "没有更多了");
                } else {
                    footerView.hide();
                    mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
            return true;
        }
    }

    private class SaveClientsLoader extends BaseLoader {
        public SaveClientsLoader(Activity context) {
            super(context);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            // Sends every guest record collected by CPMSScanManager in one request.
            return OrderApi.saveOrderClient(ScanIdentityCheckinActivity.this.mContext, CPMSScanManager
                    .getInstance().getClientInfosByScan());
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // A true result from the base class is logged as a failed upload and false as a
            // success, and both lead to the home screen.
            if (super.onPostExecute(result)) {
                Log.i("scan_checkin", "上传客人信息失败!");
            } else {
                Log.i("scan_checkin", "上传客人信息成功!");
            }
            // The home screen opens and this screen finishes whether or not the upload succeeded.
            startActivity(new Intent(ScanIdentityCheckinActivity.this.mContext, HomeActivity.class));
            ScanIdentityCheckinActivity.this.finish();
            return true;
        }
    }
}
