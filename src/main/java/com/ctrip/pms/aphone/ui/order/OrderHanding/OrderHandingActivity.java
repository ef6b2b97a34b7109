/*
 * Shows one hotel order in one of three page modes (view, edit or add), taken from an intent
 * extra, and submits changes to it. Data loads in a chain: GetFoundationLoader fetches foundation
 * info, GetDetailLoader fetches the order when mOrderId is not "0", GetChannelsLoader fetches
 * channels, and refresh() then pushes mPmsOrderInfo into six fragments and builds the bottom
 * buttons. In view mode those buttons hold operates; an operate with follow-up actions reopens
 * this activity in edit mode for a result. In edit and add mode they hold actions, which pull the
 * order back from the order fragment, validate it and submit it through SaveDetailLoader.
 * mPmsOrderInfo is the shared state: onActivityResult changes it with data from the edit screen,
 * and every fragment and loader reads it.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshScrollView;
import com.baidu.mobstat.StatService;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.CPMSScanManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.home.HomeActivity;
import com.ctrip.pms.aphone.ui.log.OrderOperationLogDetailActivity;
import com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Ctrip.OrderCtripDetailActivity;
import com.ctrip.pms.aphone.ui.order.BasePopupWindow;
import com.ctrip.pms.aphone.ui.order.OrderHanding.edit.OrderHandingEditActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.OperateHelper;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.AbsForegroundOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.AbsOrderOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.DeleteOrderOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.ViewLogOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.ViewOriginalOrderOperate;
import com.ctrip.pms.aphone.view.BackImageButton;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.OrderChannelInfo;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.OrderPayment;
import com.ctrip.pms.common.api.model.OrderSpending;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.model.RoomStatus;
import com.ctrip.pms.common.api.model.RoomTypeInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetChannelsResponse;
import com.ctrip.pms.common.api.response.GetClocksResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.api.response.GetPmsOrderResponse;
import com.ctrip.pms.common.api.response.ModifyPmsOrderResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.TelephonyUtils;
import com.ctrip.pms.common.utils.UnitConverter;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One activity serves all three page modes, and it also starts itself in edit mode with REQ_EDIT.
 * It listens to root layout changes so it can hide the clearings footer while the soft keyboard
 * takes space.
 */
