/*
 * Edits a hotel order on one screen: the guest contact, a list of room cards (one OrderDetail
 * each, with dates, room, rate plan and fees) and a list of payment cards. Background loaders
 * fetch channels, dictionary data, the stored order, room availability and rate plans, and each
 * one writes its results into the shared roomOrderList, paymentList and orderInfo. refreshRoomList
 * and refreshPaymentList then rebuild every card from those lists. Pickers open with
 * startActivityForResult and their choices come back through onActivityResult, keyed by request
 * code and card index. save() checks the fields in a fixed order and submits orderInfo along with
 * the current action string.
 */
package com.ctrip.pms.aphone.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.LogUtils;
import com.android.common.utils.MatcherUtil;
import com.ctrip.pms.common.utils.NumberUtils;
import com.android.common.utils.ParseUtil;
import com.ctrip.pms.common.views.ClearEditText;
import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.consumer.ConsumerSendSMSActivity;
import com.ctrip.pms.aphone.ui.log.OrderOperationLogDetailActivity;
import com.ctrip.pms.aphone.ui.picker.PickerActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.api.model.OrderChannelInfo;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.OrderPayment;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RatePlanInfo;
import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.model.RoomTypeInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetAvailableRatePlansResponse;
import com.ctrip.pms.common.api.response.GetAvailableRoomsResponse;
import com.ctrip.pms.common.api.response.GetChannelsResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.api.response.GetPmsOrderResponse;
import com.ctrip.pms.common.api.response.GetRatePlanDailyPriceResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.util.PrivilegeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderHandlingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Intent extra keys read in onCreate. The action value picks the title and editability in
	 * setActionStatus and is sent with the save request.
	 */
	public static final String EXTRA_ORDER_ID = "OrderId";
	public static final String EXTRA_ORDER_DETAIL_ID = "OrderDetailId";
	public static final String EXTRA_ORDER_MODIFY_ACTION = "Action";
	public static final String EXTRA_CHECKIN_DATE = "CheckinDate";
	public static final String EXTRA_ROOM = "Room";
	public static final String EXTRA_ROOM_TYPE = "RoomType";
	public static final String EXTRA_ORDER_READ_STATUS = "ReadStatus";
	
	/**
	 * Request codes for the picker screens. onActivityResult switches on them and reads the chosen
	 * position from the "selectedIndex" extra.
	 */
	public static final int REQUEST_CODE_PICKER_ARRIVAL = 101;
	public static final int REQUEST_CODE_PICKER_CHANNEL = 102;
	public static final int REQUEST_CODE_PICKER_ARRIVAL_LATEST = 103;
	public static final int REQUEST_CODE_PICKER_GUARANTEE = 104;
	public static final int REQUEST_CODE_PICKER_ROOM = 105;
	public static final int REQUEST_CODE_PICKER_RATEPLAN = 106;
	public static final int REQUEST_CODE_PICKER_PAYMENT_TYPE = 107;
	public static final int REQUEST_CODE_PICKER_PAYMENT_METHOD = 108;

	/**
	 * Carries the index of the room or payment card a picker was opened for. Order-level pickers
	 * pass -1, which onActivityResult turns into a throwaway detail and payment.
	 */
	public static final String EXTRA_CARD_INDEX = "CardIndex";
	/**
	 * Rate plans from the last GetRateplanLoader. They are cleared before each fetch, and
	 * onActivityResult indexes this list with the picker's chosen position.
	 */
	private List<RatePlanInfo> rateplansList;
	/**
	 * Available rooms from the last GetRoomsAndJumpToPickerLoader, indexed by the room picker
	 * result.
	 */
	private List<RoomInfo> roomInfoList;
	/**
	 * Channels from GetChannelsLoader. The field stays null until they load, and gotoPickSource
	 * does nothing while it is null.
	 */
	private List<OrderChannelInfo> sourceList;
	/**
	 * Default check-in date. It is also the earliest date the date picker allows, and the date a
	 * card falls back to when its room is unavailable on a new check-in date.
	 */
	private Date initDate;
	/**
	 * Dictionaries for guarantee types, amount types and payment methods. The field is null until
	 * GetFoundationLoader succeeds, so pickers and payment defaults that read it do nothing before
	 * then.
	 */
	private GetFoundationInfoResponse foundationInfos;
	/**
	 * Room and room type from the intent. makeEmptyOrderDetail copies them only into a card
	 * created while roomOrderList is empty.
	 */
	private RoomInfo initRoom;
	private RoomTypeInfo initRoomTypeInfo; 

	/**
	 * Zero means a new order: no detail fetch, no header, no log button.
	 */
	private long orderId;
	private TextView orderIdTextView;
	private TextView orderStatusTextView;
	private View dial;
	private View sms;
	private View showLog;
	/**
	 * The order being edited. GetDetailLoader replaces the whole object, so nothing may keep a
	 * reference to the placeholder's nested objects.
	 */
	private PmsOrderInfo orderInfo;

	/**
	 * One entry per room card. refreshRoomList adds the views in list order, so child i of
	 * roomListView belongs to entry i, and save() relies on that.
	 */
	private ArrayList<OrderDetail> roomOrderList = new ArrayList<OrderDetail>();
	/**
	 * One entry per payment card. SaveDetailLoader assigns this list to orderInfo.OrderPayments
	 * just before submitting.
	 */
	private ArrayList<OrderPayment> paymentList = new ArrayList<OrderPayment>();
	private TextView sum;
	private TextView payed;
	private TextView refund;
	private TextView latestArrive;
	private TextView source;
	private EditText remarks;
	private ClearEditText phone;
	private ClearEditText name;
	private TextView guarantee;
	private EditText idNumber;
	private EditText email;
	private CheckBox carPick;
	private CheckBox carSend;

	private LinearLayout roomListView;
	private LinearLayout paymentListView;

	/**
	 * Action string from the intent. It is changed to "Assign" after an accept, or by the
	 * arrange-room tap, and is sent to modifyPmsOrder.
	 */
	private String modifyAction;
	/**
	 * Both flags are set only by setActionStatus. makeViews and refreshRoomList read them to
	 * enable or disable the order fields, room cards and payment cards.
	 */
	private boolean globalEditable;
	private boolean roomEditable;

	/**
	 * Built lazily on the first tap of the latest-arrival field, then reused.
	 */
	private ArrayList<String> arrivalLatestList;

	/**
	 * Accept and refuse bar. setActionStatus shows it only in the read-only view with readStatus
	 * 1.
	 */
	private View menuBar;
	private View declineButton;
	private View acceptButton;
	
	// 0: handling 1: new 2 waitingassign
	private int readStatus = 0;

	/**
	 * Builds a placeholder order and renders it at once. setActionStatus must run before makeViews
	 * because the rendering reads globalEditable and roomEditable. The three loaders are started
	 * independently, and for an existing order GetDetailLoader re-renders when it returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_handling_activity);

		orderId = getIntent().getLongExtra(EXTRA_ORDER_ID, 0);
		readStatus = getIntent().getIntExtra(EXTRA_ORDER_READ_STATUS, 0);
		initDate = (Date) getIntent().getSerializableExtra(EXTRA_CHECKIN_DATE);
		initRoom = (RoomInfo) getIntent().getSerializableExtra(EXTRA_ROOM);
		initRoomTypeInfo = (RoomTypeInfo) getIntent().getSerializableExtra(EXTRA_ROOM_TYPE);
		// A missing check-in date falls back to now, so every card date derived from initDate is
		// non-null.
		if (initDate == null) {
			initDate = new Date();
		}
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);

		modifyAction = getIntent().getStringExtra(EXTRA_ORDER_MODIFY_ACTION);

		// The placeholder's own detail and payment lists are not the lists the cards show.
		// makeViews fills roomOrderList and paymentList separately, and SaveDetailLoader
		// overwrites these fields before submitting.
		orderInfo = new PmsOrderInfo();
		orderInfo.OrderDetails = new ArrayList<OrderDetail>();
		// Called while roomOrderList is still empty, so this detail gets the room and room type
		// from the intent.
		OrderDetail detail = makeEmptyOrderDetail();

		orderInfo.OrderDetails.add(detail);
		orderInfo.GuaranteeType = new DictionaryInfo();
		orderInfo.Channel = new OrderChannelInfo();
		orderInfo.Contact = new ContactInfo();
		orderInfo.OrderPayments = new ArrayList<OrderPayment>();
		orderInfo.OrderPayments.add(makeEmptyOrderPayment());
		// Times are encoded as hour*100+minute, so 1800 renders as 18:00 through
		// lastArrivalTimeIntToString.
		orderInfo.LastArrivalTime = 1800;// default value

		// initView must run first: setActionStatus touches menuBar, and the next statement needs
		// showLog.
		initView();
		setActionStatus();
		showLog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Viewing the operation log requires the HotelInfo privilege. It receives the
				// current orderInfo, which is the placeholder until the detail fetch completes.
				if (PrivilegeUtils.isPriviged(PrivilegeUtils.Privilege.HotelInfo)) {
					Intent intent = new Intent(OrderHandlingActivity.this, OrderOperationLogDetailActivity.class);
					intent.putExtra("orderInfo", orderInfo);
					startActivity(intent);
				} else {
					MyToast.show(OrderHandlingActivity.this, getString(R.string.module_no_privilege), Toast.LENGTH_SHORT);
				}
			}
		});
		// Only a stored order shows the header and log button and fetches its details. A new order
		// hides the header and pulls the name area up by removing its top margin.
		if (orderId > 0) {
			findViewById(R.id.order_head).setVisibility(View.VISIBLE);
			showLog.setVisibility(View.VISIBLE);
			new GetDetailLoader(this).execute();
		} else {
			findViewById(R.id.order_head).setVisibility(View.GONE);
			showLog.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)findViewById(R.id.order_name_area).getLayoutParams();
			layoutParams.topMargin = 0;
			findViewById(R.id.order_name_area).setLayoutParams(layoutParams);
		}
		// Renders the placeholder straight away. For a stored order, GetDetailLoader calls
		// makeViews again with the fetched data.
		makeViews();

		// If the order has no channel id when channels arrive, the channel loader selects the
		// first one, and that reprices every room card.
		new GetChannelsLoader(this).execute();
		new GetFoundationLoader(this).execute();
	}

	/**
	 * Looks up the views and wires click handlers. It also keeps the dial and SMS buttons in step
	 * with the phone text.
	 */
	private void initView() {
		orderIdTextView = (TextView) findViewById(R.id.order_id);
		orderStatusTextView = (TextView) findViewById(R.id.order_status);
		showLog = findViewById(R.id.order_log);

		name = ((ClearEditText) findViewById(R.id.order_name));
		phone = ((ClearEditText) findViewById(R.id.order_phone));
		source = ((TextView) findViewById(R.id.order_source));

		remarks = ((EditText) findViewById(R.id.order_remarks));
		sum = ((TextView) findViewById(R.id.order_sum));
		payed = ((TextView) findViewById(R.id.order_payment_sum));
		refund = ((TextView) findViewById(R.id.order_refund));
		latestArrive = ((TextView) findViewById(R.id.order_arrival_lastest));
		idNumber = ((EditText) findViewById(R.id.order_idcard));
		email = ((EditText) findViewById(R.id.order_email));
		guarantee = ((TextView) findViewById(R.id.order_guarantee));
		carPick = ((CheckBox) findViewById(R.id.order_pick));
		carSend = ((CheckBox) findViewById(R.id.order_send));
		dial = findViewById(R.id.order_dial);
		sms = findViewById(R.id.order_sms);
		dial.setOnClickListener(this);
		sms.setOnClickListener(this);

		roomListView = (LinearLayout) findViewById(R.id.order_room_list);
		paymentListView = (LinearLayout) findViewById(R.id.order_payment_list);

		findViewById(R.id.order_add_booking).setOnClickListener(this);
		findViewById(R.id.order_add_payment).setOnClickListener(this);
		source.setOnClickListener(this);
		guarantee.setOnClickListener(this);
		latestArrive.setOnClickListener(this);

		menuBar = findViewById(R.id.layout_bottom_menu);
		declineButton = findViewById(R.id.tv_bottom_menu_refuse_order);
		acceptButton = findViewById(R.id.tv_bottom_menu_accept_order);
		declineButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		
		phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Exactly 11 characters shows the dial button. SMS appears only for a saved order
				// (PmsOrderId > 0). INVISIBLE keeps the SMS button's space while GONE would
				// collapse it.
				if (s.toString().length() == 11) {
					dial.setVisibility(View.VISIBLE);
					if (orderInfo.PmsOrderId > 0) {
						sms.setVisibility(View.VISIBLE);
					} else {
						sms.setVisibility(View.INVISIBLE);
					}
				} else {
					dial.setVisibility(View.GONE);
					sms.setVisibility(View.INVISIBLE);
				}
				
			}
		});
	}

	/**
	 * Creates a blank active room entry for one night starting at initDate. For example, initDate
	 * on the 10th gives a check-out on the 11th.
	 */
	private OrderDetail makeEmptyOrderDetail() {
		OrderDetail detail = new OrderDetail();
		// Only the first card takes the room and type from the intent. Later added cards start
		// without a room.
		if (roomOrderList == null || roomOrderList.size() == 0) {
			detail.Room = initRoom;
			detail.RoomType = initRoomTypeInfo;
		}
		detail.StayInDate = initDate;
		Calendar c = Calendar.getInstance();
		c.setTime(initDate);
		c.add(Calendar.DAY_OF_MONTH, 1);
		detail.StayOutDate = c.getTime();
		// ActionFlag true marks the room as active. The card checkbox shows the opposite value.
		detail.ActionFlag = true;
		return detail;
	}

	/**
	 * Blank payment dated today in yyyy-MM-dd form. Its type and method are filled from
	 * foundationInfos by refreshPaymentList.
	 */
	private OrderPayment makeEmptyOrderPayment() {
		OrderPayment orderPayment = new OrderPayment();
		orderPayment.CreateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return orderPayment;
	}

	/**
	 * Discards and re-inflates every room card from roomOrderList. Listeners capture each
	 * OrderDetail and write edits straight into it. After the rebuild, totals are recomputed and
	 * editability is re-applied, so any change to a card's model can be shown simply by calling
	 * this again.
	 */
	private void refreshRoomList() {
		roomListView.removeAllViews();
		int roomIndex = 0;
		for (int i = 0; i < roomOrderList.size(); i++) {
	
			// Each listener closes over this detail object rather than an index, so edits still
			// reach the right entry after other cards are removed.
			final OrderDetail detail = roomOrderList.get(i);
			final View root = getLayoutInflater().inflate(R.layout.order_room_card_view, null);
			RoomCardItemClickListener clickListener = new RoomCardItemClickListener(detail);

			final NumberPicker numberView = (NumberPicker) root.findViewById(R.id.order_stay_days);
			numberView.setValue(1, 1, 999);
			((TextView) root.findViewById(R.id.card_title_room_number)).setText(getString(R.string.room) + (++roomIndex));

			root.findViewById(R.id.card_delete).setOnClickListener(clickListener);
			// A card cannot be deleted when it is the only one, or during the Leave action.
			if (roomOrderList.size() == 1 || "Leave".equals(modifyAction)) {
				root.findViewById(R.id.card_delete).setVisibility(View.GONE);
			}
			String text = "";
			TextView typeTV = ((TextView) root.findViewById(R.id.card_room_type));
			if (detail.RoomType != null) {
				text = detail.RoomType.RoomTypeName;
				typeTV.setText(text);
			} else {
				typeTV.setText("");
			}

			TextView numberTV = ((TextView) root.findViewById(R.id.card_room_number));
			if (detail.Room != null) {
				text = detail.Room.Name;
				numberTV.setText(text);
			} else {
				numberTV.setText("");
			}
			numberTV.setOnClickListener(clickListener);

			final TextView checkInDateTV = ((TextView) root.findViewById(R.id.card_room_checkin_date));
			checkInDateTV.setText(convertToCheckInDateString(detail.StayInDate));
			checkInDateTV.setOnClickListener(clickListener);
			
			final TextView checkOutDateTV = (TextView) root.findViewById(R.id.order_checkout_date);
			final TextView checkOutWeekdayTV = (TextView) root.findViewById(R.id.order_checkout_weekday);
			checkOutDateTV.setText(convertToCheckOutDateString(detail.StayOutDate));
			checkOutWeekdayTV.setText(convertToCheckOutWeekDayString(detail.StayOutDate));

			// The stay-days picker starts at the night count between the card's dates. Changing it
			// to n sets check-out to check-in plus n days, so a check-in on the 10th with 3 gives
			// the 13th. CalculateOrderDetail then checks availability and reprices.
			int days = DateUtils.dayInterval(detail.StayInDate, detail.StayOutDate);
			numberView.setValue(days, 1, 999);
			numberView.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChanged(NumberPicker picker, int value) {
					Calendar c = Calendar.getInstance();
					c.setTime(detail.StayInDate);
					c.add(Calendar.DAY_OF_MONTH, value);
					detail.StayOutDate = c.getTime();
					checkOutDateTV.setText(convertToCheckOutDateString(detail.StayOutDate));
					checkOutWeekdayTV.setText(convertToCheckOutWeekDayString(detail.StayOutDate));
					new CalculateOrderDetail(OrderHandlingActivity.this, detail, CalculateFromItem.CheckoutDate).execute();
				}
			});

			typeTV = ((TextView) root.findViewById(R.id.card_room_price_type));
			if (detail.RatePlan != null) {
				typeTV.setText(detail.RatePlan.Name);
			} else {
				typeTV.setText(R.string.no_price_type);
			}

			typeTV.setOnClickListener(clickListener);

			// The watcher is attached after setText, so filling in the initial fee does not fire
			// it. Each later edit parses the text into RoomFee and refreshes both totals.
			final TextView roomFeeTV = ((TextView) root.findViewById(R.id.card_room_fee));
			roomFeeTV.setText(""+NumberUtils.setFractionDigits(detail.RoomFee, 2));
			roomFeeTV.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					detail.RoomFee = ParseUtil.parseFloat(s.toString());

					calculateAmounts();
					calculatePayments();
				}
			});

			// Extra fee follows the same pattern as the room fee: the watcher is attached after
			// the initial text and updates OtherFee and the totals.
			final TextView extraFeeTV = ((TextView) root.findViewById(R.id.card_room_extra_fee));
			extraFeeTV.setText(""+ NumberUtils.setFractionDigits(detail.OtherFee,2));
			extraFeeTV.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					detail.OtherFee = ParseUtil.parseFloat(s.toString());

					calculateAmounts();
					calculatePayments();
				}
			});

			// The numberTV variable is reused here for the remarks field. Edits are copied into
			// detail.Remark.
			numberTV = ((TextView) root.findViewById(R.id.card_room_remarks));
			if (!TextUtils.isEmpty(detail.Remark)) {
				numberTV.setText("" + detail.Remark);
			}
			numberTV.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					detail.Remark = s.toString();
				}
			});

			// For API-sourced orders the rate type, fee, check-in date and stay-days controls are
			// disabled.
			setApiOrderCardEnablesStatus(root);
			// A checked box means the room is inactive (ActionFlag false). Toggling it disables or
			// enables the whole card, keeps the checkbox itself usable, then re-applies the API
			// locks that the blanket enable would otherwise undo.
			final CheckBox activeCB = ((CheckBox)root.findViewById(R.id.order_active));
			activeCB.setChecked(!detail.ActionFlag);
			activeCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					detail.ActionFlag = !isChecked;
					setViewsEnabled((ViewGroup)root, !isChecked);
					buttonView.setEnabled(true);
					setApiOrderCardEnablesStatus(root);
				}
			});
			roomListView.addView(root);
		}
		roomListView.invalidate();
		calculateAmounts();
		calculatePayments();
		// Room cards are editable only when both the order and the rooms are editable under the
		// current action.
		setRoomEditable(globalEditable && roomEditable);
		// On an unsaved order (PmsOrderId 0) the active checkbox is disabled on every card, so
		// rooms cannot be marked inactive.
		if (orderInfo.PmsOrderId == 0) {
			for(int i=0; i<roomListView.getChildCount(); i++) {
				roomListView.getChildAt(i).findViewById(R.id.order_active).setEnabled(false);
			}
		}
	}
	
	/**
	 * Disables, and never re-enables, the price-related controls on one card for API orders. It
	 * must therefore run after any setViewsEnabled(true) that covers the card.
	 */
	private void setApiOrderCardEnablesStatus(View root) {
		if ("API".equals(orderInfo.OrderSource)) {
			root.findViewById(R.id.card_room_price_type).setEnabled(false);
			root.findViewById(R.id.card_room_fee).setEnabled(false);
			root.findViewById(R.id.card_room_checkin_date).setEnabled(false);
			root.findViewById(R.id.order_stay_days).setEnabled(false);
		}
	}

	/**
	 * Rebuilds every payment card from paymentList. It also writes defaults into the model: a
	 * missing amount type or payment method takes the first dictionary entry once foundationInfos
	 * is loaded.
	 */
	private void refreshPaymentList() {
		paymentListView.removeAllViews();
		int payedIndex = 0;

		for (int i = 0; i < paymentList.size(); i++) {
			View root = getLayoutInflater().inflate(R.layout.order_payment_card_view, null);
			final OrderPayment payment = paymentList.get(i);
			ReceiptsCardItemClickListener listener = new ReceiptsCardItemClickListener(payment);

			TextView typeTV = (TextView) root.findViewById(R.id.card_receipts_type);
			if (TextUtils.isEmpty(payment.AmountType) && foundationInfos != null && foundationInfos.AmountTypes != null && foundationInfos.AmountTypes.size() > 0) {
				payment.AmountType = foundationInfos.AmountTypes.get(0).Key;
			}
			if (!TextUtils.isEmpty(payment.AmountType)) {
				typeTV.setText(payment.getAmountTypeStringResource());
			}
			typeTV.setOnClickListener(listener);

			((TextView) root.findViewById(R.id.card_title_receipts_number)).setText(getString(R.string.receipts) + (++payedIndex));
			root.findViewById(R.id.card_delete).setOnClickListener(listener);

			// The delete control is hidden when only one payment remains.
			if (paymentList.size() == 1) {
				root.findViewById(R.id.card_delete).setVisibility(View.GONE);
			}
			TextView methodTV = (TextView) root.findViewById(R.id.card_receipts_method);
			if (payment.PaymentMethod == null && foundationInfos != null && foundationInfos.PaymentMethods != null && foundationInfos.PaymentMethods.size() > 0) {
				payment.PaymentMethod = foundationInfos.PaymentMethods.get(0);
			}
			if (payment.PaymentMethod != null) {
				methodTV.setText(payment.PaymentMethod.Value);
			}
			methodTV.setOnClickListener(listener);

			TextView amountTV = (TextView) root.findViewById(R.id.card_receipts_amount);
			// Amount is stored as a string on the payment. It is shown parsed to a double with two
			// fraction digits, and edits store the raw text before recomputing the payment totals.
			amountTV.setText(""+NumberUtils.setFractionDigits(ParseUtil.parseDouble(payment.Amount), 2));
			amountTV.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					payment.Amount = s.toString();
					calculatePayments();
				}
			});

			TextView daterTV = (TextView) root.findViewById(R.id.card_receipts_date);
			// Payments loaded without a creation time are stamped with today's date, and that date
			// is kept in the model.
			if (TextUtils.isEmpty(payment.CreateTime)) {
				payment.CreateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			}
			daterTV.setText(payment.CreateTime);

			TextView remarksTV = (TextView) root.findViewById(R.id.card_receipts_remarks);
			remarksTV.setText(payment.Remark);
			remarksTV.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					payment.Remark = s.toString();
				}
			});

			paymentListView.addView(root);
		}
		paymentListView.invalidate();
		calculatePayments();
		// Payment cards follow only globalEditable. Disabling them also hides their delete
		// controls through setViewsEnabled.
		setViewsEnabled(paymentListView, globalEditable);
	}

	/**
	 * Adds RoomFee and OtherFee over all cards, active or not, and shows the result with two
	 * decimals. For example, cards of 300+20 and 200+0 show 520.00.
	 */
	private void calculateAmounts() {
		float sumF = 0;
		for (OrderDetail d : roomOrderList) {
			sumF += d.RoomFee + d.OtherFee;
		}
		sum.setText(""+NumberUtils.setFractionDigits(sumF, 2));
	}

	/**
	 * Net paid is receipts minus payments whose type is "RTN", compared in any case. The order
	 * total is read back from the sum view, so calculateAmounts must run first. For example,
	 * receipts 500, returns 100 and a total of 520 give paid 400 and an outstanding 120 under the
	 * receipts title; paid 600 instead shows 80 under the refund title.
	 */
	private void calculatePayments() {
		float receiptSum = 0;
		float returnSum = 0;

		for (OrderPayment p : paymentList) {
			if("RTN".equalsIgnoreCase(p.AmountType)) {
				returnSum += ParseUtil.parseFloat(p.Amount);
			} else {
				receiptSum += ParseUtil.parseFloat(p.Amount);
			}
		}

		payed.setText(""+NumberUtils.setFractionDigits(receiptSum - returnSum, 2));

		float totalSum = ParseUtil.parseFloat(sum.getText().toString());

		TextView refundTitle = (TextView) findViewById(R.id.order_refund_title);
		float payedSum = receiptSum - returnSum;
		// A zero difference falls to the refund branch and shows 0.00 there.
		if (totalSum - payedSum > 0) {
			refundTitle.setText(R.string.receipts_checkout);
			refund.setText(""+NumberUtils.setFractionDigits(totalSum - payedSum, 2));
		} else {
			refundTitle.setText(R.string.refund_checkout);
			refund.setText(""+NumberUtils.setFractionDigits(payedSum - totalSum, 2));
		}
	}

	/**
	 * Copies orderInfo into the form and re-renders both card lists. It requires orderInfo.Contact
	 * to be non-null, and it guarantees at least one room card and one payment card.
	 */
	private void makeViews() {
		name.setText(orderInfo.Contact.Name);
		phone.setText(orderInfo.Contact.Phone);
		remarks.setText(orderInfo.Remark);

		if (orderInfo.Channel != null) {
			source.setText(orderInfo.Channel.ChannelName);
		}

		if (orderInfo.GuaranteeType != null) {
			guarantee.setText(orderInfo.GuaranteeType.Value);
		}
		latestArrive.setText(lastArrivalTimeIntToString(orderInfo.LastArrivalTime));

		idNumber.setText(orderInfo.Contact.IDCard);
		email.setText(orderInfo.Contact.Email);

		carPick.setChecked(orderInfo.NeedCarPick);
		carSend.setChecked(orderInfo.NeedCarSend);

		// An empty room list gets one blank card. Because roomOrderList is empty at that moment,
		// the card takes the room and type passed in the intent.
		if (roomOrderList == null || roomOrderList.size() == 0) {
			roomOrderList = new ArrayList<OrderDetail>();
			roomOrderList.add(makeEmptyOrderDetail());
		}
		
		if (paymentList == null || paymentList.size() == 0) {
			paymentList.add(makeEmptyOrderPayment());
		}
		
		if (TextUtils.isEmpty(orderInfo.Contact.Phone)) {
			dial.setVisibility(View.GONE);
			sms.setVisibility(View.GONE);
		} else {
			dial.setVisibility(View.VISIBLE);
			sms.setVisibility(View.VISIBLE);
		}
		
		// This check runs after the one above and decides the final visibility. It matches the
		// phone watcher: 11 characters for dial, and a saved order for SMS.
		if (!TextUtils.isEmpty(orderInfo.Contact.Phone) && orderInfo.Contact.Phone.length() == 11) {
			dial.setVisibility(View.VISIBLE);
			if (orderInfo.PmsOrderId > 0) {
				sms.setVisibility(View.VISIBLE);
			} else {
				sms.setVisibility(View.INVISIBLE);
			}
		} else {
			dial.setVisibility(View.GONE);
			sms.setVisibility(View.INVISIBLE);
		}

		refreshRoomList();
		refreshPaymentList();

		// Enables or disables the order-level fields. The room list is then reset on its own flag,
		// and the API locks are re-applied inside setRoomEditable.
		setViewsEnabled((ViewGroup) findViewById(R.id.order_area), globalEditable);
		setRoomEditable(roomEditable);

		// API-sourced orders lock the source, name, phone and remarks, and cannot add rooms.
		if ("API".equals(orderInfo.OrderSource)) {
			source.setEnabled(false);
			name.setEnabled(false);
			phone.setEnabled(false);
			remarks.setEnabled(false);
			findViewById(R.id.order_add_booking).setVisibility(View.GONE);
			name.clearFocus();
		}
		// Dial, SMS and the log stay clickable after the blanket disable, even in read-only views.
		dial.setEnabled(true);
		sms.setEnabled(true);
		findViewById(R.id.order_log).setEnabled(true);
	}

	/**
	 * Resets both edit flags to true and then applies the action. Each recognised action sets its
	 * fixed title and keeps editing on, and only Book and CheckIn show the add-room button. An
	 * unrecognised or missing action becomes the read-only detail view, where readStatus 0 hides
	 * save, 1 hides save and shows accept/refuse, and 2 relabels save as arrange-room.
	 */
	private void setActionStatus() {
		globalEditable = true;
		roomEditable = true;
		findViewById(R.id.save).setVisibility(View.VISIBLE);
		findViewById(R.id.order_add_booking).setVisibility(View.GONE);
		menuBar.setVisibility(View.GONE);

		TextView titleTextView = (TextView) findViewById(R.id.title);
		if ("View".equals(modifyAction)) {
			titleTextView.setText("\u67e5\u770b/\u4fee\u6539\u8ba2\u5355");
		} else if ("Book".equals(modifyAction)) {
			titleTextView.setText("\u529e\u7406\u9884\u8ba2");
			findViewById(R.id.order_add_booking).setVisibility(View.VISIBLE);
		} else if ("CancelBook".equals(modifyAction)) {
			titleTextView.setText("\u529e\u7406\u53d6\u6d88\u9884\u8ba2");
		} else if ("CheckIn".equals(modifyAction)) {
			titleTextView.setText("\u529e\u7406\u5165\u4f4f");
			findViewById(R.id.order_add_booking).setVisibility(View.VISIBLE);
		} else if ("CancelCheckIn".equals(modifyAction)) {
			titleTextView.setText("\u529e\u7406\u64a4\u9500\u5165\u4f4f");
		} else if ("Leave".equals(modifyAction)) {
			titleTextView.setText("\u529e\u7406\u79bb\u5e97\u7ed3\u7b97");
		} else if ("CancelLeave".equals(modifyAction)) {
			titleTextView.setText("\u529e\u7406\u6062\u590d\u5165\u4f4f");
		} else if ("Assign".equals(modifyAction)) {
			titleTextView.setText("\u5206\u623f");
		} else {
			titleTextView.setText(R.string.order_detail_title);
			globalEditable = false;
			roomEditable = false;
			((TextView) findViewById(R.id.save)).setText(R.string.done);
			switch (readStatus) {
			case 0:
				findViewById(R.id.save).setVisibility(View.GONE);
				break;
			case 1:
				findViewById(R.id.save).setVisibility(View.GONE);
				menuBar.setVisibility(View.VISIBLE);
				break;
			case 2:
				((TextView) findViewById(R.id.save)).setText(R.string.arrange_room);
				break;
			}
		}
		// Read-only mode hides both add buttons, including the one Book or CheckIn may have shown.
		if (!globalEditable) {
			findViewById(R.id.order_add_payment).setVisibility(View.GONE);
			findViewById(R.id.order_add_booking).setVisibility(View.GONE);
		}
	}

	/**
	 * Recursively enables or disables every descendant of root. Any card_delete view met while
	 * disabling is set to GONE. Enabling does not bring it back; only a card rebuild does.
	 */
	private void setViewsEnabled(ViewGroup root, boolean enabled) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			child.setEnabled(enabled);
			if (child instanceof ViewGroup) {
				setViewsEnabled((ViewGroup) child, enabled);
			}
			if (R.id.card_delete == child.getId() && !enabled) {
				child.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Applies the enabled state to every room card, then re-disables the API-locked controls for
	 * API orders.
	 */
	private void setRoomEditable(boolean enabled) {
		ViewGroup v = (ViewGroup) findViewById(R.id.order_room_list);

		setViewsEnabled(v, enabled);
		if ("API".equals(orderInfo.OrderSource)) {
			for (int i = 0; i < v.getChildCount(); i++) {
				View root = v.getChildAt(i);
				setApiOrderCardEnablesStatus(root);
			}
		}
	}

	/**
	 * Zero-pads the encoded time to four digits and inserts a colon after the hour. For example,
	 * 930 becomes "0930" and then "09:30", and 1800 becomes "18:00". Values below 700 also get a
	 * two-character prefix, so 130 shows as that prefix followed by "01:30".
	 */
	public static String lastArrivalTimeIntToString(int time) {
		String temp = String.format("%04d", time);
		StringBuffer sb = new StringBuffer();
		sb.append(temp).insert(2, ":");
		if (time < 700) {
			sb.insert(0, "次日");
		}
		return sb.toString();

	}

	/**
	 * Inverse of lastArrivalTimeIntToString. It drops the two-character prefix when present,
	 * assuming it sits at the start, then deletes the colon at index 2. For example, "18:00"
	 * becomes "1800" and then 1800.
	 */
	public static int lastArrivalTimeStringToInt(String str) {
		StringBuffer sb = new StringBuffer();
		sb.append(str);

		int index = sb.indexOf("次日");
		if (index != -1) {
			sb.delete(0, 2);
		}

		sb.deleteCharAt(2);
		return ParseUtil.parseInt(sb.toString());
	}

	/**
	 * The weekday value from DateUtils minus one indexes the seven-entry name table. The label is
	 * the month and day followed by that name.
	 */
	private String convertToCheckInDateString(Date date) {
		String[] weekdayArray = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		int weekday = DateUtils.getWeekdayFromDate(date) - 1;
		String arrivalWeekday = weekdayArray[weekday];

		String arrival = DateUtils.format(date, "MM月dd日") + " " + arrivalWeekday;
		return arrival;
	}
	
	private String convertToCheckOutDateString(Date date) {
		String leave = DateUtils.format(date, "MM月dd日");
		return leave;
	}
	
	/**
	 * Same weekday lookup as the check-in label, wrapped in parentheses with a fixed suffix for
	 * the check-out line.
	 */
	private String convertToCheckOutWeekDayString(Date date) {
		String[] weekdayArray = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		String leaveWeekday = weekdayArray[DateUtils.getWeekdayFromDate(date) - 1];
		return "(" + leaveWeekday + ")离店";
		
	}

	/**
	 * Dispatches clicks for the screen's buttons and order-level fields.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.save:
			// With readStatus 2 the first tap does not save. It switches to the Assign action,
			// re-renders the form as editable and sets readStatus to -1, so the next tap goes to
			// save().
			if (readStatus == 2) {
				modifyAction = "Assign";
				setActionStatus();
				makeViews();
				readStatus = -1;
				((TextView) findViewById(R.id.save)).setText(R.string.done);
			} else {
				save();
			}
			break;
		case R.id.order_arrival_lastest:
			 // Builds 48 half-hour slots from 0 to 2330. For example, i=14 gives 420 minutes,
			 // which is 700, shown as "07:00".
			 if (arrivalLatestList == null) {
				 ArrayList<String> timeList = new ArrayList<String>();
				 for (int i = 0; i < 24 * 2; i++) {
					 int temp = i * 30;
					 int hour = temp / 60;
					 int minute = temp % 60;
					 int time = hour * 100 + minute;
					 timeList.add(lastArrivalTimeIntToString(time));
				 }
				 // start the list at 07:00 and wrap the early hours to the end
				 arrivalLatestList = new ArrayList<String>(timeList.subList(14, timeList.size()));
				 arrivalLatestList.addAll(timeList.subList(0, 14));
			 }
			 // Preselects the current arrival time. A value that is not on a half-hour slot yields
			 // -1, so nothing is preselected.
			 int index = arrivalLatestList.indexOf(lastArrivalTimeIntToString(orderInfo.LastArrivalTime));
			 gotoPicker(REQUEST_CODE_PICKER_ARRIVAL_LATEST, "最晚到店", arrivalLatestList, index, -1);
			break;
		case R.id.order_guarantee:
			gotoPickGuarantee();
			break;

		// Both bottom buttons run the same confirm loader. Only the action string passed to it
		// differs.
		case R.id.tv_bottom_menu_refuse_order:
		case R.id.tv_bottom_menu_accept_order:
			new ConfirmOrderLoader(this).execute(
					v.getId() == R.id.tv_bottom_menu_refuse_order ? "Refuse" : "Accept");
			break;
		case R.id.order_dial:
			// Shows a confirmation dialog, then places a call with ACTION_CALL to the number
			// currently in the phone field.
			MyAlertDialog.show(this, getString(R.string.ready_to_dial, phone.getText().toString()), 
					getString(R.string.cancel), null, getString(R.string.dial_out), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + phone.getText().toString()));
					startActivity(intent);
				}
			});
			break;
		case R.id.order_sms:
			// The SMS screen gets the name and phone as typed, not as saved, and gets the order id
			// as a string.
			Intent intent = new Intent(this,ConsumerSendSMSActivity.class);
			ContactInfo contactInfo = new ContactInfo();
			contactInfo.Phone = phone.getText().toString();
			contactInfo.Name = name.getText().toString();
			intent.putExtra("contact",contactInfo);
			intent.putExtra("PmsOrderId", "" + orderInfo.PmsOrderId);
			startActivity(intent);
			break;
		case R.id.order_source:
			gotoPickSource();
			break;
		// Adding a room or payment appends a blank entry and rebuilds that whole list.
		case R.id.order_add_booking:
			roomOrderList.add(makeEmptyOrderDetail());
			refreshRoomList();
			break;
		case R.id.order_add_payment:
			paymentList.add(makeEmptyOrderPayment());
			refreshPaymentList();
			break;
		}
	}

	/**
	 * Picker results arrive here. The card index resolves against both lists. A failing lookup,
	 * such as -1 from an order-level picker, is caught and replaced by a fresh blank object, so
	 * the change lands on a throwaway. Totals are recomputed even when the picker was cancelled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			int cardIndex = data.getIntExtra(EXTRA_CARD_INDEX, -1);
			OrderDetail orderDetail;
			try {
				orderDetail = roomOrderList.get(cardIndex);
			} catch (Exception e) {
				LogUtils.e(e.getLocalizedMessage());
				orderDetail = makeEmptyOrderDetail();
			}
			OrderPayment payment;
			try {
				payment = paymentList.get(cardIndex);
			} catch (Exception e) {
				LogUtils.e(e.getLocalizedMessage());
				payment = makeEmptyOrderPayment();
			}
			int index = data.getIntExtra("selectedIndex", -1);
			switch (requestCode) {
			case REQUEST_CODE_PICKER_ARRIVAL:
				 // A new check-in date resets the stay to one night. CalculateOrderDetail then
				 // verifies the room and reprices.
				 Calendar c = (Calendar) data.getSerializableExtra("SELECTED_CALENDAR");
				 orderDetail.StayInDate = c.getTime();
				 orderDetail.StayOutDate = DateUtils.addDay(orderDetail.StayInDate, 1).getTime();
				 new CalculateOrderDetail(this, orderDetail, CalculateFromItem.CheckinDate).execute();
				break;
			case REQUEST_CODE_PICKER_CHANNEL:
				setChannel(index);
				break;
			case REQUEST_CODE_PICKER_ARRIVAL_LATEST:
				 // The picker index is used as returned, without a range check.
				 String arrivalLatestTime = arrivalLatestList.get(index);
				 latestArrive.setText(arrivalLatestTime);
				 orderInfo.LastArrivalTime = lastArrivalTimeStringToInt(arrivalLatestTime);
				break;
			case REQUEST_CODE_PICKER_GUARANTEE:
				 orderInfo.GuaranteeType = foundationInfos.GuaTypes.get(index);
				 guarantee.setText(orderInfo.GuaranteeType.Value);
				break;
			case REQUEST_CODE_PICKER_ROOM:
				 RoomInfo roomInfo = roomInfoList.get(index);
				 orderDetail.Room = roomInfo;
				 // The card's room type is rebuilt from the chosen room. For non-API orders the
				 // rate plan and fees are cleared first, so the RoomId recalculation picks the
				 // first available plan for the new room type.
				 orderDetail.RoomType = new RoomTypeInfo(roomInfo.RoomTypeId, roomInfo.RoomTypeName);
				 if (!"API".equals(orderInfo.OrderSource)) {// API orders keep their rate plan and fees
					 orderDetail.RatePlan = null;
					 orderDetail.RoomFee = 0;
					 orderDetail.RateAmountDetail = null;
					 orderDetail.CommissionAmount = 0;
				 }
				 new CalculateOrderDetail(this, orderDetail, CalculateFromItem.RoomId).execute();
				break;
			case REQUEST_CODE_PICKER_RATEPLAN:
				 orderDetail.RatePlan = rateplansList.get(index);
				 new CalculateOrderDetail(this, orderDetail, CalculateFromItem.PriceType).execute();
				break;
			// Payment type stores the dictionary key, while the method stores the whole dictionary
			// entry. The card is re-rendered to show the new label.
			case REQUEST_CODE_PICKER_PAYMENT_TYPE:
				 payment.AmountType = foundationInfos.AmountTypes.get(index).Key;
				 refreshPaymentList();
				break;
			case REQUEST_CODE_PICKER_PAYMENT_METHOD:
				 payment.PaymentMethod = foundationInfos.PaymentMethods.get(index);
				 refreshPaymentList();
				break;
			}
		}
		calculateAmounts();
		calculatePayments();
	}

	/**
	 * Handles taps on one room card. It holds the OrderDetail itself and looks up its index at tap
	 * time with indexOf, so the index stays correct after other cards are deleted.
	 */
	private class RoomCardItemClickListener implements OnClickListener {

		private OrderDetail room;

		public RoomCardItemClickListener(OrderDetail d) {
			room = d;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			 case R.id.card_delete:
				 roomOrderList.remove(room);
				 refreshRoomList();
				 break;
			 case R.id.card_room_number:
				 // Room choice first fetches availability for the card's dates. The picker opens
				 // only when rooms come back.
				 new GetRoomsAndJumpToPickerLoader(OrderHandlingActivity.this, room).execute();
				 break;
			 // The date picker gets the card's current check-in, initDate as the earliest allowed
			 // date, and the card's index for the result.
			 case R.id.card_room_checkin_date:
				 Intent intent = new Intent(OrderHandlingActivity.this, OrderDatePickerActivity.class);
				 Calendar c = Calendar.getInstance();
				 c.setTime(room.StayInDate);
				 intent.putExtra("SELECTED_CALENDAR", c);
	
				 Calendar earlistCalendar = Calendar.getInstance();
				 earlistCalendar.setTime(initDate);
				 intent.putExtra("earliestDate", earlistCalendar);
	
				 intent.putExtra(EXTRA_CARD_INDEX, roomOrderList.indexOf(room));
				 startActivityForResult(intent, REQUEST_CODE_PICKER_ARRIVAL);
				 break;
			 case R.id.card_room_price_type:
				 // Clears cached plans first, so a failed or refused fetch cannot open the picker
				 // with an old list. It then requires a channel and a room type before fetching.
				 rateplansList = null;
				 if(orderInfo.Channel == null) {
					 MyToast.show(OrderHandlingActivity.this, "请先选择来源", Toast.LENGTH_SHORT);
					 break;
				 }
				 if(room.RoomType == null) {
					 MyToast.show(OrderHandlingActivity.this, "请先选择房间", Toast.LENGTH_SHORT);
					 break;
				 }
				 new GetRateplanLoader(OrderHandlingActivity.this, room).execute();
				 break;
			}
		}
	}

	/**
	 * Handles taps on one payment card. Like the room listener, it binds to the payment object and
	 * resolves its index at tap time.
	 */
	private class ReceiptsCardItemClickListener implements OnClickListener {

		private OrderPayment payment;

		public ReceiptsCardItemClickListener(OrderPayment p) {
			payment = p;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.card_receipts_type:
				gotoPickPaymentType(payment, paymentList.indexOf(payment));
				break;
			case R.id.card_receipts_method:
				gotoPickPaymentMethod(payment, paymentList.indexOf(payment));
				break;
			case R.id.card_delete:
				paymentList.remove(payment);
				refreshPaymentList();
				break;
			}
		}
	}

	/**
	 * Lists channel names and preselects the first whose ChannelId matches the order's, or -1 when
	 * none does.
	 */
	private void gotoPickSource() {
		if (sourceList != null) {
			int index = -1;
			ArrayList<String> array = new ArrayList<String>();
			for (OrderChannelInfo s : sourceList) {
				array.add(s.ChannelName);
				if (index == -1) {
					if (orderInfo.Channel != null && s.ChannelId != null && s.ChannelId.equals(orderInfo.Channel.ChannelId)) {
						index = array.size() - 1;
					}
				}
			}
			gotoPicker(REQUEST_CODE_PICKER_CHANNEL, "来源", array, index, -1);
		}
	}

	/**
	 * Lists the cached available rooms by name and preselects the card's current room by RoomId.
	 * The card index is passed so the result reaches the right card.
	 */
	private void gotoPickRoom(OrderDetail orderDetail, int cardIndex) {
		if (roomInfoList != null) {
			int index = -1;
			ArrayList<String> array = new ArrayList<String>();
			for (RoomInfo p : roomInfoList) {
				array.add(p.Name);
				if (index == -1) {
					if (orderDetail.Room != null && p.RoomId != null && p.RoomId.equals(orderDetail.Room.RoomId)) {
						index = array.size() - 1;
					}
				}
			}
			gotoPicker(REQUEST_CODE_PICKER_ROOM, "选择房间号", array, index, cardIndex);
		}
	}
	
	/**
	 * Same pattern for rate plans, matched by RatePlanID against the card's current plan.
	 */
	private void gotoPickRateplan(OrderDetail orderDetail, int cardIndex) {
		if (rateplansList != null) {
			int index = -1;
			ArrayList<String> array = new ArrayList<String>();
			for (RatePlanInfo p : rateplansList) {
				array.add(p.Name);
				if (index == -1) {
					if (orderDetail.RatePlan != null && p.RatePlanID != null && p.RatePlanID.equals(orderDetail.RatePlan.RatePlanID)) {
						index = array.size() - 1;
					}
				}
			}
			gotoPicker(REQUEST_CODE_PICKER_RATEPLAN, "价格类型", array, index, cardIndex);
		}
	}
	
	/**
	 * Lists guarantee types by label and preselects the order's current type by key.
	 */
	private void gotoPickGuarantee() {
		if (foundationInfos != null && foundationInfos.GuaTypes != null) {
			int index = -1;
			ArrayList<String> array = new ArrayList<String>();
			for (DictionaryInfo p : foundationInfos.GuaTypes) {
				array.add(p.Value);
				if (index == -1) {
					if (orderInfo.GuaranteeType != null && p.Key != null && p.Key.equals(orderInfo.GuaranteeType.Key)) {
						index = array.size() - 1;
					}
				}
			}
			gotoPicker(REQUEST_CODE_PICKER_GUARANTEE, "担保", array, index, -1);
		}
	}
	
	/**
	 * Lists amount types by label and preselects the payment's current type key.
	 */
	private void gotoPickPaymentType(OrderPayment payment, int cardIndex) {
		if (foundationInfos != null && foundationInfos.AmountTypes != null) {
			int index = -1;
			ArrayList<String> array = new ArrayList<String>();
			for (DictionaryInfo p : foundationInfos.AmountTypes) {
				array.add(p.Value);
				if (index == -1) {
					if (!TextUtils.isEmpty(payment.AmountType) && p.Key != null && p.Key.equals(payment.AmountType)) {
						index = array.size() - 1;
					}
				}
			}
			gotoPicker(REQUEST_CODE_PICKER_PAYMENT_TYPE, "收款类型", array, index, cardIndex);
		}
	}
	
	/**
	 * Requires payment.PaymentMethod to be non-null, because its Key is read while searching for a
	 * preselection. refreshPaymentList fills it once foundationInfos is loaded.
	 */
	private void gotoPickPaymentMethod(OrderPayment payment, int cardIndex) {
		if (foundationInfos != null && foundationInfos.PaymentMethods != null) {
			int index = -1;
			ArrayList<String> array = new ArrayList<String>();
			for (DictionaryInfo p : foundationInfos.PaymentMethods) {
				array.add(p.Value);
				if (index == -1) {
					if (!TextUtils.isEmpty(payment.PaymentMethod.Key) && p.Key != null && p.Key.equals(payment.PaymentMethod.Key)) {
						index = array.size() - 1;
					}
				}
			}
			gotoPicker(REQUEST_CODE_PICKER_PAYMENT_METHOD, "收款方式", array, index, cardIndex);
		}
	}

	/**
	 * Opens the generic picker with a title, the labels, the preselected position and the card
	 * index. onActivityResult reads "selectedIndex" and the card index from the result.
	 */
	private void gotoPicker(int requestCode, String title, ArrayList<String> array, int selectedIndex, int cardIndex) {
		Intent intent = new Intent(this, PickerActivity.class);

		intent.putExtra("title", title);
		intent.putExtra("selectedIndex", selectedIndex);
		intent.putExtra("array", array);
		intent.putExtra(EXTRA_CARD_INDEX, cardIndex);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Checks and normalises each room card, then payments, then contact fields, and submits. It
	 * returns at the first failure after showing a toast, so cards before the failing one may
	 * already have truncated dates, recomputed fees and commission written into the model.
	 */
	private void save() {
		orderInfo.HotelId = UserPreference.getHotelId(this);

		int activeCount = 0;
		
		for (int i = 0; i < roomOrderList.size(); i++) {
			OrderDetail orderDetail = roomOrderList.get(i);
			// Reads fees from the card view at the same position, which relies on refreshRoomList
			// keeping views in list order.
			View root = roomListView.getChildAt(i);
			
			if (orderDetail.StayInDate == null) {
				MyToast.show(OrderHandlingActivity.this, "请选择入住日期", Toast.LENGTH_SHORT);
				return;
			}
			if (orderDetail.StayOutDate == null) {
				MyToast.show(OrderHandlingActivity.this, "请设置离店日期", Toast.LENGTH_SHORT);
				return;
			}

			// Format and parse to drop the time of day, so dates compare and send as whole days.
			orderDetail.StayInDate = DateUtils.parse(DateUtils.format(orderDetail.StayInDate, "yyyy-MM-dd"), "yyyy-MM-dd");
			orderDetail.StayOutDate = DateUtils.parse(DateUtils.format(orderDetail.StayOutDate, "yyyy-MM-dd"), "yyyy-MM-dd");

			if (orderDetail.Room == null) {
				MyToast.show(OrderHandlingActivity.this, "请选择房间", Toast.LENGTH_SHORT);
				return;
			}

			TextView roomFeeTV = (TextView) root.findViewById(R.id.card_room_fee);
			// The fee is taken from the view's current text rather than from the model. Only a
			// negative value is rejected.
			float price = ParseUtil.parseFloat(roomFeeTV.getText().toString().trim());
			if (price < 0) {
				MyToast.show(OrderHandlingActivity.this, "请填写房费", Toast.LENGTH_SHORT);
				return;
			}
			
			orderDetail.RoomFee = price;

			// RateAmountDetail holds per-night prices separated by commas. If they no longer add
			// up to the fee, the fee is spread evenly in whole units and the last night takes the
			// remainder. For example, 500 over 3 nights gives 166, 166 and 168 for the last night,
			// which is written with two fraction digits.
			float amountDetailSum = 0;
			if (!TextUtils.isEmpty(orderDetail.RateAmountDetail)) {
				String[] detailStrings = orderDetail.RateAmountDetail.split(",");
				for (String s : detailStrings) {
					amountDetailSum += ParseUtil.parseFloat(s);
				}
			}
			if (amountDetailSum != price) {
				int days = DateUtils.dayInterval(orderDetail.StayInDate, orderDetail.StayOutDate);

			
				float last = 0;
				ArrayList<String> newDetail = new ArrayList<String>();
				if (days > 1) {
					int every = (int)(price / days);
					int except = 0;
					for (int j = 0; j < days - 1; j++) {
						newDetail.add(every+"");
						except += every;
					}
					last = price - except;
					newDetail.add(NumberUtils.setFractionDigits(last, 2));
				} else {
					newDetail.add(NumberUtils.setFractionDigits(price, 2));
				}
				orderDetail.RateAmountDetail = TextUtils.join(",", newDetail);
				
			}

			// The commission depends on the channel: AMT charges the value per night (3 nights at
			// 20 gives 60), and PCT multiplies the room fee by the value. This step reads
			// orderInfo.Channel before the channel check further down in save().
			float commissionAmount = 0;
			if ("AMT".equals(orderInfo.Channel.CommissionType)) {
				int days = DateUtils.dayInterval(orderDetail.StayInDate, orderDetail.StayOutDate);
				commissionAmount = (float) (days * orderInfo.Channel.CommissionValue);
			} else if ("PCT".equals(orderInfo.Channel.CommissionType)) {
				commissionAmount = (float) (orderDetail.RoomFee * orderInfo.Channel.CommissionValue);
			}
			orderDetail.CommissionAmount = commissionAmount;

			TextView extraFeeTV = (TextView) root.findViewById(R.id.card_room_extra_fee);
			orderDetail.OtherFee = ParseUtil.parseFloat(extraFeeTV.getText().toString().trim());
			// The audited amount is the room fee plus the other fee for this card.
			orderDetail.AuditAmount = orderDetail.RoomFee + orderDetail.OtherFee;
			orderDetail.ActiveStatus = "T";
			// Counts rooms marked inactive. If every card is inactive, the save is rejected after
			// the loop.
			if (!orderDetail.ActionFlag) {
				activeCount++;
			}

			// Compares this card with each later card. Two stays on the same RoomId conflict when
			// each starts before the other ends. A later card without a room stops the save here
			// as well.
			if (roomOrderList.size() > 1) {
				for (int j = i + 1; j < roomOrderList.size(); j++) {
					OrderDetail o = roomOrderList.get(j);
					if (o.Room == null) {
						MyToast.show(OrderHandlingActivity.this, "请选择房间", Toast.LENGTH_SHORT);
						return;
					}
					if (orderDetail.Room.RoomId.equals(o.Room.RoomId) && DateUtils.compareDate(o.StayInDate, orderDetail.StayOutDate) < 0
							&& DateUtils.compareDate(orderDetail.StayInDate, o.StayOutDate) < 0) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						MyToast.show(OrderHandlingActivity.this, "房间 " + orderDetail.Room.Name + " 在 " + sdf.format(o.StayInDate) + " 已经被占用", Toast.LENGTH_SHORT);
						return;
					}
				}
			}
			
			// Reached only when the fee is 0, because otherwise the redistribution above has
			// already filled the detail. For example, 3 nights at 0 gives "0,0,0.0", where the
			// last value is written as a float.
			if (TextUtils.isEmpty(orderDetail.RateAmountDetail)) {
				int days = DateUtils.dayInterval(orderDetail.StayInDate, orderDetail.StayOutDate);
				int perDaily = (int)orderDetail.RoomFee % days;
				float last = orderDetail.RoomFee - perDaily * days;
				int every = (int)(orderDetail.RoomFee - perDaily - last) / days;
				StringBuilder rateAmountDetail = new StringBuilder();
				for(int j=0; j<days; j++) {
					if (j == days -1) {
						rateAmountDetail.append(every + perDaily + last);
					} else {
						rateAmountDetail.append(every).append(",");
					}
				}
				orderDetail.RateAmountDetail = rateAmountDetail.toString();
			}
		}
		
		if (activeCount == roomOrderList.size()) {
			MyToast.show(OrderHandlingActivity.this, getString(R.string.one_room_at_least), Toast.LENGTH_SHORT);
			return;
		}

		// Every payment needs a type and a method key, and each one passing is marked ActiveStatus
		// "T".
		for (int i = 0; i < paymentList.size(); i++) {
			OrderPayment orderPayment = paymentList.get(i);
			if (TextUtils.isEmpty(orderPayment.AmountType)) {
				MyToast.show(OrderHandlingActivity.this, "请选择收款类型", Toast.LENGTH_SHORT);
				return;
			}
			if (orderPayment.PaymentMethod == null || TextUtils.isEmpty(orderPayment.PaymentMethod.Key)) {
				MyToast.show(OrderHandlingActivity.this, "请选择收款方式", Toast.LENGTH_SHORT);
				return;
			}
			orderPayment.ActiveStatus = "T";
		}

		if (orderInfo.Contact == null) {
			orderInfo.Contact = new ContactInfo();
		}
		// A name is required. Phone, ID number and email are optional, but each one is checked
		// with MatcherUtil when it is not empty.
		String nameString = name.getText().toString().trim();
		if (TextUtils.isEmpty(nameString)) {
			MyToast.show(OrderHandlingActivity.this, "请填写客人姓名", Toast.LENGTH_SHORT);
			return;
		}
		orderInfo.Contact.Name = nameString;

		String phoneString = phone.getText().toString().trim();
		if (!TextUtils.isEmpty(phoneString)) {
			if (!MatcherUtil.isPhone(phoneString)) {
				MyToast.show(OrderHandlingActivity.this, "请填写正确的手机号码", Toast.LENGTH_SHORT);
				return;
			}
		}
		orderInfo.Contact.Phone = phoneString;

		// The channel must have an id before submitting.
		if (orderInfo.Channel == null || TextUtils.isEmpty(orderInfo.Channel.ChannelId)) {
			MyToast.show(OrderHandlingActivity.this, "请选择来源", Toast.LENGTH_SHORT);
			return;
		}

		String idString = idNumber.getText().toString().trim();
		if (!TextUtils.isEmpty(idString)) {
			if (!MatcherUtil.isIDCard(idString)) {
				MyToast.show(OrderHandlingActivity.this, "请填写正确的身份证号", Toast.LENGTH_SHORT);
				return;
			}
		}
		orderInfo.Contact.IDCard = idString;

		String emailString = email.getText().toString().trim();
		if (!TextUtils.isEmpty(emailString)) {
			if (!MatcherUtil.isEmail(emailString)) {
				MyToast.show(OrderHandlingActivity.this, "请填写正确的邮箱", Toast.LENGTH_SHORT);
				return;
			}
		}
		orderInfo.Contact.Email = emailString;
		orderInfo.NeedCarPick = carPick.isChecked();
		orderInfo.NeedCarSend = carSend.isChecked();

		orderInfo.Remark = remarks.getText().toString().trim();
		// Refreshes the shown totals before the request goes out.
		calculateAmounts();
		calculatePayments();
		new SaveDetailLoader(this).execute();
	}

	/**
	 * Stores the chosen channel, shows its name and reprices every room card for it in the
	 * background.
	 */
	private void setChannel(int index) {
		OrderChannelInfo info = sourceList.get(index);
		orderInfo.Channel = info;
		source.setText(info.ChannelName);
		new GetPriceTypeAndPriceBySource(this, info).execute();
	}
	
	/**
	 * Reprices all room cards for a newly chosen channel. Each card's plan and fees are cleared,
	 * then the first available plan for its room type is taken, and the daily prices of the first
	 * returned entry are summed. For example, 288 and 318 give RoomFee 606 and a detail of
	 * "288.00,318.00". A card with no plans keeps a fee of 0.
	 */
	private class GetPriceTypeAndPriceBySource extends BaseLoader {
		private OrderChannelInfo info;

		public GetPriceTypeAndPriceBySource(Activity activity, OrderChannelInfo info) {
			super(activity);
			this.info = info;
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			for (OrderDetail detail : roomOrderList) {
				detail.RatePlan = null;
				detail.RoomFee = 0;
				detail.RateAmountDetail = null;
				detail.CommissionAmount = 0;
				if (detail.RoomType == null) {
					// A card without a room type gets an empty RoomTypeInfo, so the availability
					// call has an object to read the id from.
					detail.RoomType = new RoomTypeInfo();
				}
				GetAvailableRatePlansResponse response = PmsApi.getAvailableRatePlans(activity, detail.StayInDate, detail.StayOutDate, detail.RoomType.RoomTypeId, info.ChannelId);
				if (null != response && response.isSuccess() && response.RatePlans != null && response.RatePlans.size() > 0) {
					detail.RatePlan = response.RatePlans.get(0);
					GetRatePlanDailyPriceResponse res = PmsApi.getRatePlanDailyPrice(activity, detail.StayInDate, detail.StayOutDate, detail.RatePlan.RatePlanID);
					if (null != res && res.isSuccess() && res.RatePlanDailyPrices != null && res.RatePlanDailyPrices.size() > 0) {
						float price = 0;
						List<String> detailList = new ArrayList<String>();
						for (GetRatePlanDailyPriceResponse.DailyPrice dp : res.RatePlanDailyPrices.get(0).DailyPrices) {
							price += dp.Price;
							detailList.add(NumberUtils.setFractionDigits(dp.Price, 2));
						}
						detail.RoomFee = price;
						detail.RateAmountDetail = TextUtils.join(",", detailList);
					}
				}
			}
			// Returns null. The onPostExecute override below does not call the base handler, so
			// only the dialog is dismissed and the cards rebuilt.
			return null;
		}
		
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			progressDialog.dismiss();
			refreshRoomList();
			refreshPaymentList();
			return true;
		}
	}

	/**
	 * Re-validates and reprices one card after its room, dates or rate plan change. It starts from
	 * a locally built success response, so success is reported unless a step fails. API orders
	 * return at once and are not repriced. The field that changed selects the branch.
	 */
	private class CalculateOrderDetail extends BaseLoader {
		private OrderDetail orderDetail;
		private CalculateFromItem fromItem;

		public CalculateOrderDetail(Activity activity, OrderDetail orderDetail, CalculateFromItem fromItem) {
			super(activity);
			this.orderDetail = orderDetail;
			this.fromItem = fromItem;
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			BaseResponse result = new BaseResponse();
			result.ResponseStatus = result.new ResponseStatus();
			result.ResponseStatus.Ack = "Success";

			if ("API".equals(orderInfo.OrderSource)) {// calculate rate just for manual order
				return result;
			}
			
			// After a room change: take the first available plan and price it. With no plans the
			// plan is cleared but the fee is left as is. A failed plan query clears the room.
			if (this.fromItem == CalculateFromItem.RoomId) {
				GetAvailableRatePlansResponse response = PmsApi.getAvailableRatePlans(activity, 
						orderDetail.StayInDate, orderDetail.StayOutDate, orderDetail.RoomType.RoomTypeId, orderInfo.Channel.ChannelId);
				if (null != response && response.isSuccess() && !response.isSessionExpired()) {
					if (response.RatePlans == null || response.RatePlans.size() == 0) {
						orderDetail.RatePlan = null;
					} else {
						if (response.RatePlans.size() > 0) {
							orderDetail.RatePlan = response.RatePlans.get(0);
						}
						GetRatePlanDailyPriceResponse res = PmsApi.getRatePlanDailyPrice(activity, orderDetail.StayInDate, orderDetail.StayOutDate, orderDetail.RatePlan.RatePlanID);
						if (null != res && res.isSuccess() && !res.isSessionExpired()) {
							if (null != res.RatePlanDailyPrices && res.RatePlanDailyPrices.size() >= 1) {
								calculateOrderDetailFee(orderDetail, res.RatePlanDailyPrices);
							} else {
								orderDetail.RoomFee = 0;
							}
						} else {
							result = res;
						}
					}
				} else {
					orderDetail.Room = null;
					result = response;
				}
			} else if (this.fromItem == CalculateFromItem.CheckinDate || this.fromItem == CalculateFromItem.CheckoutDate) {
				GetAvailableRoomsResponse response = PmsApi.getAvailableRooms(activity, orderDetail.StayInDate, orderDetail.StayOutDate, orderDetail.OrderDetailId);
				// A null response clears Ack, so onPostExecute reports a generic server error.
				if (response == null) {
					result.ResponseStatus.Ack = "";
					return result;
				} else if (response.isSuccess()) {
					// A card without a room counts as found, so it skips the availability error.
					boolean found = orderDetail.Room == null;
					for (int i=0; i<response.Rooms.size() && orderDetail.Room != null; i++) {
						RoomInfo roomInfo = response.Rooms.get(i);
						if (roomInfo.RoomId.equals(orderDetail.Room.RoomId)) {
							found = true;
							break;
						}
					}
					// Unavailable room: an error message is attached. A check-in change also
					// resets the date to initDate and clears the room. Either way check-out
					// becomes one night after the check-in that remains.
					if (!found) {
						result.ResponseStatus.Ack = "";
						result.ResponseStatus.Errors = new ArrayList<BaseResponse.ResponseStatusError>();
						BaseResponse.ResponseStatusError error = result.new ResponseStatusError();
						error.Message = getString(R.string.room_not_available);
						result.ResponseStatus.Errors.add(error);
						if (this.fromItem == CalculateFromItem.CheckinDate) {
							orderDetail.StayInDate = initDate;
							orderDetail.Room = null;
						}
						orderDetail.StayOutDate = DateUtils.addDay(orderDetail.StayInDate, 1).getTime();
					}
					// Reprices only when the card already has a plan, using the dates that may
					// just have been reset.
					if (orderDetail.RatePlan != null) {
						GetRatePlanDailyPriceResponse res = PmsApi.getRatePlanDailyPrice(activity, orderDetail.StayInDate, orderDetail.StayOutDate, orderDetail.RatePlan.RatePlanID);
						if (null != res && res.isSuccess() && !res.isSessionExpired()) {
							if (null != res.RatePlanDailyPrices && res.RatePlanDailyPrices.size() >= 1) {
								calculateOrderDetailFee(orderDetail, res.RatePlanDailyPrices);
							} else {
								orderDetail.RoomFee = 0;
							}
						} else {
							result = res;
						}
					}
				} else {
					orderDetail.Room = null;
					result = response;
				}
			} else if (this.fromItem == CalculateFromItem.PriceType) {
				GetRatePlanDailyPriceResponse res = PmsApi.getRatePlanDailyPrice(activity, orderDetail.StayInDate, orderDetail.StayOutDate, orderDetail.RatePlan.RatePlanID);
				if (null != res && res.isSuccess() && !res.isSessionExpired()) {
					if (null != res.RatePlanDailyPrices && res.RatePlanDailyPrices.size() >= 1) {
						calculateOrderDetailFee(orderDetail, res.RatePlanDailyPrices);
					} else {
						orderDetail.RoomFee = 0;
					}
				} else {
					result = res;
				}
			}
			return result;
		}
		
		/**
		 * Skips everything if the screen is finishing. Otherwise it shows the error message, or a
		 * generic one, when the result failed. It then rebuilds the cards in every case, so
		 * reverted dates and cleared rooms appear.
		 */
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (activity == null || activity.isFinishing()) {
				return true;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!result.isSuccess()) {
				String msg = result.getErrorMessage();
				if (!TextUtils.isEmpty(msg)) {
					MyToast.show(activity, msg, Toast.LENGTH_SHORT);
				} else {
					MyToast.show(activity, activity.getString(R.string.error_server), Toast.LENGTH_SHORT);
				}
			}
			refreshRoomList();
			calculateAmounts();
			calculatePayments();
			return true;
		}
	}

	/**
	 * Uses only the first RatePlanDailyPrice entry. It sums its daily prices into RoomFee and
	 * lists each one with two decimals. For example, 200 and 220 give 420 and "200.00,220.00".
	 */
	private OrderDetail calculateOrderDetailFee(OrderDetail orderDetail, List<GetRatePlanDailyPriceResponse.RatePlanDailyPrice> dailyPrices) {
		float sum = 0;
		List<String> rateAmountDetail = new ArrayList<String>();
		for (GetRatePlanDailyPriceResponse.DailyPrice dailyPrice : dailyPrices.get(0).DailyPrices) {
			sum += dailyPrice.Price;
			rateAmountDetail.add(NumberUtils.setFractionDigits(dailyPrice.Price, 2));
		}
		orderDetail.RoomFee = sum;
		orderDetail.RateAmountDetail = TextUtils.join(",", rateAmountDetail);
		return orderDetail;
	}
	
	/**
	 * Which card field changed. CalculateOrderDetail picks its queries by this value.
	 */
	private enum CalculateFromItem {
		RoomId, CheckinDate, CheckoutDate, PriceType
	}
	
	/**
	 * Fetches rooms available for a card's dates and opens the room picker. When the base handler
	 * returns true the result has already been dealt with, and nothing more is done here.
	 */
	private class GetRoomsAndJumpToPickerLoader extends BaseLoader {
		private OrderDetail od;
		
		public GetRoomsAndJumpToPickerLoader(Activity activity, OrderDetail orderDetail) {
			super(activity);
			od = orderDetail;
		}
		
		@Override
		protected BaseResponse doInBackground(Object... params) {
			return PmsApi.getAvailableRooms(activity, od.StayInDate, od.StayOutDate, od.OrderDetailId);
		}
		
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result)) {
				return true;
			}
			GetAvailableRoomsResponse response = (GetAvailableRoomsResponse) result;
			
			// No rooms: the card's room and type are cleared and the card is rebuilt before the
			// toast.
			if (response.Rooms == null || response.Rooms.isEmpty()) {
				od.Room = null;
				od.RoomType = null;
				refreshRoomList();
				MyToast.show(OrderHandlingActivity.this, "无可用房", Toast.LENGTH_SHORT);
			} else {
				roomInfoList = response.Rooms;
				gotoPickRoom(od, roomOrderList.indexOf(od));
			}
			return true;
		}
	}
	
	/**
	 * Fetches the plans for a card's room type and the order's channel, then opens the rate picker
	 * with them.
	 */
	private class GetRateplanLoader extends BaseLoader {

		private OrderDetail od;

		public GetRateplanLoader(Activity activity, OrderDetail orderDetail) {
			super(activity);
			od = orderDetail;
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return PmsApi.getAvailableRatePlans(activity, od.StayInDate, od.StayOutDate, od.RoomType.RoomTypeId,
					orderInfo.Channel.ChannelId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result)) {
				return true;
			}
			GetAvailableRatePlansResponse response = (GetAvailableRatePlansResponse) result;

			if (response.RatePlans == null || response.RatePlans.isEmpty()) {
				MyToast.show(OrderHandlingActivity.this, "无价格类型", Toast.LENGTH_SHORT);
			} else {
				rateplansList = response.RatePlans;
				gotoPickRateplan(od, roomOrderList.indexOf(od));
			}
			return true;
		}
	}
	
	/**
	 * Stores the dictionaries and rebuilds the payment cards, which fills in default types and
	 * methods.
	 */
	private class GetFoundationLoader extends BaseLoader {

		public GetFoundationLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return OrderApi.getFoundationInfoMaps(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result)) {
				return true;
			}
			foundationInfos = (GetFoundationInfoResponse) result;
			refreshPaymentList();
			return true;
		}
	}

	/**
	 * Loads channels. An empty list stops here with a toast and leaves sourceList as it was.
	 */
	private class GetChannelsLoader extends BaseLoader {

		public GetChannelsLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return PmsApi.getChannels(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result)) {
				return true;
			}
			GetChannelsResponse response = (GetChannelsResponse) result;

			if (response.Channels == null || response.Channels.isEmpty()) {
				MyToast.show(OrderHandlingActivity.this, "无渠道", Toast.LENGTH_SHORT);
				return true;
			} else {
				sourceList = response.Channels;
			}
			// An order without a channel id gets the first channel, which starts repricing every
			// room card.
			if (orderInfo.Channel == null || TextUtils.isEmpty(orderInfo.Channel.ChannelId)) {
				setChannel(0);
			}
			return true;
		}
	}

	/**
	 * Replaces orderInfo with the stored order and copies its details and payments into the card
	 * lists. The order number shown is the external one for API orders that have it.
	 */
	private class GetDetailLoader extends BaseLoader {

		public GetDetailLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return PmsApi.getPmsOrder(activity, orderId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result)) {
				return true;
			}
			orderInfo = ((GetPmsOrderResponse) result).PmsOrder;
			orderStatusTextView.setText(orderInfo.getOrderStatusString());
			if ("API".equalsIgnoreCase(orderInfo.OrderSource) && !TextUtils.isEmpty(orderInfo.ExtraOrderNo)) {
				orderIdTextView.setText(orderInfo.ExtraOrderNo);
			} else {
				orderIdTextView.setText(orderInfo.OrderNumber);
			}

			if (orderInfo != null) {
				// Every loaded room starts active, so its checkbox renders unchecked.
				for(OrderDetail detail : orderInfo.OrderDetails) {
					detail.ActionFlag = true;
				}
				roomOrderList.clear();
				roomOrderList.addAll(orderInfo.OrderDetails);

				paymentList.clear();
				paymentList.addAll(orderInfo.OrderPayments);
			}
			makeViews();
			return true;
		}
	}

	/**
	 * Points orderInfo at the card lists, so the edited entries are what gets sent. The request
	 * goes with modifyAction, and the screen closes on success.
	 */
	private class SaveDetailLoader extends BaseLoader {

		public SaveDetailLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			orderInfo.OrderPayments = paymentList;
			orderInfo.OrderDetails = roomOrderList;
			return PmsApi.modifyPmsOrder(OrderHandlingActivity.this, modifyAction, orderInfo);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result)) {
				return true;
			}

			MyToast.show(OrderHandlingActivity.this, getString(R.string.submit_success), Toast.LENGTH_SHORT);
			OrderHandlingActivity.this.finish();
			return true;
		}
	}

	/**
	 * Sends accept or refuse for the order. Accept switches the screen into the editable Assign
	 * mode, while refuse closes it. Both mark the application as having a modified order.
	 */
	private class ConfirmOrderLoader extends BaseLoader {

		private String action;

		public ConfirmOrderLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// The action comes from the first execute parameter and is kept for onPostExecute.
			action = (String) params[0];
			return PmsApi.confirmOrder(activity, orderId, action);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result)) {
				return true;
			}
			// A failed confirmation leaves the bar and mode as they were.
			if (!result.isSuccess()) {
				return true;
			}
			findViewById(R.id.layout_bottom_menu).setVisibility(View.GONE);
			if ("Accept".equals(action)) {
				modifyAction = "Assign";
				setActionStatus();
				makeViews();
			} else {
				finish();
			}
			MyApplication application = (MyApplication) getApplication();
			application.hasModifiedOrder = true;
			return true;
		}
	}


}
