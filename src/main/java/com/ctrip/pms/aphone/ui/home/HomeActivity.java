/*
 * Drives the home screen of a hotel management app. It shows the current hotel's headline figures,
 * sends tab taps to feature screens, lets the user switch hotels, and replays a pending push or Wx
 * launch into the right order, comment or message screen. loadData starts GetHotelStatusLoader,
 * and a successful status load starts the hotel-list, base-info, option and (sometimes) advert
 * loaders, so one status request drives a whole refresh. isLoading treats all five loader fields
 * as one busy state, which blocks overlapping refreshes. Results land in getDataResult, the shared
 * MyApplication.hotelList and static PmsBaseInfo fields, and privileges from MyApplication decide
 * which tabs stay enabled.
 */
package com.ctrip.pms.aphone.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshScrollView;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.CPMSScanManager;
import com.ctrip.pms.aphone.manager.LauncherManager;
import com.ctrip.pms.aphone.push.Utils;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.call.IncomingCallService;
import com.ctrip.pms.aphone.ui.consumer.ConsumerHistoryAndContactsActivity;
import com.ctrip.pms.aphone.ui.h5.advert.AdvertActivity;
import com.ctrip.pms.aphone.ui.h5.comment.CommentActivity;
import com.ctrip.pms.aphone.ui.h5.ctripagent.CtripAgentActivity;
import com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Ctrip.OrderCtripDetailActivity;
import com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Qunar.QunarOrderDetailActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.aphone.ui.order.OrderListActivity;
import com.ctrip.pms.aphone.ui.rank.RankActivity;
import com.ctrip.pms.aphone.ui.room.RoomActivity;
import com.ctrip.pms.aphone.ui.room.r2d.Room2DActivity;
import com.ctrip.pms.aphone.ui.scan.ScanIdentityTipActivity;
import com.ctrip.pms.aphone.ui.settings.MessageCenterActivity;
import com.ctrip.pms.aphone.ui.settings.SystemMgrActivity;
import com.ctrip.pms.aphone.ui.smarthotel.SmartHotelActivity;
import com.ctrip.pms.aphone.ui.statistics.OperationReportActivity;
import com.ctrip.pms.aphone.update.UpdateManager;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.ApiConstants;
import com.ctrip.pms.common.api.BaseApi;
import com.ctrip.pms.common.api.GlobalApi;
import com.ctrip.pms.common.api.HotelApi;
import com.ctrip.pms.common.api.LoginApi;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.HotelInfo;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetHotelAdverListResponse;
import com.ctrip.pms.common.api.response.GetHotelBaseInfoResponse;
import com.ctrip.pms.common.api.response.GetHotelListResponse;
import com.ctrip.pms.common.api.response.GetHotelOptionResponse;
import com.ctrip.pms.common.api.response.GetHotelStatResponse;
import com.ctrip.pms.common.api.response.GetPmsOrderResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.Arguments;
import com.ctrip.pms.common.preference.PmsBaseInfo;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.util.PrivilegeUtils;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.ParseUtil;
import com.ctrip.pms.common.utils.RoomStatusUtils;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;