public class OrderHandingActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

	/**
	 * Intent extra keys read in initIntents and written by reOpenThisPageByEdit; both sides must
	 * use the same keys for the data to carry over.
	 */
	public static final String EXTRA_ROOM_TYPE = "room_type";
	public static final String EXTRA_ROOM = "room";
	public static final String EXTRA_PMS_CHANNELINFOS = "pms_channelinfos";
	public static final String EXTRA_PMS_FOUNDATIONINFOS = "pms_foundationinfos";
	public static final String EXTRA_PMS_ROOM_STATE = "pms_room_state";
	public static final String EXTRA_PMS_ORDER = "pms_order_info";
	public static final String EXTRA_CLIENTINFO_FROM = "client_info_from";
	public static final String EXTRA_EDIT_ACTIOS = "edit_actions";
	public static final String EXTRA_EDIT_ORDER_OPERATE = "edit_order_operate";
	public static final String EXTRA_EDIT_FOREGROUND_OPERATE = "edit_foreground_operate";
	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_PAGE_MODE = "page_mode";
	public static final String EXTRA_ORDER_ID = "OrderId";
	/**
	 * Values for EXTRA_FROM, compared with mComeFrom: FROM_SCAN decides whether scanned clients
	 * are merged and where a successful save navigates, and the others pick a duration statistic
	 * in statistcsEventDurationJumpEnd.
	 */
	public static final String FROM_SCAN = "from_scan";
	public static final String FROM_ONEDIMENS = "from_onedimens";
	public static final String FROM_TWODIMENS = "from_twodimens";
	public static final String FROM_ORDERLIST = "from_orderlist";
	/**
	 * Values for EXTRA_PAGE_MODE stored in mPageState; isViewPageMode, isEditPageMode and
	 * isAddPageMode compare against them, and a missing extra means STATE_VIEW.
	 */
	public static final int STATE_VIEW = 0;
	public static final int STATE_EDIT = 1;
	public static final int STATE_ADD = 2;

	/**
	 * Request codes for startActivityForResult, result codes checked in onActivityResult, and
	 * bundle keys under which the edit screen returns its lists; interface fields are implicitly
	 * public static final whether or not they say so.
	 */
	public interface Extra {
		public final int REQ_REMARK_EDIT = 1;
		public final int REQ_REMARK_ADD = 2;
		public final int REQ_CLIENT_EDIT = 3;
		public static final int REQ_CLIENT_ADD = 4;
		public final int REQ_CHECKIN_EDIT = 5;
		public final int REQ_CHECKIN_ADD = 6;
		public final int REQ_SPENDING_EDIT = 7;
		public final int REQ_SPENDING_ADD = 8;
		public final int REQ_RECEIPTS_EDIT = 9;
		public final int REQ_RECEIPTS_ADD = 10;
		public final int REQ_STAY_IN = 11;
		public final int REQ_REMIND_EDIT = 12;
		public final int REQ_REMIND_ADD = 13;
		/**
		 * Request code used by reOpenThisPageByEdit; when that child returns RSP_SAVE,
		 * onActivityResult finishes this page as well.
		 */
		public final int REQ_EDIT = 99;
		/**
		 * RSP_CANCEL is 0, the same value as Activity.RESULT_CANCELED, and RSP_SAVE is 1, the same
		 * as Activity.RESULT_FIRST_USER, so a child finishing with RESULT_OK (-1) is not treated
		 * as a save.
		 */
		public final int RSP_CANCEL = 0;
		public final int RSP_SAVE = 1;
		public static final String DB_REMARK = "db_remark";
		public static final String DB_CLIENT = "db_client";
		public static final String DB_CHECKIN = "db_checkin";
		public static final String DB_SPENDING = "db_spending";
		public static final String DB_RECEIPTS = "db_receipts";
		public static final String DB_REMIND = "db_remind";
	}

	/**
	 * Order id from EXTRA_ORDER_ID; "0" when the extra is absent, and "0" makes the loader chain
	 * skip fetching an existing order.
	 */
	private String mOrderId;
	/**
	 * Entry source from EXTRA_FROM, overwritten in initIntents; defaults to FROM_ORDERLIST when
	 * the extra is missing.
	 */
	private String mComeFrom = FROM_ORDERLIST;
	// 底部按钮的容器
	private LinearLayout _buttomLayout;
	/**
	 * Holds the clearings fragment; onLayoutChange hides it while the keyboard is up.
	 */
	private FrameLayout _clearingsLayout;
	// 中间滚动加载视图
	private PullToRefreshScrollView _scrollView;
	/**
	 * The order being shown or edited; replaced by GetDetailLoader, by makeDefaultPmsOrderInfo
	 * when null, and by updatePmsOrderInfo with whatever the order fragment returns.
	 */
	public PmsOrderInfo mPmsOrderInfo;
	// 订单Fragment
	private OrderFragment mOrderFragment;
	// 客人Fragment
	private ClientFragment mClientFragment;
	// 房间Fragment
	private RoomFragment mRoomFragment;
	// 消费Fragment
	private SpendingFragment mSpendingFragment;
	// 收款Fragment
	private ReceiptsFragment mReceiptsFragment;
	// 结算Fragment
	private ClearingsFragment mClearingsFragment;

	private View _rootView;
	// 退出按钮
	private BackImageButton _backBtn;
	// 增加按钮
	private TextView _addBtn;
	// 抬头显示title
	private TextView _titleTv;
	// 显示订单号
	private TextView _orderIdTv;
	// 如果超过两个操作按钮以上,显示更多
	private LinearLayout _moreBtnLayout;
	private Button _moreLayoutOneBtn;
	private Button _moreLayoutTwoBtn;
	private TextView _moreLayoutMoreBtn;
	// 一个操作按钮的情况
	private LinearLayout _singleBtnLayout;
	private Button _singleBtn;
	// 两个操作按钮的情况
	private LinearLayout _twoBtnLayout;
	private Button _twoLayoutOneButton;
	private Button _twoLayoutTwoButton;
	private LinearLayout _moreLayout;

	/**
	 * Foundation data from the intent or GetFoundationLoader; makeDefaultPmsOrderInfo takes its
	 * first payment type and makeDefaultOrderReminds its first clock subtype, so both need it
	 * non-null by then.
	 */
	public GetFoundationInfoResponse mFoundationInfos;
	/**
	 * Channel list from the intent or GetChannelsLoader; its first entry becomes the channel of a
	 * new default order.
	 */
	public List<OrderChannelInfo> mChannelInfos;
	/**
	 * Room status passed in from the caller; when present it supplies the stay-in date and room
	 * fee of a default order.
	 */
	public RoomStatus mRoomStatus;
	private RoomInfo mRoomInfo;
	private RoomTypeInfo mRoomTypeInfo;
	private RelativeLayout _topLayout;

	public View _clientSpaceView;
	private FragmentManager mFragmentManager;
	/**
	 * Kept from initFragment, where it is committed once; a new transaction is begun on each init.
	 */
	private FragmentTransaction mTransaction;
	/**
	 * Filled in init from the display height; keyHeight is one third of it and is the threshold
	 * onLayoutChange uses to detect the keyboard.
	 */
	private int screenHeight = 0;
	private int keyHeight = 0;
	/**
	 * True until the first onPause; refreshOperateLayout uses it to choose the operate's
	 * getActions() on first display and getActions(mPmsOrderInfo) afterwards.
	 */
	private boolean isFirstOpen = true;

	/**
	 * Operate from EXTRA_EDIT_FOREGROUND_OPERATE; add mode reads its actions for the bottom
	 * buttons.
	 */
	public AbsForegroundOperate mForegroundOperate;
	/**
	 * Operate from EXTRA_EDIT_ORDER_OPERATE; edit mode reads its actions, title and tips from it.
	 */
	public AbsOrderOperate mOrderOperate;
	public int mPageState = 0;
	/**
	 * operateList 放的是查看模式下界面可以做的所有操作列表;
	 * */
	private List<AbsOrderOperate> operateList = new ArrayList<AbsOrderOperate>();
	/**
	 * Operates beyond the first two in view mode; filled by refreshOperateLayoutViews and listed
	 * by openMoreMenu.
	 */
	private List<AbsOrderOperate> mMoreOperateList = new ArrayList<AbsOrderOperate>();

	/**
	 * Treats a drop of the root view's bottom by more than keyHeight as the keyboard opening, and
	 * an equal rise as it closing. Example: a 1920 px screen gives keyHeight 640, so a bottom
	 * going from 1800 to 1000 (change 800) hides the clearings layout and going back shows it.
	 * Zero bottoms are skipped so the first layout pass, where the old bottom is 0, changes
	 * nothing.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			// 不显示
			_clearingsLayout.setVisibility(View.GONE);
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
			// 显示
			_clearingsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Order matters: init reads the intent and builds views before the page-mode checks below run,
	 * and the loading timer started here is ended in refresh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_handing_activity_2);
		init();
		statistcsEventDurationJumpEnd();
		statistcsLoadingDurationStart();
		// Tips are posted 200 ms later rather than shown here; the view-mode tip anchors to the
		// more button and the edit-mode tip to the add button, and each shows only while the
		// matching user preference allows it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 刚开始进入此页面时给出提示
				if (isViewPageMode()
						&& UserPreference.isShowTips4OrderHandingView(mContext)) {
					openTipsAboutMore();
				} else if (isEditPageMode()
						&& UserPreference.isShowTips4OrderHandingEdit(mContext)) {
					openTipsAboutAdd();
				}
			}
		}, 200);

		if(isViewPageMode())
			UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_detail));
		else if(isEditPageMode())
		{
			// In edit mode a non-null tip from the operate for this order is shown in a one-button
			// dialog before the page-view is recorded.
			if(mOrderOperate.getOperateTips(mPmsOrderInfo) != null)
				new AlertDialog.Builder(mContext).setMessage(mOrderOperate.getOperateTips(mPmsOrderInfo)).setPositiveButton("我知道了",null).create().show();
			UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_edit));
		}
	}

	/**
	 * Also called on pull-down refresh, where it re-reads the intent, rebuilds views and
	 * fragments, and restarts loading. initIntents must run first because initViews checks the
	 * page mode.
	 */
	private void init() {
		initIntents();
		initViews();
		initFragment();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
		keyHeight = screenHeight / 3; // 弹起高度为屏幕高度的1/3

		// Three entry paths: id "0" loads foundation info and then channels only; no order passed
		// loads foundation info, the order and channels; an order passed in is shown directly.
		if ("0".equals(mOrderId)) {
			// 通过扫描 ，或者说直接添加进入此界面的，通过获取基本数据进入到数据刷新阶段
			new GetFoundationLoader(mContext).execute();
		} else if (mPmsOrderInfo == null) {
			// 通过订单列表或者扫描进入此页面的订单信息，通过获取基本数据，获取订单详情，
			new GetFoundationLoader(mContext).execute();
		} else {
			// 添加订单，订单详情通过编辑之后在此页面显示
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					refresh(true);
				}
			});
		}
	}

	/**
	 * getExtras() is dereferenced, so the activity must be started with at least one extra.
	 * getString with a default returns the default when the key is absent. The serializable casts
	 * assume each extra, when present, has the named type; absent extras leave the fields null.
	 */
	private void initIntents() {
		mOrderId = getIntent().getExtras().getString(EXTRA_ORDER_ID, "0");
		mPageState = getIntent().getIntExtra(EXTRA_PAGE_MODE, STATE_VIEW);
		mComeFrom = getIntent().getExtras().getString(EXTRA_FROM, FROM_ORDERLIST);
		mPmsOrderInfo = (PmsOrderInfo) getIntent().getSerializableExtra(EXTRA_PMS_ORDER);
		mFoundationInfos = (GetFoundationInfoResponse) getIntent().getSerializableExtra(EXTRA_PMS_FOUNDATIONINFOS);
		mChannelInfos = (List<OrderChannelInfo>) getIntent().getSerializableExtra(EXTRA_PMS_CHANNELINFOS);
		mRoomStatus = (RoomStatus) getIntent().getSerializableExtra(EXTRA_PMS_ROOM_STATE);
		mRoomInfo = (RoomInfo) getIntent().getSerializableExtra(EXTRA_ROOM);
		mRoomTypeInfo = (RoomTypeInfo) getIntent().getSerializableExtra(EXTRA_ROOM_TYPE);
		mOrderOperate = (AbsOrderOperate) getIntent().getSerializableExtra(EXTRA_EDIT_ORDER_OPERATE);
		mForegroundOperate = (AbsForegroundOperate) getIntent().getSerializableExtra(EXTRA_EDIT_FOREGROUND_OPERATE);

	}

	private void initParameter() {
	}

	/**
	 * Finds views and sets this activity as click listener for the top and bottom buttons. The
	 * scroll area and bottom bar start hidden and become visible in refresh.
	 */
	private void initViews() {
		_rootView = findViewById(R.id._rootView);
		_topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		_backBtn = (BackImageButton) findViewById(R.id._back_btn);
		_titleTv = (TextView) findViewById(R.id.title_tv);
		_orderIdTv = (TextView) findViewById(R.id._orderIdTv);
		_addBtn = (TextView) findViewById(R.id.add_btn);
		_moreLayout = (LinearLayout) findViewById(R.id._moreLayout);
		_clearingsLayout = (FrameLayout) findViewById(R.id._clearingsLayout);

		_scrollView = (PullToRefreshScrollView) findViewById(R.id._scrollView);
		_buttomLayout = (LinearLayout) findViewById(R.id._buttomLayout);
		_clientSpaceView = findViewById(R.id._clientSpaceView);
		_singleBtnLayout = (LinearLayout) findViewById(R.id.single_btn_layout);
		_singleBtn = (Button) findViewById(R.id.single_btn);
		_twoBtnLayout = (LinearLayout) findViewById(R.id.two_btn_layout);
		_twoLayoutOneButton = (Button) findViewById(R.id.two_layout_one_btn);
		_twoLayoutTwoButton = (Button) findViewById(R.id.two_layout_two_btn);
		_moreBtnLayout = (LinearLayout) findViewById(R.id.more_btn_layout);
		_moreLayoutOneBtn = (Button) findViewById(R.id.more_layout_one_btn);
		_moreLayoutTwoBtn = (Button) findViewById(R.id.more_layout_two_btn);
		_moreLayoutMoreBtn = (TextView) findViewById(R.id.more_layout_more_btn);

		_backBtn.setOnClickListener(this);
		_singleBtn.setOnClickListener(this);
		_twoLayoutOneButton.setOnClickListener(this);
		_addBtn.setOnClickListener(this);
		_twoLayoutTwoButton.setOnClickListener(this);
		_moreLayoutOneBtn.setOnClickListener(this);
		_moreLayoutTwoBtn.setOnClickListener(this);
		_moreLayoutMoreBtn.setOnClickListener(this);

		_scrollView.setVisibility(View.GONE);
		_buttomLayout.setVisibility(View.GONE);

		// Pull-to-refresh starts disabled and is switched to pull-from-start only in view mode, so
		// edit and add pages cannot reload and lose local changes; pulling down calls init again.
		_scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		if (isViewPageMode()) {
			_scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			_scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					init();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				}
			});
		}
	}

	/**
	 * Creates fresh fragments and places each into its container with replace in one transaction,
	 * so calling init again swaps in new instances instead of stacking them.
	 */
	private void initFragment() {
		mOrderFragment = new OrderFragment();
		mClientFragment = new ClientFragment();
		mRoomFragment = new RoomFragment();
		mSpendingFragment = new SpendingFragment();
		mReceiptsFragment = new ReceiptsFragment();
		mClearingsFragment = new ClearingsFragment();
		mFragmentManager = getSupportFragmentManager();
		mTransaction = mFragmentManager.beginTransaction();
		mTransaction.replace(R.id.order_layout, mOrderFragment);
		mTransaction.replace(R.id.client_layout, mClientFragment);
		mTransaction.replace(R.id.room_layout, mRoomFragment);
		mTransaction.replace(R.id.spending_layout, mSpendingFragment);
		mTransaction.replace(R.id.receipts_layout, mReceiptsFragment);
		mTransaction.replace(R.id._clearingsLayout, mClearingsFragment);
		mTransaction.commit();
	}

	public boolean isViewPageMode() {
		return mPageState == STATE_VIEW;
	}

	public boolean isAddPageMode() {
		return mPageState == STATE_ADD;
	}

	public boolean isEditPageMode() {
		return mPageState == STATE_EDIT;
	}

	/**
	 * 初始数据刷新 ，加载完基本数据后 进行订单数据加载开始刷新、
	 * 
	 * @param refreshScan
	 *            是否把扫描得到的客人信息加入订单
	 * */
	private void refresh(boolean refreshScan) {
		statistcsLoadingDurationEnd();
		if (mPmsOrderInfo == null) {
			mPmsOrderInfo = makeDefaultPmsOrderInfo();
		}
		if (refreshScan) {
			addClientByScan();
		}
		refreshTopLayout();
		refreshOperateLayout();
		refreshOrderFragment();
		refreshClientFragment();
		refreshRoomFragment();
		refreshSpendingFragment();
		refreshReceiptsFragment();
		refreshClearingsFragment();
		_scrollView.setVisibility(View.VISIBLE);
		_scrollView.onRefreshComplete();
	}

	/**
	 * 刷新头部布局，不同模式下头部的布局展示是不一样的
	 * */
	private void refreshTopLayout() {
		switch (mPageState) {
		case STATE_VIEW:
			_addBtn.setVisibility(View.GONE);
			_titleTv.setText("查看订单");
			_orderIdTv.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(mPmsOrderInfo.ExtraOrderNo)){
			_orderIdTv.setText(""+mPmsOrderInfo.OrderNumber);
			}else{
				_orderIdTv.setText(""+mPmsOrderInfo.ExtraOrderNo);
			}
			break;
		case STATE_EDIT:
			_addBtn.setVisibility(View.VISIBLE);
			if (mOrderOperate != null)
				_titleTv.setText(mOrderOperate.name);
			_orderIdTv.setVisibility(View.GONE);
			break;
		case STATE_ADD:
			_addBtn.setVisibility(View.VISIBLE);
			// The new-order title is set only when a foreground operate was passed in; otherwise
			// the title keeps its previous text.
			if (mForegroundOperate != null)
				_titleTv.setText("新订单");
			_orderIdTv.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 初始化操作按钮的数量和按钮的状态;
	 * 
	 * */
	private void initOperateLayout() {
		List<AbsOrderAction> orderActions = new ArrayList<AbsOrderAction>();
		if (isViewPageMode()) {
			operateList = OperateHelper.getPmsOrderOperates1(mPmsOrderInfo);
		} else {
			if (isAddPageMode()) {
				orderActions = mForegroundOperate.getActions();
			} else {
				orderActions = mOrderOperate.getActions();
			}
		}
		// 开始刷新界面
		refreshOperateLayoutViews(orderActions);

	}

	/**
	 * 刷新操作按钮
	 * 
	 * */
	private void refreshOperateLayout() {
		operateList.clear();
		mMoreOperateList.clear();
		if (isFirstOpen) {
			initOperateLayout();
		} else {
			List<AbsOrderAction> orderActions = new ArrayList<AbsOrderAction>();
			if (isViewPageMode()) {
				operateList = OperateHelper.getPmsOrderOperates1(mPmsOrderInfo);
			} else {
				if (isAddPageMode()) {
					orderActions = mForegroundOperate.getActions(mPmsOrderInfo);
				} else {
					orderActions = mOrderOperate.getActions(mPmsOrderInfo);
				}
			}
			// 开始刷新界面
			refreshOperateLayoutViews(orderActions);

		}

	}

	/**
	 * 刷新底部操作界面
	 * **/
	private void refreshOperateLayoutViews(List<AbsOrderAction> orderActions) {
		// 添加或者编辑模式下, 按钮来自传递来的参数orderActions
		if (!isViewPageMode()) {
			if (orderActions == null || orderActions.size() == 0) {
				_buttomLayout.setVisibility(View.INVISIBLE);
			} else {
				_buttomLayout.setVisibility(View.VISIBLE);
				int actionNum = orderActions.size();
				if (actionNum == 1) {
					// 一个按钮
					_singleBtnLayout.setVisibility(View.VISIBLE);
					_twoBtnLayout.setVisibility(View.GONE);
					_moreBtnLayout.setVisibility(View.GONE);
					_singleBtn.setText(orderActions.get(0).name);
					_singleBtn.setTag(orderActions.get(0));
				} else if (actionNum == 2) {
					// 两个按钮
					_singleBtnLayout.setVisibility(View.GONE);
					_twoBtnLayout.setVisibility(View.VISIBLE);
					_moreBtnLayout.setVisibility(View.GONE);
					_twoLayoutOneButton.setText(orderActions.get(0).name);
					_twoLayoutOneButton.setTag(orderActions.get(0));
					_twoLayoutTwoButton.setText(orderActions.get(1).name);
					_twoLayoutTwoButton.setTag(orderActions.get(1));
				} else {
					// 大于两个按钮
					_singleBtnLayout.setVisibility(View.GONE);
					_twoBtnLayout.setVisibility(View.GONE);
					_moreBtnLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// 查看模式下的订单操作
			int opeNum = operateList.size();
			if (opeNum != 0) {
				_buttomLayout.setVisibility(View.VISIBLE);
				if (opeNum == 1) {
					// 一个操作集合
					_singleBtnLayout.setVisibility(View.VISIBLE);
					_twoBtnLayout.setVisibility(View.GONE);
					_moreBtnLayout.setVisibility(View.GONE);
					_singleBtn.setText(operateList.get(0).name);
					_singleBtn.setTag(operateList.get(0));
				} else if (opeNum == 2) {
					// 两个操作集合
					_singleBtnLayout.setVisibility(View.GONE);
					_twoBtnLayout.setVisibility(View.VISIBLE);
					_moreBtnLayout.setVisibility(View.GONE);
					_twoLayoutOneButton.setText(operateList.get(0).name);
					_twoLayoutOneButton.setTag(operateList.get(0));
					_twoLayoutTwoButton.setText(operateList.get(1).name);
					_twoLayoutTwoButton.setTag(operateList.get(1));
				} else {
					// 三个或者三个不同的操作按钮，显示两个按钮加上更多的实现方法
					_singleBtnLayout.setVisibility(View.GONE);
					_twoBtnLayout.setVisibility(View.GONE);
					_moreBtnLayout.setVisibility(View.VISIBLE);
					_moreLayoutOneBtn.setText(operateList.get(0).name);
					_moreLayoutOneBtn.setTag(operateList.get(0));
					_moreLayoutTwoBtn.setText(operateList.get(1).name);
					_moreLayoutTwoBtn.setTag(operateList.get(1));
					// The first two operates sit on buttons, so the rest go to the more menu.
					// Example: operates [A, B, C, D] put A and B on buttons, and after copying and
					// removing index 0 twice mMoreOperateList is [C, D].
					mMoreOperateList.addAll(operateList);
					mMoreOperateList.remove(0);
					mMoreOperateList.remove(0);
				}
			}
		}
	}

	/**
	 * Each fragment receives the current mPmsOrderInfo or one of its lists, so all refresh*
	 * methods need refresh to have made mPmsOrderInfo non-null first.
	 */
	private void refreshOrderFragment() {
		mOrderFragment.refreshViews(mPmsOrderInfo);
	}

	private void refreshClientFragment() {
		mClientFragment.refreshViews(mPmsOrderInfo.OrderClientInfo);
	}

	private void refreshRoomFragment() {
		mRoomFragment.refreshViews(mPmsOrderInfo, mPmsOrderInfo.OrderDetails);
	}

	private void refreshSpendingFragment() {
		mSpendingFragment.refreshViews(mPmsOrderInfo);
	}

	private void refreshReceiptsFragment() {
		mReceiptsFragment.refreshViews(mPmsOrderInfo, mPmsOrderInfo.OrderPayments);
	}

	private void refreshClearingsFragment() {
		mClearingsFragment.refreshViews(mPmsOrderInfo);
	}

	/**
	 * Named buttons are handled directly. Any other registered button is an operate or action
	 * button whose tag was set in refreshOperateLayoutViews; the cast depends on the page mode,
	 * which is what decided the tag type.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id._back_btn:
			onBackPressed();
			break;
		case R.id.add_btn:
			openAddOrderInfoPopWindow();
			break;
		case R.id.more_layout_more_btn:
			openMoreMenu();
			break;
		default:
			if (!isViewPageMode()) {
				AbsOrderAction action = (AbsOrderAction) v.getTag();
				doAction(action);
			} else {
				AbsOrderOperate operate = (AbsOrderOperate) v.getTag();
				doOperate(operate);
			}
			break;
		}
	}

	/**
	 * 以编辑模式重新打开本页面，通过{@link Extra#REQ_EDIT}返回结果
	 * */
	private void reOpenThisPageByEdit(AbsOrderOperate operate) {
		Intent intent = new Intent(this, OrderHandingActivity.class);
		intent.putExtra(OrderHandingActivity.EXTRA_ORDER_ID, mOrderId);
		intent.putExtra(OrderHandingActivity.EXTRA_PAGE_MODE, STATE_EDIT);
		intent.putExtra(OrderHandingActivity.EXTRA_PMS_ORDER, mPmsOrderInfo);
		intent.putExtra(OrderHandingActivity.EXTRA_PMS_FOUNDATIONINFOS, mFoundationInfos);
		intent.putExtra(OrderHandingActivity.EXTRA_PMS_CHANNELINFOS, (Serializable) mChannelInfos);
		intent.putExtra(OrderHandingActivity.EXTRA_EDIT_ORDER_OPERATE, operate);
		intent.putExtra(EXTRA_ROOM, mRoomInfo);
		intent.putExtra(EXTRA_ROOM_TYPE, mRoomTypeInfo);
		startActivityForResult(intent, Extra.REQ_EDIT);
	}

	/**
	 * 执行订单操作；带有后续动作的操作以编辑模式重新打开本页面
	 * */
	private void doOperate(AbsOrderOperate operate) {
		List<AbsOrderAction> actions = operate.getActions();
		if (actions == null || actions.size() == 0) {
			if (operate instanceof ViewLogOperate) {
				// 查看日志
				Intent intent = new Intent(mContext, OrderOperationLogDetailActivity.class);
				intent.putExtra("orderInfo", mPmsOrderInfo);
				startActivity(intent);
			} else if (operate instanceof DeleteOrderOperate) {
				// 删除订单
				new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("确定需要删除本订单吗?").setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new SaveDetailLoader(mContext).execute(operate);
					}
				}).setPositiveButton("取消", null).show();
			} else if (operate instanceof ViewOriginalOrderOperate) {
				// 查看原始订单
				Intent intent = new Intent(mContext, OrderCtripDetailActivity.class);
				intent.putExtra("Intent_Order_Id", mPmsOrderInfo.PmsOrderId);
				intent.putExtra("Intent_Extra_Order_Num", mPmsOrderInfo.ExtraOrderNo);
				startActivity(intent);
			}
		} else {
			reOpenThisPageByEdit(operate);
		}
		statisticsOperate(operate);
	}

	/**
	 * Reads the latest order back from the order fragment before validating, so validation and the
	 * save see the user's edits; the save starts only when checkPmsOrderInfo passes, while the
	 * statistic is recorded either way.
	 */
	private void doAction(AbsOrderAction action) {
		updatePmsOrderInfo();
		if (checkPmsOrderInfo()) {
			new SaveDetailLoader(mContext).execute(action);
		}
		statisticsAction(action);
	}

	/**
	 * Records one StatService event by matching the operate's display name against fixed labels; a
	 * name that matches none records nothing.
	 */
	private void statisticsOperate(AbsOrderOperate orderOperate) {
		if ("修改订单".equals(orderOperate.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_OperateModifyOrder_Key), getString(R.string.Event_OperateModifyOrder_Value));
		} else if ("离店结算".equals(orderOperate.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_OperateClearing_Key), getString(R.string.Event_OperateClearing_Value));
		} else if ("办理入住".equals(orderOperate.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_OperateCheckin_Key), getString(R.string.Event_OperateCheckin_Value));
		} else if ("分房".equals(orderOperate.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_OperateAllotRoom_Key), getString(R.string.Event_OperateAllotRoom_Value));
		} else if ("查看原始订单".equals(orderOperate.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_OperateViewOriginalOrder_Key), getString(R.string.Event_OperateViewOriginalOrder_Value));
		} else if ("查看日志".equals(orderOperate.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_OperateViewLog_Key), getString(R.string.Event_OperateViewLog_Value));
		} else if ("恢复入住".equals(orderOperate.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_OperateResumeStayIn_Key), getString(R.string.Event_OperateResumeStayIn_Value));
		} else if ("恢复预订".equals(orderOperate.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_OperateResumeReserve_Key), getString(R.string.Event_OperateResumeReserve_Value));
		} else if ("取消订单".equals(orderOperate.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_OperateCancelOrder_Key), getString(R.string.Event_OperateCancelOrder_Value));
		} else if ("删除订单".equals(orderOperate.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_OperateDeleteOrder_Key), getString(R.string.Event_OperateDeleteOrder_Value));
		}
	}

	/**
	 * Same as statisticsOperate but for the bottom-bar action names; a name outside the list
	 * records nothing.
	 */
	private void statisticsAction(AbsOrderAction orderAction) {
		if ("补录订单".equals(orderAction.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_ActionAppendOrder_Key), getString(R.string.Event_ActionAppendOrder_Value));
		} else if ("确定离店".equals(orderAction.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_ActionConfireLeave_Key), getString(R.string.Event_ActionConfireLeave_Value));
		} else if ("办理入住".equals(orderAction.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_ActionDoCheckin_Key), getString(R.string.Event_ActionDoCheckin_Value));
		} else if ("确定分房".equals(orderAction.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_ActionConfireAllotRoom_Key), getString(R.string.Event_ActionConfireAllotRoom_Value));
		} else if ("办理预订".equals(orderAction.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_ActionDoReserve_Key), getString(R.string.Event_ActionDoReserve_Value));
		} else if ("确定恢复入住".equals(orderAction.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_ActionConfireResumeStayIn_Key), getString(R.string.Event_ActionConfireResumeStayIn_Value));
		} else if ("确定恢复预订".equals(orderAction.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_ActionConfireResumeReserve_Key), getString(R.string.Event_ActionConfireResumeReserve_Value));
		} else if ("确定取消订单".equals(orderAction.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_ActionConfireCancelOrder_Key), getString(R.string.Event_ActionConfireCancelOrder_Value));
		} else if ("保存".equals(orderAction.name)) {
			StatService.onEvent(mContext, getString(R.string.Event_ActionSave_Key), getString(R.string.Event_ActionSave_Value));
		}
	}

	/**
	 * Ends the entry-duration event chosen by mComeFrom; FROM_SCAN and any other source have no
	 * branch and end nothing.
	 */
	private void statistcsEventDurationJumpEnd() {
		if (mComeFrom.equals(FROM_ORDERLIST)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_JumpOrderHandingViewFromOrderList_Key),
					getString(R.string.EventDuration_JumpOrderHandingViewFromOrderList_Value));
		} else if (mComeFrom.equals(FROM_ONEDIMENS)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_JumpOrderViewFromOneDimens_Key),
					getString(R.string.EventDuration_JumpOrderHandingViewFromOneDimens_Value));
		} else if (mComeFrom.equals(FROM_TWODIMENS)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_JumpOrderHandingViewFromTwoDimens_Key),
					getString(R.string.EventDuration_JumpOrderHandingViewFromTwoDimens_Value));
		}
	}

	/**
	 * 调用刷新接口开始计时，获取订单以及获取刷新页面时
	 * */
	private void statistcsLoadingDurationStart() {
		if (isViewPageMode()) {
			StatService.onEventStart(mContext, getString(R.string.EventDuration_PageLoadingOrderView_Key), getString(R.string.EventDuration_PageLoadingOrderView_Value));
		} else {
			StatService.onEventStart(mContext, getString(R.string.EventDuration_PageLoadingOrderEdit_Key), getString(R.string.EventDuration_PageLoadingOrderEdit_Value));
		}
	}

	/**
	 * 调用刷新接口结束计时，获取订单以及获取刷新页面时
	 * */
	private void statistcsLoadingDurationEnd() {
		if (isViewPageMode()) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_PageLoadingOrderView_Key), getString(R.string.EventDuration_PageLoadingOrderView_Value));
		} else {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_PageLoadingOrderEdit_Key), getString(R.string.EventDuration_PageLoadingOrderEdit_Value));
		}
	}

	/**
	 * Starts a duration event keyed by the exact string passed in; SaveDetailLoader passes the
	 * action's value, and a string outside the listed labels starts nothing.
	 */
	private void statistcsActionDurationStart(String actionName) {
		if ("补录订单".equals(actionName)) {
			StatService.onEventStart(mContext, getString(R.string.EventDuration_ActionAppendOrder_Key), getString(R.string.EventDuration_ActionAppendOrder_Value));
		} else if ("确定离店".equals(actionName)) {
			StatService.onEventStart(mContext, getString(R.string.EventDuration_ActionConfireLeave_Key), getString(R.string.EventDuration_ActionConfireLeave_Value));
		} else if ("办理入住".equals(actionName)) {
			StatService.onEventStart(mContext, getString(R.string.EventDuration_ActionDoCheckin_Key), getString(R.string.EventDuration_ActionDoCheckin_Value));
		} else if ("确定分房".equals(actionName)) {
			StatService.onEventStart(mContext, getString(R.string.EventDuration_ActionConfireAllotRoom_Key), getString(R.string.EventDuration_ActionConfireAllotRoom_Value));
		} else if ("办理预订".equals(actionName)) {
			StatService.onEventStart(mContext, getString(R.string.EventDuration_ActionDoReserve_Key), getString(R.string.EventDuration_ActionDoReserve_Value));
		} else if ("确定恢复入住".equals(actionName)) {
			StatService.onEventStart(mContext, getString(R.string.EventDuration_ActionConfireResumeStayIn_Key), getString(R.string.EventDuration_ActionConfireResumeStayIn_Value));
		} else if ("确定恢复预订".equals(actionName)) {
			StatService.onEventStart(mContext, getString(R.string.EventDuration_ActionConfireResumeReserve_Key), getString(R.string.EventDuration_ActionConfireResumeReserve_Value));
		} else if ("确定取消订单".equals(actionName)) {
			StatService.onEventStart(mContext, getString(R.string.EventDuration_ActionConfireCancelOrder_Key), getString(R.string.EventDuration_ActionConfireCancelOrder_Value));
		} else if ("保存".equals(actionName)) {
			StatService.onEventStart(mContext, getString(R.string.EventDuration_ActionSave_Key), getString(R.string.EventDuration_ActionSave_Value));
		}
	}

	/**
	 * Counterpart of statistcsActionDurationStart with the same labels; SaveDetailLoader calls it
	 * after a successful save.
	 */
	private void statistcsActionDurationEnd(String actionName) {
		if ("补录订单".equals(actionName)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_ActionAppendOrder_Key), getString(R.string.EventDuration_ActionAppendOrder_Value));
		} else if ("确定离店".equals(actionName)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_ActionConfireLeave_Key), getString(R.string.EventDuration_ActionConfireLeave_Value));
		} else if ("办理入住".equals(actionName)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_ActionDoCheckin_Key), getString(R.string.EventDuration_ActionDoCheckin_Value));
		} else if ("确定分房".equals(actionName)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_ActionConfireAllotRoom_Key), getString(R.string.EventDuration_ActionConfireAllotRoom_Value));
		} else if ("办理预订".equals(actionName)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_ActionDoReserve_Key), getString(R.string.EventDuration_ActionDoReserve_Value));
		} else if ("确定恢复入住".equals(actionName)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_ActionConfireResumeStayIn_Key), getString(R.string.EventDuration_ActionConfireResumeStayIn_Value));
		} else if ("确定恢复预订".equals(actionName)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_ActionConfireResumeReserve_Key), getString(R.string.EventDuration_ActionConfireResumeReserve_Value));
		} else if ("确定取消订单".equals(actionName)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_ActionConfireCancelOrder_Key), getString(R.string.EventDuration_ActionConfireCancelOrder_Value));
		} else if ("保存".equals(actionName)) {
			StatService.onEventEnd(mContext, getString(R.string.EventDuration_ActionSave_Key), getString(R.string.EventDuration_ActionSave_Value));
		}
	}

	/**
	 * 弹出添加信息界面
	 * */
	private void openAddOrderInfoPopWindow() {
		new BasePopupWindow(this) {
			@Override
			public void configTitleBar(RelativeLayout titerBar) {
				titerBar.setVisibility(View.GONE);
			}

			@Override
			public void configTitleBarLeftView(TextView leftView) {
			}

			@Override
			public void configTitleBarCenterView(TextView centerView) {
			}

			@Override
			public void configTitleBarRightView(TextView rightView) {
			}

			@Override
			public void configContentView(LinearLayout linearLayout) {
				View rootView = LayoutInflater.from(mContext).inflate(R.layout.order_handing_activity_add_orderinfo_layout, null);
				LinearLayout _customerLayout = (LinearLayout) rootView.findViewById(R.id.client_layout);
				LinearLayout _roomLayout = (LinearLayout) rootView.findViewById(R.id.room_layout);
				LinearLayout _spendingLayout = (LinearLayout) rootView.findViewById(R.id.spending_layout);
				LinearLayout _receiptsLayout = (LinearLayout) rootView.findViewById(R.id.receipts_layout);
				LinearLayout _remindLayout = (LinearLayout) rootView.findViewById(R.id.remind_layout);
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, OrderHandingEditActivity.class);
						switch (v.getId()) {
						case R.id.client_layout:
							intent.putExtra("extra_fn", 0);
							intent.putExtra("FoundationInfos", mFoundationInfos);
							intent.putExtra("mClientInfos", (Serializable) makeDefaultClients());
							startActivityForResult(intent, Extra.REQ_CLIENT_ADD);
							StatService.onEvent(mContext, getString(R.string.Event_AddClient_Key), getString(R.string.Event_AddClient_Value));
							break;
						case R.id.room_layout:
							// The room entry passes the whole order instead of foundation info,
							// together with one default order detail.
							intent.putExtra("extra_fn", 4);
							intent.putExtra("extra_db_pms_order_info", mPmsOrderInfo);
							intent.putExtra("mOrderDetails", (Serializable) makeDefaultOrderDetails());
							startActivityForResult(intent, Extra.REQ_CHECKIN_ADD);
							StatService.onEvent(mContext, getString(R.string.Event_AddRoom_Key), getString(R.string.Event_AddRoom_Value));
							break;
						case R.id.spending_layout:
							intent.putExtra("extra_fn", 5);
							intent.putExtra("FoundationInfos", mFoundationInfos);
							intent.putExtra("mSpendingInfos", (Serializable) makeDefaultOrderSpendings());
							startActivityForResult(intent, Extra.REQ_SPENDING_ADD);
							StatService.onEvent(mContext, getString(R.string.Event_AddSpending_Key), getString(R.string.Event_AddSpending_Value));
							break;
						case R.id.receipts_layout:
							intent.putExtra("extra_fn", 1);
							intent.putExtra("FoundationInfos", mFoundationInfos);
							intent.putExtra("mReceiptsInfos", (Serializable) makeDefaultOrderPayments());
							startActivityForResult(intent, Extra.REQ_RECEIPTS_ADD);
							StatService.onEvent(mContext, getString(R.string.Event_AddReceipts_Key), getString(R.string.Event_AddReceipts_Value));
							break;
						case R.id.remind_layout:
							intent.putExtra("extra_fn", 3);
							intent.putExtra("FoundationInfos", mFoundationInfos);
							intent.putExtra("mRemind", (Serializable) makeDefaultOrderReminds());
							startActivityForResult(intent, Extra.REQ_REMIND_ADD);
							StatService.onEvent(mContext, getString(R.string.Event_AddRemind_Key), getString(R.string.Event_AddRemind_Value));
							break;
						default:
							break;
						}
						dismiss();
					}
				};
				_customerLayout.setOnClickListener(onClickListener);
				_roomLayout.setOnClickListener(onClickListener);
				_spendingLayout.setOnClickListener(onClickListener);
				_receiptsLayout.setOnClickListener(onClickListener);
				_remindLayout.setOnClickListener(onClickListener);

				linearLayout.addView(rootView);
			}

			@Override
			public boolean configAutoLight() {
				return false;
			}
		// 弹出框位置
		}.showAsDropDown(_addBtn, -UnitConverter.dip2px(this.mContext, 100), UnitConverter.dip2px(this.mContext, 10));
	}

	/**
	 * 刚开始进入界面所做的提示
	 * */
	private void openTipsAboutAdd() {
		new BasePopupWindow(this) {
			@Override
			public void configTitleBar(RelativeLayout titerBar) {
				titerBar.setVisibility(View.GONE);
			}

			@Override
			public void configTitleBarLeftView(TextView leftView) {
			}

			@Override
			public void configTitleBarCenterView(TextView centerView) {
			}

			@Override
			public void configTitleBarRightView(TextView rightView) {
			}

			@Override
			public void configContentView(LinearLayout linearLayout) {
				linearLayout.setBackgroundResource(R.drawable.order_handing_tips_about_add_bg);
				TextView textView = new TextView(mContext);
				textView.setText("点击\"添加\",可添加房间入住人、\n消费及收款记录和前台提醒。");
				textView.setTextColor(getResources().getColor(R.color.public_white));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				textView.setLineSpacing(0, 1.5f);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textView.setLayoutParams(params);
				linearLayout.addView(textView);
			}

			@Override
			public boolean configAutoLight() {
				return false;
			}
		}.showAsDropDown(_addBtn, -UnitConverter.dip2px(this.mContext, 100), UnitConverter.dip2px(this.mContext, 10));
	}

	/**
	 * 刚开始进入界面所做的提示
	 * */
	private void openTipsAboutMore() {
		new BasePopupWindow(this) {
			@Override
			public void configTitleBar(RelativeLayout titerBar) {
				titerBar.setVisibility(View.GONE);
			}

			@Override
			public void configTitleBarLeftView(TextView leftView) {
			}

			@Override
			public void configTitleBarCenterView(TextView centerView) {
			}

			@Override
			public void configTitleBarRightView(TextView rightView) {
			}

			@Override
			public void configContentView(LinearLayout linearLayout) {
				linearLayout.setBackgroundResource(R.drawable.order_handing_tips_about_more_bg);
				TextView textView = new TextView(mContext);
				textView.setTextColor(getResources().getColor(R.color.public_white));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				textView.setLayoutParams(params);
				textView.setLineSpacing(0, 1.5f);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textView.setText("撤销、删除等其它操作,可\n点击\"更多\"。");
				linearLayout.addView(textView);
			}

			@Override
			public boolean configAutoLight() {
				return false;
			}
		}.showAsDropDown(_moreLayoutMoreBtn, -UnitConverter.dip2px(this.mContext, 60), -UnitConverter.dip2px(this.mContext, 110));
	}

	/**
	 * 创建默认的值对象
	 * */
	private PmsOrderInfo makeDefaultPmsOrderInfo() {
		PmsOrderInfo pmsOrderInfo = new PmsOrderInfo();
		pmsOrderInfo.PmsOrderId = "0";
		pmsOrderInfo.LastArrivalTime = 1800;
		pmsOrderInfo.HotelId = UserPreference.getHotelId(mContext);
		pmsOrderInfo.NormalContactPhone = true;
		if (mFoundationInfos.PaymentTypes != null && !mFoundationInfos.PaymentTypes.isEmpty()) {
			pmsOrderInfo.PaymentType = mFoundationInfos.PaymentTypes.get(0).Key;
		}
		pmsOrderInfo.OrderReminds = new ArrayList<GetClocksResponse.Clock>();
		pmsOrderInfo.OrderClientInfo = new ArrayList<OrderDetail.OrderClientInfoClass>();
		pmsOrderInfo.Channel = new OrderChannelInfo();
		if (mChannelInfos != null && !mChannelInfos.isEmpty()) {
			pmsOrderInfo.Channel.ChannelId = mChannelInfos.get(0).ChannelId;
			pmsOrderInfo.Channel.ChannelName = mChannelInfos.get(0).ChannelName;
		}
		pmsOrderInfo.Contact = new ContactInfo();
		pmsOrderInfo.Contact.Name = "";
		pmsOrderInfo.Contact.Email = "";
		pmsOrderInfo.Contact.IDCard = "";
		pmsOrderInfo.Contact.IDNOType = "10000";
		pmsOrderInfo.Contact.Phone = "";
		pmsOrderInfo.OrderDetails = new ArrayList<OrderDetail>();
		OrderDetail orderDetail = new OrderDetail();
		orderDetail.ActionFlag = true;
		orderDetail.ActiveStatus = "T";
		if (mRoomInfo != null) {
			// The detail takes mRoomInfo by reference, so setting RoomTypeId and RoomTypeName
			// below also changes the mRoomInfo field itself.
			orderDetail.Room = mRoomInfo;
			orderDetail.Room.LockStatus = mRoomInfo.LockStatus;
			if (mRoomTypeInfo != null) {
				orderDetail.Room.RoomTypeId = mRoomTypeInfo.RoomTypeId;
				orderDetail.Room.RoomTypeName = mRoomTypeInfo.RoomTypeName;

			}
		} else {
			orderDetail.Room = new RoomInfo();
		}
		if (mRoomTypeInfo != null) {
			orderDetail.RoomType = mRoomTypeInfo;
		} else {
			orderDetail.RoomType = new RoomTypeInfo();
		}
		/*
		 * 入住、离店时间
		 * 有传递过来的房态信息时，使用房态信息当中的日期，否则使用当天
		 * */
		if (mRoomStatus != null) {
			// Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so any time on a
			// given day becomes that day's 00:00. StayOutDate is then exactly one day later, so
			// the default stay is one night.
			orderDetail.StayInDate = DateUtils.parse(DateUtils.format(mRoomStatus.date, "yyyy-MM-dd"), "yyyy-MM-dd");
			orderDetail.RoomFee = mRoomStatus.Price;
		} else {
			orderDetail.StayInDate = DateUtils.parse(DateUtils.format(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
		}
		orderDetail.StayOutDate = DateUtils.addDays(orderDetail.StayInDate, 1);
		orderDetail.OrderClientInfo = new ArrayList<OrderDetail.OrderClientInfoClass>();
		orderDetail.RateAmountDetail = "400";
		orderDetail.OrderDetailId = 0L;
		pmsOrderInfo.OrderDetails.add(orderDetail);
		// A single spending placeholder with id "0" and amount "0.00" dated today is added;
		// payments start empty.
		pmsOrderInfo.OrderSpendings = new ArrayList<OrderSpending>();
		OrderSpending orderSpending = new OrderSpending();
		orderSpending.OrderSpendingId = "0";
		orderSpending.CreateTime = DateUtils.parse(DateUtils.format(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
		orderSpending.Amount = "0.00";
		pmsOrderInfo.OrderSpendings.add(orderSpending);
		pmsOrderInfo.OrderPayments = new ArrayList<OrderPayment>();
		return pmsOrderInfo;

	}

	/**
	 * 创建默认的值对象
	 **/
	private List<OrderDetail> makeDefaultOrderDetails() {
		List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
		OrderDetail orderDetail = new OrderDetail();
		orderDetail.ActionFlag = true;
		orderDetail.ActiveStatus = "T";
		orderDetail.Room = new RoomInfo();
		orderDetail.RoomType = new RoomTypeInfo();
		orderDetail.StayInDate = DateUtils.parse(DateUtils.format(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
		orderDetail.StayOutDate = DateUtils.addDays(orderDetail.StayInDate, 1);
		orderDetail.OrderClientInfo = new ArrayList<OrderDetail.OrderClientInfoClass>();
		orderDetail.RateAmountDetail = "400";
		orderDetail.OrderDetailId = 0L;
		orderDetails.add(orderDetail);
		return orderDetails;
	}

	/**
	 * 创建默认的值对象
	 **/
	private List<OrderDetail.OrderClientInfoClass> makeDefaultClients() {
		List<OrderDetail.OrderClientInfoClass> clientList = new ArrayList<OrderDetail.OrderClientInfoClass>();
		OrderDetail.OrderClientInfoClass client = new OrderDetail.OrderClientInfoClass();
		clientList.add(client);
		return clientList;
	}

	/**
	 * 创建默认的值消费信息
	 * **/
	private List<OrderSpending> makeDefaultOrderSpendings() {
		List<OrderSpending> orderSpendings = new ArrayList<OrderSpending>();
		OrderSpending spending = new OrderSpending();
		spending.isNewAdd = true;
		spending.CreateTime = new Date();
		orderSpendings.add(spending);
		return orderSpendings;
	}

	/**
	 * 创建默认的值收款信息
	 * **/
	private List<OrderPayment> makeDefaultOrderPayments() {
		List<OrderPayment> orderPayments = new ArrayList<OrderPayment>();
		OrderPayment payment = new OrderPayment();
		payment.isLocalNewAdd = true;
		payment.CreateTime = new Date();
		orderPayments.add(payment);
		return orderPayments;
	}

	/**
	 * 创建默认的值提醒信息
	 **/
	private List<GetClocksResponse.Clock> makeDefaultOrderReminds() {
		List<GetClocksResponse.Clock> reminds = new ArrayList<GetClocksResponse.Clock>();
		GetClocksResponse.Clock remind = new GetClocksResponse.Clock();
		remind.ClockSubType = mFoundationInfos.ClockSubTypes.get(0).Key;
		remind.ClockTime = new Date();
		reminds.add(remind);
		return reminds;
	}

	/**
	 * Lists the extra operates' names and appends a cancel item, so index which == size means
	 * cancel. Example: two extra operates give items 0 and 1 for them and 2 for cancel. An operate
	 * with actions is reopened directly, which skips the statistic that doOperate would record.
	 */
	private void openMoreMenu() {
		List<String> moreMenus = new ArrayList<String>();
		for (int i = 0; i < mMoreOperateList.size(); i++) {
			moreMenus.add(mMoreOperateList.get(i).name);
		}
		moreMenus.add("取消");
		new AlertDialog.Builder(mContext).setItems(moreMenus.toArray(new String[] {}), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 最后一项为取消
				if (which != mMoreOperateList.size()) {
					AbsOrderOperate operate = mMoreOperateList.get(which);
					List<AbsOrderAction> actions = operate.getActions();
					if (actions == null || actions.size() == 0) {
						doOperate(operate);
					} else {
						reOpenThisPageByEdit(operate);
					}
				}
			}
		}).show();
	}

	/**
	 * Only RSP_SAVE results are applied. *_EDIT codes replace a list with the returned one, *_ADD
	 * codes append to it, and refresh(false) then redraws. This holds for REQ_EDIT too, before the
	 * posted finish runs. Each branch assumes data and its bundle entry are non-null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Extra.RSP_SAVE) {
			switch (requestCode) {
			case Extra.REQ_REMARK_EDIT:
				Bundle extra_1 = data.getExtras();
				String remark = extra_1.getString(Extra.DB_REMARK);
				mPmsOrderInfo.Remark = remark;
				break;
			case Extra.REQ_REMARK_ADD:
				Bundle extra_2 = data.getExtras();
				String remark1 = extra_2.getString(Extra.DB_REMARK);
				mPmsOrderInfo.Remark = remark1;
				break;
			case Extra.REQ_CLIENT_EDIT:
				Bundle extra = data.getExtras();
				mPmsOrderInfo.OrderClientInfo.clear();
				mPmsOrderInfo.OrderClientInfo.addAll((List<OrderDetail.OrderClientInfoClass>) extra.getSerializable(Extra.DB_CLIENT));
				break;
			// Adds each returned client unless the list already contains it (by the client class's
			// equals) or its name equals the contact name; this needs Contact.Name non-null.
			case Extra.REQ_CLIENT_ADD:
				Bundle extra_3 = data.getExtras();
				ArrayList<OrderDetail.OrderClientInfoClass> clientList = (ArrayList<OrderDetail.OrderClientInfoClass>) extra_3.getSerializable(Extra.DB_CLIENT);
				for (int i = 0; i < clientList.size(); i++) {
					if (!mPmsOrderInfo.OrderClientInfo.contains(clientList.get(i))) {
						if (!mPmsOrderInfo.Contact.Name.equals(clientList.get(i).ClientName)) {
							mPmsOrderInfo.OrderClientInfo.add(clientList.get(i));
						}
					}
				}
				break;
			case Extra.REQ_CHECKIN_EDIT:
				Bundle extra_4 = data.getExtras();
				List<OrderDetail> orderDetails_1 = (List<OrderDetail>) extra_4.getSerializable(Extra.DB_CHECKIN);
				mPmsOrderInfo.OrderDetails.clear();
				mPmsOrderInfo.OrderDetails.addAll(orderDetails_1);
				break;
			case Extra.REQ_CHECKIN_ADD:
				Bundle extra_5 = data.getExtras();
				List<OrderDetail> orderDetails_2 = (List<OrderDetail>) extra_5.getSerializable(Extra.DB_CHECKIN);
				mPmsOrderInfo.OrderDetails.addAll(orderDetails_2);
				break;
			case Extra.REQ_SPENDING_EDIT:
				Bundle extra_6 = data.getExtras();
				mPmsOrderInfo.OrderSpendings.clear();
				mPmsOrderInfo.OrderSpendings.addAll((List<OrderSpending>) extra_6.getSerializable(Extra.DB_SPENDING));
				break;
			case Extra.REQ_SPENDING_ADD:
				Bundle extra_7 = data.getExtras();
				List<OrderSpending> orderSpendings = (List<OrderSpending>) extra_7.getSerializable(Extra.DB_SPENDING);
				// A returned spending with PayStatus "T" also creates a local "DEP" payment with
				// the same amount and method, flagged isLocalSpendingPayment so SaveDetailLoader
				// removes it before submitting. Example: spendings of 50.00 with "T" and 30.00
				// without add one 50.00 payment, and both spendings are appended.
				for (int i = 0; i < orderSpendings.size(); i++) {
					if ("T".equals(orderSpendings.get(i).PayStatus)) {
						OrderPayment orderPayment = new OrderPayment();
						orderPayment.CreateTime = new Date();
						orderPayment.Amount = orderSpendings.get(i).Amount;
						orderPayment.PaymentMethodId = orderSpendings.get(i).PaymentMethodId;
						orderPayment.isLocalSpendingPayment = true;
						orderPayment.AmountType = "DEP";
						mPmsOrderInfo.OrderPayments.add(orderPayment);
					}
				}
				mPmsOrderInfo.OrderSpendings.addAll((List<OrderSpending>) extra_7.getSerializable(Extra.DB_SPENDING));
				break;
			case Extra.REQ_RECEIPTS_EDIT:
				Bundle extra_8 = data.getExtras();
				mPmsOrderInfo.OrderPayments.clear();
				mPmsOrderInfo.OrderPayments.addAll((List<OrderPayment>) extra_8.getSerializable(Extra.DB_RECEIPTS));
				break;
			case Extra.REQ_RECEIPTS_ADD:
				Bundle extra_9 = data.getExtras();
				mPmsOrderInfo.OrderPayments.addAll((List<OrderPayment>) extra_9.getSerializable(Extra.DB_RECEIPTS));
				break;
			case Extra.REQ_REMIND_EDIT:
				Bundle extra_10 = data.getExtras();
				List<GetClocksResponse.Clock> remind = (List<GetClocksResponse.Clock>) extra_10.getSerializable(Extra.DB_REMIND);
				// Clears the old list object and then replaces the field with the returned list,
				// so the order ends up holding the returned list instance.
				mPmsOrderInfo.OrderReminds.clear();
				mPmsOrderInfo.OrderReminds = remind;
				break;
			case Extra.REQ_REMIND_ADD:
				Bundle extra_11 = data.getExtras();
				List<GetClocksResponse.Clock> remind1 = (List<GetClocksResponse.Clock>) extra_11.getSerializable(Extra.DB_REMIND);
				mPmsOrderInfo.OrderReminds.addAll(remind1);
				break;
			case Extra.REQ_EDIT:
				// Finishing is posted so that refresh(false) below runs before the page closes.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
				break;
			default:
				break;
			}
			refresh(false);
		}
	}

	/**
	 * 扫描完成之后对客人信息进行存储
	 ***/
	private void addClientByScan() {
		if (mPmsOrderInfo.OrderClientInfo == null) {
			mPmsOrderInfo.OrderClientInfo = new ArrayList<OrderDetail.OrderClientInfoClass>();
		}
		if (mComeFrom.equals(FROM_SCAN)) {
			if (CPMSScanManager.getInstance().isDataFromScan() && CPMSScanManager.getInstance().getClientInfosByScan().size() != 0) {
				for (int i = 0; i < CPMSScanManager.getInstance().getClientInfosByScan().size(); i++) {
					if (!mPmsOrderInfo.OrderClientInfo.contains(CPMSScanManager.getInstance().getClientInfosByScan().get(i))) {
						if (!mPmsOrderInfo.Contact.Name.equals(((OrderDetail.OrderClientInfoClass) CPMSScanManager.getInstance().getClientInfosByScan().get(i)).ClientName)) {
							mPmsOrderInfo.OrderClientInfo.add(CPMSScanManager.getInstance().getClientInfosByScan().get(i));
						}
					}
				}
			} else if (CPMSScanManager.getInstance().getClientInfosByClientList().size() != 0) {
				for (int i = 0; i < CPMSScanManager.getInstance().getClientInfosByClientList().size(); i++) {
					if (!mPmsOrderInfo.OrderClientInfo.contains(CPMSScanManager.getInstance().getClientInfosByClientList().get(i))) {
						if (!mPmsOrderInfo.Contact.Name.equals(((OrderDetail.OrderClientInfoClass) CPMSScanManager.getInstance().getClientInfosByClientList().get(i)).ClientName)) {
							mPmsOrderInfo.OrderClientInfo.add(CPMSScanManager.getInstance().getClientInfosByClientList().get(i));
						}

					}
				}
			}
		}
	}

	/**
	 * Pulls the order fragment's data back so edits made here are in mPmsOrderInfo before another
	 * screen opens, and clears isFirstOpen so later button rebuilds ask for actions based on the
	 * order.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mPmsOrderInfo != null) {
			updatePmsOrderInfo();
		}
		isFirstOpen = false;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The layout listener is registered on each resume; onLayoutChange relies on it to toggle
		// the clearings footer.
		_rootView.addOnLayoutChangeListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 从订单Fragment取回最新的订单数据
	 * 
	 * **/
	public void updatePmsOrderInfo() {
		mPmsOrderInfo = mOrderFragment.getBookInfo();
	}

	/**
	 * 校验订单信息：预订人姓名、联系电话及房间信息
	 * */
	private boolean checkPmsOrderInfo() {
		boolean b = false;
		// 姓名
		if (TextUtils.isEmpty(mPmsOrderInfo.Contact.Name)) {
			AdvanceToast.show(mContext, "请填写预订人姓名!");
		} else if (!TextUtils.isEmpty(mPmsOrderInfo.Contact.Phone) && !TelephonyUtils.isMobileNO(mPmsOrderInfo.Contact.Phone)) {
			AdvanceToast.show(mContext, "请填写正确的手机号,如果为座机号请填写在备注中.");
		} else {
			boolean hasChoiceOneDetail = false;
			if (mPmsOrderInfo.OrderDetails != null) {
				for (int i = 0; i < mPmsOrderInfo.OrderDetails.size(); i++) {
					if (mPmsOrderInfo.OrderDetails.get(i).ActionFlag) {
						hasChoiceOneDetail = true;

						RoomInfo roomInfo = mPmsOrderInfo.OrderDetails.get(i).Room;
						if (roomInfo == null ||
								TextUtils.isEmpty(roomInfo.RoomId)) {
							AdvanceToast.show(mContext, "请选择房间");
							return false;
						}
					}
				}
			}
			if (!hasChoiceOneDetail) {
				AdvanceToast.show(mContext, "请至少选择一条房间信息");
			} else {
				b = true;
			}
		}
		return b;
	}

	/**
	 * 获取基础数据
	 * */
	private class GetFoundationLoader extends BaseLoader {

		public GetFoundationLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... objects) {
			return OrderApi.getFoundationInfoMaps(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The result is used only when the base loader's onPostExecute returns false; this
			// method returns true in all cases.
			if (!super.onPostExecute(result)) {
				mFoundationInfos = (GetFoundationInfoResponse) result;
				/** mOrderId 为 "0" 时没有已有订单可获取 */
				if ("0".equals(mOrderId)) {
					new GetChannelsLoader(mContext).execute();
				} else {
					new GetDetailLoader(mContext).execute();
				}
			}
			return true;
		}
	}

	/**
	 * 获取渠道(用于填充表单)
	 * */
	private class GetChannelsLoader extends BaseLoader {

		public GetChannelsLoader(Activity pActivity) {
			super(pActivity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return OrderApi.getChannels(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				GetChannelsResponse response = (GetChannelsResponse) result;
				if (response.Channels == null || response.Channels.isEmpty()) {
					MyToast.show(mContext, "无渠道", 0);
				} else {
					mChannelInfos = response.Channels;
				}
				refresh(true);
			}
			return true;
		}
	}

	/**
	 * 修改订单信息
	 */
	private class SaveDetailLoader extends BaseLoader {
		// 界面的操作指令(对于订单列表的具体操作)
		private String action = null;
		private AbsOrderAction orderAction;
		private AbsOrderOperate orderOperate;

		public SaveDetailLoader(Activity pActivity) {
			super(pActivity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// params[0] may be an operate (a delete) or an action (a bottom-bar button); the
			// failed cast tells them apart, and only actions start a duration timer.
			try {
				orderOperate = (AbsOrderOperate) params[0];
				action = orderOperate.value;
			} catch (ClassCastException e) {
				orderAction = (AbsOrderAction) params[0];
				action = orderAction.value;
				statistcsActionDurationStart(action);
			}
			if (mPmsOrderInfo.Contact != null) {
				if (mPmsOrderInfo.Contact.Email == null) {
					mPmsOrderInfo.Contact.Email = "";
				}
				if (mPmsOrderInfo.Contact.IDCard == null) {
					mPmsOrderInfo.Contact.IDCard = "";
				}
			}
			if (mPmsOrderInfo.OrderClientInfo != null) {
				for (int i = 0; i < mPmsOrderInfo.OrderClientInfo.size(); i++) {
					if (mPmsOrderInfo.OrderClientInfo.get(i).ClientEmail == null) {
						mPmsOrderInfo.OrderClientInfo.get(i).ClientEmail = "";
					}
				}
			}
			if (mPmsOrderInfo.OrderPayments != null) {
				for (int i = 0; i < mPmsOrderInfo.OrderPayments.size(); i++) {
					mPmsOrderInfo.OrderPayments.get(i).ActiveStatus = "T";
				}
			}
			if (mPmsOrderInfo.OrderSpendings != null) {
				for (int i = 0; i < mPmsOrderInfo.OrderSpendings.size(); i++) {
					if (mPmsOrderInfo.OrderSpendings.get(i).Remark == null) {
						mPmsOrderInfo.OrderSpendings.get(i).Remark = " ";
					}
				}
			}
			// 当修改订单 订单状态为 已经预订时，房间状态如果不为空则置空 
			if ("RCV".equals(mPmsOrderInfo.OrderStatus)) {
				for (int i = 0; i < mPmsOrderInfo.OrderDetails.size(); i++) {
					mPmsOrderInfo.OrderDetails.get(i).OrderDetailStatus = "";
				}
				// 已预订状态下的入住或离店按分房提交
				if (action.equals("CheckIn") || action.equals("Leave")) {
					action = "Assign";
				}
			}
			if (mPmsOrderInfo.OrderPayments != null) {
				// Payments created from paid spendings in onActivityResult are dropped here. The
				// loop runs backwards so removing index i does not shift entries not yet visited.
				for (int i = mPmsOrderInfo.OrderPayments.size() - 1; i >= 0; i--) {
					if (mPmsOrderInfo.OrderPayments.get(i).isLocalSpendingPayment) {
						mPmsOrderInfo.OrderPayments.remove(i);
					}
				}
			}

			return PmsApi.modifyPmsOrder(mContext, action, mPmsOrderInfo);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// On success, a LockResult of "S" or "F" shows the matching room-password toast; any
			// other value shows the plain submit-success toast.
			if (super.onPostExecute(result)) {
				return true;
			} else {
				ModifyPmsOrderResponse response = (ModifyPmsOrderResponse) result;
				if ("S".equals(response.LockResult)) {
					AdvanceToast.showWithLeftIcon(mContext, R.drawable.toast_send_success, getString(R.string.room_password_send_success));
				} else if ("F".equals(response.LockResult)) {
					AdvanceToast.showWithLeftIcon(mContext, R.drawable.toast_send_fail, getString(R.string.room_password_send_failed));
				} else {
					AdvanceToast.show(mContext, getString(R.string.submit_success));
				}
				// A scan entry goes to HomeActivity. Any other entry returns RSP_SAVE, which makes
				// a view-mode parent that used REQ_EDIT finish too.
				if (mComeFrom.equals(FROM_SCAN)) {
					Intent intent = new Intent(mContext, HomeActivity.class);
					startActivity(intent);
					finish();
				} else {
					setResult(Extra.RSP_SAVE);
					finish();
				}

				statistcsActionDurationEnd(action);
			}

			return true;

		}
	}

	/**
	 * 获取订单(通用)
	 * */
	private class GetDetailLoader extends BaseLoader {
		public GetDetailLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return OrderApi.getPmsOrder(activity, mOrderId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The pull-to-refresh indicator is stopped before the result is checked, so it also
			// stops when the result is not used.
			_scrollView.onRefreshComplete();
			if (!super.onPostExecute(result)) {
				GetPmsOrderResponse response = (GetPmsOrderResponse) result;
				mPmsOrderInfo = response.PmsOrder;
				initParameter();
				new GetChannelsLoader(mContext).execute();
			}
			return true;
		}
	}
}