import ctrip.android.pushsdk.PushSDK;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private SliderLayout home_login_bg;
    private HomeTabView roomTab, orderTab;
    private View statisticsTab, settingTab, historyTab, commentTab, identityTab,
            ctripagentTab, smartTab;
    private TextView rankTextView, pointTextView, orderUnhandleTextView,
            roomRemainingTextView, hotelNameTextView;
    private PullToRefreshScrollView scrollView;

    /**
     * Each loader field holds only the latest instance, so isLoading can ask whether it is still
     * running; a new instance is created on every refresh rather than re-executing an old one.
     */
    private GetHotelListLoader hotelsLoader;
    /**
     * Built once in initViews around a ListView bound to hotelAdapter; it is shown from the
     * hotel-name click only when the hotel list has more than one entry.
     */
    private Dialog hotelSelectDialog;
    private GetHotelStatusLoader statusLoader;
    private GetHotelBaseInfoLoader hotelBaseInfoLoader;
    private GetHotelOptionLoader hotelOptionLoader;
    private GetHotelAdverLoader hotelAdverLoader;

    public static final String ACTION_SESSION_EXPIRE = "ACTION_SESSION_EXPIRE";
    public static final String ACTION_PUSH_NOTIFICATION = "ACTION_PUSH_NOTIFICATION";

    /**
     * Points at the same list object as MyApplication.hotelList, both in onCreate and after each
     * hotel-list load; hotelAdapter and the picker's item click both index into it, so a row
     * position and the tapped hotel match.
     */
    private ArrayList<HotelInfo> hotels;
    /**
     * Last successful status response; null until the first status load succeeds, which is why
     * updateView, refreshViews and the settings tap test it before use.
     */
    private GetHotelStatResponse getDataResult;
    private UpdateManager update;
    /**
     * True while autoSwitchHotel's request is in flight; onResume skips its own loadData then, so
     * a reload of the old hotel does not run alongside the switch request.
     */
    private boolean isSwitchHotel = false;
    /**
     * Set by onResume just before its loadData and cleared after a successful status load;
     * together with isFirstIn it tells GetHotelStatusLoader whether to reload the adverts.
     */
    private boolean isOnResume = false;
    /**
     * True from onCreate until the first successful status load, so the advert carousel is filled
     * on the first visit even though that load is started from onResume.
     */
    private boolean isFirstIn = false;

    private View vHomeTabSmart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstIn = true;
        setContentView(R.layout.home_activity);
        // hotels must be set before initViews hands hotelAdapter to the ListView, because the
        // adapter reads its rows and count from this list.
        hotels = MyApplication.hotelList;
        initViews();
        // The push key is read with Utils.getMetaValue under the name api_key and passed to
        // PushManager.startWork to start push registration.
        String apiKey = Utils.getMetaValue(this, "api_key");
        PushManager.startWork(getApplicationContext(),
                0, apiKey);

        // handleIntent runs before the first onResume, so a cross-hotel launch sets isSwitchHotel
        // in time for onResume to skip its default load.
        handleIntent();
        // IncomingCallService is started every time the activity is created.
        startService(new Intent(this, IncomingCallService.class));

        // 发送pushId信息
        sendPushId();
    }

    /**
     * Repeats the logon call on a plain background thread with the stored account and password,
     * the current cookie string and the client tag "aPhone"; the returned value is ignored, so the
     * call is made only for its effect on the server.
     */
    private void sendPushId() {
        new Thread() {
            @Override
            public void run() {
                String account = UserPreference.getAccount(HomeActivity.this);
                String password = UserPreference
                        .getPassword(HomeActivity.this);
                LoginApi.logon(HomeActivity.this, account, password,
                        GlobalApi.getCookieString(HomeActivity.this), "aPhone");
            }
        }.start();
    }

    @Override
    protected boolean needLogin() {
        return true;
    }

    /**
     * Dispatches on LauncherManager singleton state, not on the Intent's extras. When an account
     * switch is needed the state is cleaned and nothing opens; in push or Wx mode it either
     * switches hotel first through autoSwitchHotel, which calls handleLauncherMsg itself after
     * success, or handles the message at once. Any other mode does nothing.
     */
    private void handleIntent() {
        if (LauncherManager.getInstance().isNeedSwitchAccount(mContext)) {
            LauncherManager.getInstance().clean();
        } else if (LauncherManager.getInstance().isPushLauncherMode()
                || LauncherManager.getInstance().isWxLauncherMode()) {
            if (LauncherManager.getInstance().isNeedSwitchHotel(mContext)) {// 跨酒店
                autoSwitchHotel(LauncherManager.getInstance().getPmsHotelId());

            } else { // 同一个酒店
                handleLauncherMsg();
            }
        }
    }

    /**
     * Ignored while any loader runs, so the stored hotel never changes without a matching status
     * request. The old id is read for the from argument before setHotelId overwrites it; swapping
     * these lines would send the new id twice. Id and name are stored immediately, before the
     * response, so updateView and the base-info loader read the new hotel.
     */
    private void handSwitchHotel(final HotelInfo info) {
        if (isLoading()) {
            return;
        }
        loadData(UserPreference.getHotelId(HomeActivity.this), info.HotelId);
        UserPreference.setHotelId(HomeActivity.this, info.HotelId);
        UserPreference.setHotelName(HomeActivity.this, info.HotelName);
    }

    /**
     * Moves from the stored hotel to toHotelId with a one-off BaseLoader instead of statusLoader,
     * so isLoading does not see this request.
     */
    private void autoSwitchHotel(final String toHotelId) {
        isSwitchHotel = true;
        new BaseLoader(this) {
            @Override
            protected BaseResponse doInBackground(Object... objects) {
                return PmsApi.getHotelStatus(activity,
                        UserPreference.getHotelId(activity), toHotelId);
            }

            @Override
            protected boolean onPostExecute(BaseResponse result) {
                // Cleared whatever the outcome; the stored hotel id and name change only on the
                // success path below.
                isSwitchHotel = false;
                if (!super.onPostExecute(result)) {
                    UserPreference.setHotelId(HomeActivity.this, toHotelId);
                    // Looks the name up in the shared hotel list; with no match the old name stays
                    // stored, and with duplicate ids the last match wins because the loop does not
                    // stop early.
                    for (int i = 0; i < MyApplication.hotelList.size(); i++) {
                        if (MyApplication.hotelList.get(i).HotelId
                                .equals(toHotelId)) {
                            UserPreference.setHotelName(HomeActivity.this,
                                    MyApplication.hotelList.get(i).HotelName);
                        }
                    }
                    // Both arguments are the target because the switch is already done;
                    // handleLauncherMsg runs only after a successful switch, so the launch message
                    // is handled under the target hotel.
                    loadData(toHotelId, toHotelId);
                    handleLauncherMsg();
                }
                return true;
            }
        }.execute();
    }

    /**
     * Push messages are routed by their type string; any other type, or a null one, opens nothing,
     * and since equals is called on the literals a null type cannot throw. Wx mode always goes to
     * the order.
     */
    private void handleLauncherMsg() {
        if (LauncherManager.getInstance().isPushLauncherMode()) {// 如果是push模式
            String pushMsgType = LauncherManager.getInstance().getPushMsgType();
            if ("1".equals(pushMsgType)) {// 如果是订单推送,展示订单详细
                handleOrder();
            } else if ("2".equalsIgnoreCase(pushMsgType)) {// 如果是点评推送,跳转到点评页
                Intent newIntent = new Intent(this, CommentActivity.class);
                startActivity(newIntent);
            } else if ("3".equalsIgnoreCase(pushMsgType)
                    || "4".equalsIgnoreCase(pushMsgType)) {// 如果是消息推送,跳转到消息中心
                Intent intent = new Intent(this, MessageCenterActivity.class);
                startActivity(intent);
            }
        } else if (LauncherManager.getInstance().isWxLauncherMode()) {
            handleOrder();
        }
    }

    /**
     * Fetches the order named by LauncherManager's pending order id, then picks a screen from its
     * status and source.
     */
    private void handleOrder() {
        new BaseLoader(mContext) {

            @Override
            protected BaseResponse doInBackground(Object... params) {
                String orderid = LauncherManager.getInstance().getPmsOrderId();
                return OrderApi.getPmsOrder(mContext, orderid);
            }

            @Override
            protected boolean onPostExecute(BaseResponse result) {

                if (!super.onPostExecute(result)) {
                    GetPmsOrderResponse response = (GetPmsOrderResponse) result;
                    PmsOrderInfo orderInfo = response.PmsOrder;
                    // The status test ignores case, so "NEW" and "new" both count as a new order.
                    if ("NEW".equalsIgnoreCase(orderInfo.OrderStatus)) {// 如果是新单,跳转到订单详细页

                        // QunarOrderDetailActivity is chosen for QNR API orders, or for EBK API
                        // orders of a white-listed hotel whose channel id is "7"; an EBK order
                        // with IsCtripQunarWhiteHotel true and ChannelId "7" goes there, while the
                        // same order with ChannelId "8" goes to OrderCtripDetailActivity. Channel
                        // is dereferenced only when the first two EBK tests pass.
                        if (Arguments.Order
                                .isSourceApi4QNR(orderInfo.OrderSource)
                                || (Arguments.Order
                                        .isSourceApi4EBK(orderInfo.OrderSource) && orderInfo.IsCtripQunarWhiteHotel && "7"
                                        .equals(orderInfo.Channel.ChannelId))) {// 如果是qunarapi订单，去去哪儿详情
                            Intent intent = new Intent(mContext,
                                    QunarOrderDetailActivity.class);
                            // This screen takes the order id as a String built by concatenation,
                            // while the other two screens receive PmsOrderId unchanged.
                            intent.putExtra(
                                    "PMSORDER_ID",
                                    ""
                                            + orderInfo.PmsOrderId);

                            HomeActivity.this.startActivity(intent);

                        } else {
                            Intent intent = new Intent(mContext,
                                    OrderCtripDetailActivity.class);
                            intent.putExtra(
                                    "Intent_Order_Id",
                                    orderInfo.PmsOrderId);
                            intent.putExtra(
                                    "Intent_Extra_Order_Num",
                                    orderInfo.ExtraOrderNo);
                            intent.putExtra(
                                    "Intent_Extra_Order_Status",
                                    orderInfo.OrderStatus);
                            intent.putExtra(
                                    "ReadStatus",
                                    1);
                            // Both the detail and handling screens are started for a result with
                            // request code 1.
                            startActivityForResult(intent,
                                    1);
                        }
                    } else {// 如果不是新单跳转到订单处理页
                        Intent intent = new Intent(mContext,
                                OrderHandingActivity.class);
                        intent.putExtra("OrderId", orderInfo.PmsOrderId);
                        intent.putExtra("from", "from_orderlist");
                        startActivityForResult(intent,
                                1);
                    }
                    // Cleaned only after a successful fetch; when the request fails the launcher
                    // state stays as it was.
                    LauncherManager.getInstance().clean();
                }
                return true;
            }
        }.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ACTION_SESSION_EXPIRE.equals(intent.getAction())) {
        }
        LogUtils.d("home::new");
        // setIntent replaces what getIntent returns, and handleIntent then re-reads
        // LauncherManager, so a launch delivered to an existing instance is dispatched too.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before loadData so a status load started here skips the advert reload unless this is
        // the first visit.
        isOnResume = true;
        // Draws cached values first; the counters fall back to "0" until getDataResult exists.
        updateView();

        // Skipped while autoSwitchHotel runs, because its own success path calls loadData for the
        // target hotel.
        if (UserPreference.isLogin(this) && !isSwitchHotel) {
            loadData(UserPreference.getHotelId(this),
                    UserPreference.getHotelId(this));
        }

        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_Home));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        // Back never finishes directly; cancel has no listener and just closes the dialog, while
        // confirm ends the analytics session, stops the push SDK and finishes.
        MyAlertDialog.show(this, getString(R.string.home_exit_msg),
                getString(R.string.cancel), null,
                getString(R.string.confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UBTMobileAgent.getInstance().appTerminated();
                        PushSDK.getInstance(HomeActivity.this).stopPush();
                        finish();
                    }
                });
    }

    private RelativeLayout titleBar;

    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);

        hotel_newOrder_tip = (ImageView) findViewById(R.id.hotel_newOrder_tip);

        home_login_bg = (SliderLayout) findViewById(R.id.home_login_bg);
        // The carousel uses the custom indicator view from the layout instead of its own built-in
        // one.
        home_login_bg.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator2));

        hotelNameTextView = (TextView) findViewById(R.id.hotelname);
        // Until the first status load succeeds every tab keeps the listener set here;
        // updatePrivilege may later remove it.
        orderTab = (HomeTabView) findViewById(R.id.home_order_tab);
        orderTab.setOnClickListener(this);
        roomTab = (HomeTabView) findViewById(R.id.home_room_tab);
        roomTab.setOnClickListener(this);

        statisticsTab = findViewById(R.id.home_statistics_tab);
        statisticsTab.setOnClickListener(this);

        settingTab = findViewById(R.id.home_setting_tab);
        settingTab.setOnClickListener(this);
        vNewsIv = (ImageView) findViewById(R.id.vNewsIv);
        vNewsIv.setOnClickListener(this);
        historyTab = findViewById(R.id.home_consumer_history_tab);
        historyTab.setOnClickListener(this);

        commentTab = findViewById(R.id.home_comment_tab);
        commentTab.setOnClickListener(this);

        vHomeTabSmart = findViewById(R.id.vHomeTabSmart);
        vHomeTabSmart.setOnClickListener(this);
        smartTab = findViewById(R.id.home_smartlock_tab);
        smartTab.setOnClickListener(this);
        ctripagentTab = findViewById(R.id.home_ctripagent_tab);
        ctripagentTab.setOnClickListener(this);
        identityTab = findViewById(R.id.home_identity_tab);
        identityTab.setOnClickListener(this);

        // The counters' container views take the clicks; the TextViews beside them are only
        // written by updateView.
        findViewById(R.id.main_unprocess_view).setOnClickListener(this);
        orderUnhandleTextView = (TextView) findViewById(R.id.main_unprocess);

        findViewById(R.id.home_room_remaining_view).setOnClickListener(this);
        roomRemainingTextView = (TextView) findViewById(R.id.home_room_remaining);

        findViewById(R.id.home_rank_view).setOnClickListener(this);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.home_scroll_view);
        // Pull-to-refresh reloads the stored hotel with equal from and to ids; while any load is
        // running loadData does nothing.
        scrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        loadData(UserPreference.getHotelId(HomeActivity.this),
                                UserPreference.getHotelId(HomeActivity.this));
                    }
                });
        // The hotel picker is a ListView built in code with 2-pixel gray dividers that fills the
        // dialog.
        ListView listView = new ListView(this);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(2);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
        listView.setAdapter(hotelAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes hotels, the same list the adapter draws from.
                HotelInfo info = hotels.get(position);
                handSwitchHotel(info);
                // Dismissed even when handSwitchHotel returned early because a load was running,
                // so a tap during loading closes the picker without switching.
                hotelSelectDialog.dismiss();
            }
        });

        // Created once and reused; a tap outside closes it.
        hotelSelectDialog = new AlertDialog.Builder(this).setView(listView)
                .create();
        hotelSelectDialog.setCanceledOnTouchOutside(true);

        rankTextView = (TextView) findViewById(R.id.home_rank);
        pointTextView = (TextView) findViewById(R.id.home_point);

    }

    private ImageView hotel_newOrder_tip, vNewsIv, mHasNewMsg;

    /**
     * A field initialiser runs when the activity object is constructed, before onCreate, so the
     * adapter exists when initViews binds it. Rows read the stored hotel id on every draw, so
     * after notifyDataSetChanged the check mark follows the current hotel.
     */
    private BaseAdapter hotelAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(
                    R.layout.popup_selecter_item, null);
            TextView name = (TextView) view
                    .findViewById(R.id.popup_selector_name);
            View check = view.findViewById(R.id.popup_selector_check);
            TextView tip = (TextView) view.findViewById(R.id.popup_selector_tip);
            name.setText(hotels.get(position).HotelName);
            HotelInfo hotelInfo = hotels.get(position);
            // The current hotel is matched ignoring case; it shows the check mark and hides the
            // new-order tip.
            if (hotelInfo.HotelId.equalsIgnoreCase(UserPreference
                    .getHotelId(HomeActivity.this))) {
                check.setVisibility(View.VISIBLE);
                tip.setVisibility(View.INVISIBLE);
            } else {
                // Other hotels show a tip only when the parsed count is above zero, for example
                // NewOrderCount "3" gives "3新单"; with 0 the tip keeps the visibility from its
                // layout.
                if (ParseUtil.parseInt(hotelInfo.NewOrderCount) > 0) {
                    tip.setVisibility(View.VISIBLE);
                    tip.setText(hotelInfo.NewOrderCount + "新单");
                }
                check.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return hotels.get(position);
        }

        @Override
        public int getCount() {
            return hotels.size();
        }
    };

    /**
     * Only the message icon depends on the status: an unread count above zero picks the
     * new-message icon. Before the first status load the icon keeps whatever it had.
     */
    private void refreshViews() {
        // 消息
        if (null != getDataResult) {
            if (getDataResult.ClockUnReadQuantity > 0) {
                vNewsIv.setImageResource(R.drawable.new_msg_tip_icon);
            } else {
                vNewsIv.setImageResource(R.drawable.msg_icon);
            }
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.vNewsIv) {
            startActivity(new Intent(this, MessageCenterActivity.class));
        } else if (v.getId() == R.id.main_unprocess_view) {
            // The unhandled-order counter opens the order list with mode 1, and does so only for a
            // logged-in user.
            if (UserPreference.isLogin(this)) {
                Intent intent = new Intent(this, OrderListActivity.class);
                intent.putExtra("mode", 1);
                startActivity(intent);
                StatService.onEvent(mContext,
                        getString(R.string.Event_ClickNotDoingOrder_Key),
                        getString(R.string.Event_ClickNotDoingOrder_Value));
            }
        } else if (v.getId() == R.id.home_room_remaining_view) {
            Intent intent = new Intent(this, RoomActivity.class);
            startActivity(intent);
            StatService.onEvent(mContext,
                    getString(R.string.Event_ClickRestRoomNums_Key),
                    getString(R.string.Event_ClickRestRoomNums_Value));
        } else if (v.getId() == R.id.home_order_tab) {
            Intent intent = new Intent(this, OrderListActivity.class);
            startActivity(intent);
            StatService.onEvent(mContext,
                    getString(R.string.Event_ClickHomeTabOrderManage_Key),
                    getString(R.string.Event_ClickHomeTabOrderManage_Value));
        } else if (v.getId() == R.id.home_room_tab) {
            Intent intent = null;
            // The room tab opens the 2D room view or the room list depending on a stored
            // preference.
            if (UserPreference.isRoomType2D(this)) {
                intent = new Intent(this, Room2DActivity.class);
            } else {
                intent = new Intent(this, RoomActivity.class);
            }

            startActivity(intent);
            StatService.onEvent(mContext,
                    getString(R.string.Event_ClickHomeTabHotel_Key),
                    getString(R.string.Event_ClickHomeTabHotel_Value));

        } else if (v.getId() == R.id.home_setting_tab) {
            Intent intent = new Intent(this, SystemMgrActivity.class);
            // Point and rank are passed only after a status load has succeeded; otherwise the
            // settings screen gets no such extras.
            if (getDataResult != null) {
                intent.putExtra("point", getDataResult.ScoreBalance);
                intent.putExtra("rank", getDataResult.GradeName);
            }
            startActivity(intent);
            StatService.onEvent(mContext,
                    getString(R.string.Event_ClickHomeTabSetting_Key),
                    getString(R.string.Event_ClickHomeTabSetting_Value));
        } else if (v.getId() == R.id.home_statistics_tab) {
            startActivity(new Intent(this, OperationReportActivity.class));
            StatService.onEvent(mContext,
                    getString(R.string.Event_ClickHomeTabStatistics_Key),
                    getString(R.string.Event_ClickHomeTabStatistics_Value));
        } else if (v.getId() == R.id.home_comment_tab) {
            Intent intent = new Intent(this, CommentActivity.class);
            startActivity(intent);
            StatService.onEvent(mContext,
                    getString(R.string.Event_ClickHomeTabCommentManage_Key),
                    getString(R.string.Event_ClickHomeTabCommentManage_Value));
        } else if (v.getId() == R.id.home_consumer_history_tab) {
            Intent intent = new Intent(this,
                    ConsumerHistoryAndContactsActivity.class);
            startActivity(intent);
            StatService.onEvent(
                    mContext,
                    getString(R.string.Event_ClickHomeTabConsumerHistory_Key),
                    getString(R.string.Event_ClickHomeTabConsumerHistory_Value));
        } else if (v.getId() == R.id.home_rank_view) {
            startActivity(new Intent(this, RankActivity.class));
            StatService.onEvent(mContext,
                    getString(R.string.Event_ClickCollectPoint_Key),
                    getString(R.string.Event_ClickCollectPoint_Value));
        } else if (v.getId() == R.id.home_smartlock_tab) {
            // 智能锁入口暂无操作

        } else if (v.getId() == R.id.vHomeTabSmart) {
            startActivity(new Intent(this, SmartHotelActivity.class));

        } else if (v.getId() == R.id.home_ctripagent_tab) {
            startActivity(new Intent(this, CtripAgentActivity.class));
        } else if (v.getId() == R.id.home_identity_tab) {
            // Scan source 0 is recorded in CPMSScanManager before the scan tip screen opens.
            CPMSScanManager.getInstance().setScanFrom(
                    0);

            Intent intent = new Intent(mContext, ScanIdentityTipActivity.class);
            startActivity(intent);
            StatService.onEvent(mContext,
                    getString(R.string.Event_ClickHomeTabIdentity_Key),
                    getString(R.string.Event_ClickHomeTabIdentity_Value));
        }
    }

    private boolean isLoading() {
        // True while any of the five loader fields holds a running loader; a null field, before
        // its first use, counts as idle. The one-off loaders in autoSwitchHotel and handleOrder
        // are not tracked here.
        return (statusLoader != null && statusLoader.isRunning())
                || (hotelsLoader != null && hotelsLoader.isRunning())
                || (hotelBaseInfoLoader != null && hotelBaseInfoLoader
                        .isRunning())
                || (hotelOptionLoader != null && hotelOptionLoader.isRunning())
                || (hotelAdverLoader != null && hotelAdverLoader.isRunning());
    }

    /**
     * Starts only the status loader; the other loaders are chained from its success path.
     * fromHotelId differs from toHotelId only for a manual switch from the picker; every refresh
     * passes the stored id twice.
     */
    private void loadData(String fromHotelId, String toHotelId) {
        if (!isLoading()) {
            LogUtils.d("loadData");
            statusLoader = new GetHotelStatusLoader(this);
            statusLoader.execute(fromHotelId, toHotelId);
        }
    }

    private class GetHotelStatusLoader extends BaseLoader {
        public GetHotelStatusLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            // params arrive as (fromHotelId, toHotelId), in the order loadData passes them to
            // execute.
            String fromHotelId = (String) params[0];
            String toHotelId = (String) params[1];
            GetHotelStatResponse response = PmsApi.getHotelStatus(activity,
                    fromHotelId, toHotelId);
            return response;
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // The pull-to-refresh spinner is stopped before the success check, so it also stops
            // when the request fails.
            scrollView.onRefreshComplete();
            if (!super.onPostExecute(result)) {
                // 跟新ui
                getDataResult = (GetHotelStatResponse) result;
                refreshViews();
                updateView();
                updatePrivilege();
                // 加载酒店列表
                hotelsLoader = new GetHotelListLoader(mContext);
                hotelsLoader.execute();
                hotelBaseInfoLoader = new GetHotelBaseInfoLoader(mContext);
                hotelBaseInfoLoader.execute();
                hotelOptionLoader = new GetHotelOptionLoader(mContext);
                hotelOptionLoader.execute();
                // Example: on first entry onResume sets isOnResume and isFirstIn is still true, so
                // adverts load; on a later resume isOnResume is true and isFirstIn false, so they
                // are skipped; on a pull-to-refresh or a hotel switch isOnResume is false, so they
                // load again.
                if (isFirstIn || !isOnResume) {
                    // 加载各类活动广告
                    hotelAdverLoader = new GetHotelAdverLoader(mContext);
                    hotelAdverLoader.execute();
                }
                // The flags are cleared only on success, so after a failed load the next
                // successful one still decides with the old values.
                isFirstIn = false;
                isOnResume = false;
            }

            return true;
        }
    }

    /**
     * Both counters are reset to "0" and replaced only when getDataResult exists; rank and points
     * keep their previous text otherwise.
     */
    private void updateView() {
        hotelNameTextView.setText(UserPreference.getHotelName(HomeActivity.this));
        orderUnhandleTextView.setText("0");
        roomRemainingTextView.setText("0");
        if (getDataResult != null) {
            orderUnhandleTextView
                    .setText(getDataResult.NewOrderUnhandledQuantity + "");
            roomRemainingTextView
                    .setText(getDataResult.RoomRemainingQuantity);
            rankTextView.setText(getDataResult.GradeName);
            rankTextView.setBackgroundColor(RoomStatusUtils
                    .getGradeBackgroundColor(getDataResult.GradeType));
            pointTextView.setText(getDataResult.ScoreBalance);
        }

        scrollView.onRefreshComplete();
        // The smart-lock tab is hidden on every update.
        smartTab.setVisibility(View.GONE);
    }

    private void updatePrivilege() {
        ImageView roomImage = (ImageView) findViewById(R.id.home_room_image);
        ImageView orderImage = (ImageView) findViewById(R.id.home_order_image);
        ImageView statisticsImage = (ImageView) findViewById(R.id.home_statistics_image);
        ImageView historyImage = (ImageView) findViewById(R.id.home_consumer_history_image);
        ImageView logImage = (ImageView) findViewById(R.id.home_log_image);

        // Saturation 0 makes an icon grayscale and saturation 1 leaves its colours as they are;
        // denied features get the gray filter.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(cm);

        ColorMatrix cm2 = new ColorMatrix();
        cm2.setSaturation(1);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm2);

        // An empty privilege list only shows a toast; the checks below still run.
        if (MyApplication.privileges.size() == 0) {
            MyToast.show(this, getString(R.string.sorry_no_privilege),
                    0);
        }

        // Each key switches one group: "Home" the room tab and remaining-rooms counter, "Order"
        // the order tab, unhandled counter and history tab, "Stat" the statistics tab, "Comment"
        // the comment tab with logImage. Tabs lose their listener as well as being disabled, while
        // the two counter views are only disabled and keep theirs.
        if (PrivilegeUtils.isPriviged("Home")) {
            // 有权取查看房态价格
            roomTab.setEnabled(true);
            roomImage.setColorFilter(colorFilter);
            findViewById(R.id.home_room_remaining_view).setEnabled(true);
            roomTab.setOnClickListener(this);
        } else {
            roomTab.setEnabled(false);
            roomImage.setColorFilter(grayFilter);
            findViewById(R.id.home_room_remaining_view).setEnabled(false);
            roomTab.setOnClickListener(null);
        }

        if (PrivilegeUtils.isPriviged("Order")) {
            orderTab.setEnabled(true);
            orderImage.setColorFilter(colorFilter);
            findViewById(R.id.main_unprocess_view).setEnabled(true);
            historyTab.setEnabled(true);
            historyImage.setColorFilter(colorFilter);

            orderTab.setOnClickListener(this);
            historyTab.setOnClickListener(this);
        } else {
            orderTab.setEnabled(false);
            orderImage.setColorFilter(grayFilter);
            findViewById(R.id.main_unprocess_view).setEnabled(false);
            historyTab.setEnabled(false);
            historyImage.setColorFilter(grayFilter);

            orderTab.setOnClickListener(null);
            historyTab.setOnClickListener(null);

        }

        if (PrivilegeUtils.isPriviged("Stat")) {
            statisticsTab.setEnabled(true);
            statisticsImage.setColorFilter(colorFilter);
            statisticsTab.setOnClickListener(this);
        } else {
            statisticsTab.setEnabled(false);
            statisticsImage.setColorFilter(grayFilter);
            statisticsTab.setOnClickListener(null);
        }

        if (PrivilegeUtils.isPriviged("Comment")) {
            commentTab.setEnabled(true);
            logImage.setColorFilter(colorFilter);
            commentTab.setOnClickListener(this);
        } else {
            commentTab.setEnabled(false);
            logImage.setColorFilter(grayFilter);
            commentTab.setOnClickListener(null);
        }

    }

    private class GetHotelListLoader extends BaseLoader {
        public GetHotelListLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return PmsApi.getHotelList(activity);
        }

        @Override
        protected boolean onPostExecute(BaseResponse base) {
            if (!super.onPostExecute(base)) {
                GetHotelListResponse result = (GetHotelListResponse) base;
                // MyApplication.hotelList is cleared and refilled in place; hotels is the same
                // object, so the adapter sees the new rows after notifyDataSetChanged.
                MyApplication.hotelList.clear();
                MyApplication.hotelList.addAll(result.HotelList);
                hotels = MyApplication.hotelList;
                hotelAdapter.notifyDataSetChanged();
                // The tip beside the title flags new orders in some hotel other than the current
                // one.
                if (hasNewOrder(hotels)) {
                    hotel_newOrder_tip.setVisibility(View.VISIBLE);
                } else {
                    hotel_newOrder_tip.setVisibility(View.INVISIBLE);
                }
                // Only with more than one hotel does tapping the name open the picker; otherwise
                // the name's compound drawables are removed.
                if (hotels.size() > 1) {
                    hotelNameTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (hotelSelectDialog != null) {
                                hotelSelectDialog.show();
                            }
                        }
                    });
                } else {
                    hotelNameTextView.setCompoundDrawables(null, null, null,
                            null);
                }
            }
            return true;
        }
    }

    private boolean hasNewOrder(ArrayList<HotelInfo> list) {
        // Only hotels other than the stored one count: with current hotel A at 5 new orders and
        // hotel B at "0" the result is false, while B at "2" gives true.
        for (HotelInfo info : list) {
            if (!UserPreference.getHotelId(HomeActivity.this).equals(
                    info.HotelId) && ParseUtil.parseInt(info.NewOrderCount) > 0) {
                return true;
            }
        }
        return false;
    }

    private class GetHotelBaseInfoLoader extends BaseLoader {

        public GetHotelBaseInfoLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            // Reads the stored hotel id at request time, which a picker switch has already
            // updated.
            return BaseApi.getHotelBaseInfoResponse(mContext,
                    UserPreference.getHotelId(mContext));
        }

        @Override
        protected boolean onPostExecute(BaseResponse base) {
            if (!super.onPostExecute(base)) {
                // The whole response is kept in the static PmsBaseInfo.hotelBaseInfo; on failure
                // the previous value is kept.
                PmsBaseInfo.hotelBaseInfo = (GetHotelBaseInfoResponse) base;
            }
            return true;
        }
    }

    private class GetHotelOptionLoader extends BaseLoader {

        public GetHotelOptionLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return BaseApi
                    .getHotelOption(mContext);
        }

        @Override
        protected boolean onPostExecute(BaseResponse base) {
            if (!super.onPostExecute(base)) {
                // Three feature switches are copied from the option response into static
                // PmsBaseInfo flags; on failure the old flags stay.
                PmsBaseInfo.isOpenDirtyFn = ((GetHotelOptionResponse) base)
                        .isOpenDirtyFn();
                PmsBaseInfo.isOpenLockFn = ((GetHotelOptionResponse) base)
                        .isOpenLockFn();
                PmsBaseInfo.isOpenAirCheckFn = ((GetHotelOptionResponse) base)
                        .isOpenAirCheckFn();
            }
            return true;
        }
    }

    private class GetHotelAdverLoader extends BaseLoader {

        public GetHotelAdverLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return HotelApi
                    .getHotelAdverList(mContext);
        }

        @Override
        protected boolean onPostExecute(BaseResponse base) {
            if (!super.onPostExecute(base)) {
                // All slides are removed first, so a null or empty AdvertList leaves the carousel
                // empty while its cycle and indicator settings stay as they were.
                home_login_bg.removeAllSliders();
                ArrayList<GetHotelAdverListResponse.Advert> data = ((GetHotelAdverListResponse) base).AdvertList;
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        DefaultSliderView img = new DefaultSliderView(
                                HomeActivity.this);
                        // The image URL joins ApiConstants.HOST and a fixed path with the advert
                        // id and PictureUrl as query values.
                        String url = ApiConstants.HOST
                                + "/pmsmobileapi/AdvertImage?advertId="
                                + data.get(i).AdvertID + "&pictureId="
                                + data.get(i).PictureUrl;
                        // The bundle carries link action, link, title and advert id to the click
                        // listener, which reads them back from the clicked slider instead of
                        // capturing the loop index.
                        img.bundle(new Bundle());
                        img.getBundle().putString("LinkAction",
                                data.get(i).LinkAction);
                        img.getBundle().putString("Link",
                                data.get(i).Link);
                        img.getBundle().putString("Title",
                                data.get(i).AdvertName);
                        img.getBundle().putString("AdvertId",
                                data.get(i).AdvertID);
                        img.image(url);
                        img.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {

                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                // When LinkAction is "URL" the Link opens in AdvertActivity and a
                                // StatService event named "ADShow" plus the advert id is logged;
                                // otherwise Link is matched against in-app module names.
                                if ("URL"
                                        .equals(slider.getBundle().getString("LinkAction"))) {

                                    Intent intent = new Intent(mContext,
                                            AdvertActivity.class);
                                    intent.putExtra(
                                            "Intent_Ad_Url",
                                            slider.getBundle().getString("Link"));
                                    intent.putExtra(
                                            "Intent_Ad_Title",
                                            slider.getBundle().getString("Title"));
                                    startActivity(intent);
                                    String adid = slider.getBundle().getString("AdvertId");
                                    StatService.onEvent(mContext, "ADShow" + adid, "广告" + adid + "查看页面");
                                } else if ("AgentModule"
                                        .equals(slider.getBundle().getString("Link"))) {
                                    startActivity(new Intent(HomeActivity.this, CtripAgentActivity.class));

                                } else if ("ReviewModule"
                                        .equals(slider.getBundle().getString("Link"))) {
                                    // The review module opens only with the Comment privilege;
                                    // without it the tap does nothing.
                                    if (PrivilegeUtils.isPriviged("Comment")) {
                                        startActivity(new Intent(HomeActivity.this, CommentActivity.class));
                                    }
                                } else if ("WisdomHotelModule"
                                        .equals(slider.getBundle().getString("Link"))) {
                                    startActivity(new Intent(HomeActivity.this, SmartHotelActivity.class));
                                } else {
                                    // Any unmatched action or module shows a toast asking the user
                                    // to upgrade the app.
                                    AdvanceToast.show(mContext, "暂不支持此广告的打开,请将APP升级至最新版本!");
                                }
                            }

                        });
                        home_login_bg.addSlider(img);
                    }
                    // Steps back once for each index to return to the first slide; at position 2,
                    // movePrevPosition runs twice.
                    int curIndex = home_login_bg.getCurrentPosition();
                    for (int i = 0; i < curIndex; i++) {
                        home_login_bg.movePrevPosition();
                    }

                    // With several adverts the indicator shows and the carousel auto-cycles with
                    // 4000 ms timings; with one, cycling stops, the indicator hides and a
                    // transformer whose onTransform does nothing replaces the page animation.
                    if (data.size() > 1) {
                        home_login_bg.getPagerIndicator().setVisibility(
                                View.VISIBLE);
                        home_login_bg
                                .setPresetTransformer(SliderLayout.Transformer.Default);
                        home_login_bg.startAutoCycle(4000, 4000, true);
                    } else {
                        home_login_bg.stopAutoCycle();
                        home_login_bg.getPagerIndicator().setVisibility(
                                View.GONE);
                        home_login_bg.setPagerTransformer(false,
                                new BaseTransformer() {

                                    @Override
                                    protected void onTransform(View view,
                                                               float position) {
                                    }

                                });

                    }
                }
            }
            return true;
        }
    }

}
