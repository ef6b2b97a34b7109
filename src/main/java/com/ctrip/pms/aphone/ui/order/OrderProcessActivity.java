/*
 * Screen for creating or changing one stay of a hotel order. It either loads an existing order by
 * id or builds a new one-night order from the room, room type and check-in date passed in the
 * intent, and then fills the form in showData. Channel, room, rate plan, guarantee and
 * latest-arrival choices open PickerActivity, and the chosen index comes back through
 * onActivityResult. The lists behind those pickers are fetched by loaders that open the picker
 * once data arrives. save validates the form, derives the nightly fee breakdown and the
 * commission, and sends the whole order with the action string.
 */
package com.ctrip.pms.aphone.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.LogUtils;
import com.android.common.utils.MatcherUtil;
import com.ctrip.pms.common.utils.NumberUtils;
import com.android.common.utils.ParseUtil;
import com.android.common.utils.UnitConverter;
import com.ctrip.pms.common.views.ClearEditText;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.picker.PickerActivity;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.api.model.OrderChannelInfo;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RatePlanInfo;
import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.model.RoomTypeInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetAvailableRatePlansResponse;
import com.ctrip.pms.common.api.response.GetAvailableRoomsResponse;
import com.ctrip.pms.common.api.response.GetChannelsResponse;
import com.ctrip.pms.common.api.response.GetDictResponse;
import com.ctrip.pms.common.api.response.GetPmsOrderResponse;
import com.ctrip.pms.common.api.response.GetRatePlanDailyPriceResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.UserPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderProcessActivity extends BaseActivity implements View.OnClickListener, NumberPicker.OnValueChangeListener {

	/**
	 * Intent extra keys read in onCreate. A caller passes either an order id with a detail id, or
	 * a room, a room type and a check-in date for a new booking.
	 */
	public static final String EXTRA_CHECKIN_DATE = "CheckInDate";
	public static final String EXTRA_ROOM = "Room";
	public static final String EXTRA_ROOM_TYPE = "RoomType";
	public static final String EXTRA_ORDER_ID = "OrderId";
	public static final String EXTRA_ORDER_DETAIL_ID = "OrderDetailId";
	public static final String EXTRA_ORDER_MODIFY_ACTION = "Action";

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * which picker returned.
	 */
	public static final int REQUEST_CODE_PICKER_ARRIVAL = 101;
	public static final int REQUEST_CODE_PICKER_CHANNEL = 102;
	public static final int REQUEST_CODE_PICKER_ARRIVAL_LATEST = 103;
	public static final int REQUEST_CODE_PICKER_GUARANTEE = 104;
	public static final int REQUEST_CODE_PICKER_ROOM = 105;
	public static final int REQUEST_CODE_PICKER_RATEPLAN = 106;

	/**
	 * Both ids default to 0 when the extras are absent, and only when both are positive does
	 * onCreate load an existing order.
	 */
	private long orderId;
	private long orderDetailId;

	private View rootView;
	private TextView checkinDateTextView;
	private TextView checkoutDateTextView;
	private TextView checkoutWeekdayTextView;
	private NumberPicker stayDaysPicker;
	private ClearEditText customerEditText;
	private ClearEditText phoneEditText;
	private TextView channelTextView;
	private TextView roomTextView;
	private TextView rateplanTextView;
	private ClearEditText feeEditText;

	private View moreButton;
	private View moreView;
	private ClearEditText otherFeeEditText;
	private ClearEditText idcardEditText;
	private ClearEditText emailEditText;
	private CheckBox pickCheckBox;
	private CheckBox sendCheckBox;
	private ClearEditText remarkEditText;
	private TextView arrivalLatestTextView;
	private TextView guaranteeTextView;

	/**
	 * pmsOrderInfo is the whole order sent by save. orderDetail is the one stay being edited and
	 * is an element of pmsOrderInfo.OrderDetails, so edits to it are sent with the order.
	 */
	private PmsOrderInfo pmsOrderInfo;
	private OrderDetail orderDetail;
	/**
	 * A picker returns only a position, which is looked up in the same list that was shown.
	 * roomsList and rateplansList are reset on every open, channelsList and guaranteeList are kept
	 * after their first load, and arrivalLatestList is built once locally.
	 */
	private List<OrderChannelInfo> channelsList;
	private ArrayList<String> arrivalLatestList;
	private List<DictionaryInfo> guaranteeList;
	private List<RoomInfo> roomsList;
	private List<RatePlanInfo> rateplansList;
	/**
	 * Action string from the intent. It chooses the title and is sent with the order. "View" on an
	 * order whose source is "API" locks most fields, and an empty action makes save set ActionFlag
	 * to false.
	 */
	private String modifyAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_process_activity);
		orderId = getIntent().getLongExtra(EXTRA_ORDER_ID, 0);
		orderDetailId = getIntent().getLongExtra(EXTRA_ORDER_DETAIL_ID, 0);
		modifyAction = getIntent().getStringExtra(EXTRA_ORDER_MODIFY_ACTION);

		TextView titleTextView = (TextView) findViewById(R.id.title);
		// An action that matches none of these, including null, leaves the title from the layout
		// unchanged.
		if ("View".equals(modifyAction)) {
			titleTextView.setText("查看/修改订单");
		} else if ("Book".equals(modifyAction)) {
			titleTextView.setText("办理预订");
		} else if ("CancelBook".equals(modifyAction)) {
			titleTextView.setText("办理取消预订");
		} else if ("CheckIn".equals(modifyAction)) {
			titleTextView.setText("办理入住");
		} else if ("CancelCheckIn".equals(modifyAction)) {
			titleTextView.setText("办理撤销入住");
		} else if ("Leave".equals(modifyAction)) {
			titleTextView.setText("办理离店结算");
		} else if ("CancelLeave".equals(modifyAction)) {
			titleTextView.setText("办理恢复入住");
		}

		initView();
		// For an existing order, the form is filled only when GetDetailLoader returns and calls
		// showData.
		if (orderId > 0 && orderDetailId > 0) {
			new GetDetailLoader(this).execute();
		} else {
			pmsOrderInfo = new PmsOrderInfo();
			pmsOrderInfo.OrderDetails = new ArrayList<OrderDetail>();
			// Default latest arrival in HHMM form, shown as "18:00" by lastArrivalTimeIntToString.
			pmsOrderInfo.LastArrivalTime = 1800;

			RoomInfo room = (RoomInfo) getIntent().getSerializableExtra(EXTRA_ROOM);
			RoomTypeInfo roomType = (RoomTypeInfo) getIntent().getSerializableExtra(EXTRA_ROOM_TYPE);
			Date checkInDate = (Date) getIntent().getSerializableExtra(EXTRA_CHECKIN_DATE);

			orderDetail = new OrderDetail();
			orderDetail.Room = room;
			orderDetail.RoomType = roomType;
			orderDetail.StayInDate = checkInDate;
			// A new booking starts as a single night.
			orderDetail.StayOutDate = DateUtils.addDay(checkInDate, 1).getTime();
			// The new detail joins the order's list, so save sends it as part of pmsOrderInfo.
			pmsOrderInfo.OrderDetails.add(orderDetail);

			showData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int selectedIndex;
		// A cancelled picker leaves all fields as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PICKER_ARRIVAL:
				// A new check-in date resets the stay to one night. Availability and price depend
				// on the dates, so room, rate plan, fee, breakdown and commission are cleared and
				// must be chosen again.
				Calendar calendar = (Calendar) data.getSerializableExtra("SELECTED_CALENDAR");
				orderDetail.StayInDate = calendar.getTime();
				orderDetail.StayOutDate = DateUtils.addDay(orderDetail.StayInDate, 1).getTime();
				updateDate();

				// 清除房间信息
				orderDetail.Room = null;
				orderDetail.RoomType = null;
				roomTextView.setText(null);
				orderDetail.RatePlan = null;
				rateplanTextView.setText(null);
				orderDetail.RoomFee = 0;
				feeEditText.setText(null);
				orderDetail.RateAmountDetail = null;
				orderDetail.CommissionAmount = 0;
				break;
			case REQUEST_CODE_PICKER_CHANNEL:
				// The index is a position in the list given to gotoPicker, so it is looked up in
				// the same list field.
				selectedIndex = data.getIntExtra("selectedIndex", -1);
				OrderChannelInfo channel = channelsList.get(selectedIndex);
				// Rate plans are fetched per channel, so a new channel drops the plan and its
				// price but keeps the room.
				pmsOrderInfo.Channel = channel;
				channelTextView.setText(channel.ChannelName);

				// 清除价格计划
				orderDetail.RatePlan = null;
				rateplanTextView.setText(null);
				orderDetail.RoomFee = 0;
				feeEditText.setText(null);
				orderDetail.RateAmountDetail = null;
				orderDetail.CommissionAmount = 0;
				break;
			case REQUEST_CODE_PICKER_ARRIVAL_LATEST:
				selectedIndex = data.getIntExtra("selectedIndex", -1);
				String value = arrivalLatestList.get(selectedIndex);
				arrivalLatestTextView.setText(value);
				// The shown text is turned back into HHMM; for example "18:30" becomes 1830.
				pmsOrderInfo.LastArrivalTime = lastArrivalTimeStringToInt(value);
				break;
			case REQUEST_CODE_PICKER_GUARANTEE:
				selectedIndex = data.getIntExtra("selectedIndex", -1);
				pmsOrderInfo.GuaranteeType = guaranteeList.get(selectedIndex);
				guaranteeTextView.setText(pmsOrderInfo.GuaranteeType.Value);
				break;
			case REQUEST_CODE_PICKER_ROOM:
				selectedIndex = data.getIntExtra("selectedIndex", -1);
				RoomInfo room = roomsList.get(selectedIndex);
				orderDetail.Room = room;
				// The room type is rebuilt from the picked room, so the next rate-plan lookup uses
				// that room's type.
				orderDetail.RoomType = new RoomTypeInfo(room.RoomTypeId, room.RoomTypeName);
				roomTextView.setText(room.Name);

				// For an API order opened with "View", the existing plan and fee are kept, which
				// matches the fee field that showData locks.
				if ("View".equals(modifyAction) && "API".equals(pmsOrderInfo.OrderSource)) {
					// 不清空之前的价格体系
					break;
				}

				// 清除价格计划
				orderDetail.RatePlan = null;
				rateplanTextView.setText(null);
				orderDetail.RoomFee = 0;
				feeEditText.setText(null);
				orderDetail.RateAmountDetail = null;
				orderDetail.CommissionAmount = 0;
				break;
			case REQUEST_CODE_PICKER_RATEPLAN:
				selectedIndex = data.getIntExtra("selectedIndex", -1);
				// Picking a plan starts a price fetch that overwrites RoomFee, the fee text and
				// RateAmountDetail.
				orderDetail.RatePlan = rateplansList.get(selectedIndex);
				rateplanTextView.setText(orderDetail.RatePlan.Name);

				new GetPriceLoader(this).execute();
				break;
			default:
				break;
			}
		}
	}

	private void initView() {
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.order_arrival_view).setOnClickListener(this);

		rootView = findViewById(R.id.order_process_root);
		checkinDateTextView = (TextView) findViewById(R.id.order_checkin_date);

		stayDaysPicker = (NumberPicker) findViewById(R.id.order_stay_days);
		stayDaysPicker.setOnValueChangeListener(this);

		checkoutDateTextView = (TextView) findViewById(R.id.order_checkout_date);
		checkoutWeekdayTextView = (TextView) findViewById(R.id.order_checkout_weekday);
		customerEditText = (ClearEditText) findViewById(R.id.order_customer);
		phoneEditText = (ClearEditText) findViewById(R.id.order_phone);
		findViewById(R.id.order_channel_view).setOnClickListener(this);
		channelTextView = (TextView) findViewById(R.id.order_channel);
		findViewById(R.id.order_room_view).setOnClickListener(this);
		roomTextView = (TextView) findViewById(R.id.order_room);
		findViewById(R.id.order_rateplan_view).setOnClickListener(this);
		rateplanTextView = (TextView) findViewById(R.id.order_rateplan);
		feeEditText = (ClearEditText) findViewById(R.id.order_fee);



		// Limits fee input to two decimal digits. Returning null accepts the typed text, returning
		// "" rejects it, and a shorter subsequence keeps only part of it. Example: the field holds
		// "12.3" and "45" is typed after the dot. diff is 1, so only "4" is kept, giving "12.34".
		InputFilter lengthfilter = new InputFilter() {
			private int digLength = 2;// 允许存在的小数长度

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				CharSequence ret = null;
				LogUtils.e("source:" + source.toString() + "," + start + "-" + end + " , dest:" + dest.toString() + " ," + dstart + "-" + dend);
				// Empty source text, as on a deletion, always passes.
				if (!"".equals(source.toString())) {

					String dValue = dest.toString();
					String[] splitArray = dValue.split("\\.");
					if (splitArray.length > 1) {
						// Only insertions to the right of the dot are limited; the whole-number
						// part can grow freely. With two decimals already present, diff is 0 and
						// the insertion is rejected.
						if (dstart > splitArray[0].length()) {
							String dotValue = splitArray[1];
							int diff = digLength - dotValue.length();
							if (diff > 0) {
								if (source.toString().length() > diff) {
									ret = source.subSequence(start, end - diff);
								}
							} else {
								ret = "";
							}
						}
					} else {
						// Typing a dot is rejected when more than two digits would follow it. For
						// example, in "12345" with the cursor after "12", the dot would leave
						// "345" behind it.
						if (".".equals(source.toString())) {
							if (dend < dValue.length()) {
								String endString = dValue.substring(dend);
								if (endString.length() > digLength) {
									ret = "";
								}
							}
						}
					}
				}

				return ret;
			}
		};
		// The same filter instance serves both fee fields; it holds no state besides the fixed
		// digit count.
		feeEditText.setFilters(new InputFilter[] { lengthfilter });



		moreButton = findViewById(R.id.order_more_button);
		moreButton.setOnClickListener(this);
		moreView = findViewById(R.id.order_more_view);
		otherFeeEditText = (ClearEditText) findViewById(R.id.order_other_fee);
		otherFeeEditText.setFilters(new InputFilter[] { lengthfilter });

		findViewById(R.id.order_arrival_lastest_view).setOnClickListener(this);
		arrivalLatestTextView = (TextView) findViewById(R.id.order_arrival_lastest);
		idcardEditText = (ClearEditText) findViewById(R.id.order_idcard);
		emailEditText = (ClearEditText) findViewById(R.id.order_email);
		findViewById(R.id.order_guarantee_view).setOnClickListener(this);
		guaranteeTextView = (TextView) findViewById(R.id.order_guarantee);
		pickCheckBox = (CheckBox) findViewById(R.id.order_pick);
		sendCheckBox = (CheckBox) findViewById(R.id.order_send);
		remarkEditText = (ClearEditText) findViewById(R.id.order_remarks);
	}

	private void showData() {

		// The root is made visible here, after pmsOrderInfo and orderDetail have been set.
		rootView.setVisibility(View.VISIBLE);
		updateDate();
		if (pmsOrderInfo.Contact != null) {
			customerEditText.setText(pmsOrderInfo.Contact.Name);
			phoneEditText.setText(pmsOrderInfo.Contact.Phone);
		}

		if (pmsOrderInfo.Channel != null) {
			channelTextView.setText(pmsOrderInfo.Channel.ChannelName);
		}
		if (orderDetail.Room != null) {
			roomTextView.setText(orderDetail.Room.Name);
		}

		if (orderDetail.RatePlan != null) {
			rateplanTextView.setText(orderDetail.RatePlan.Name);
		}
		// A fee of zero or less shows an empty field rather than "0.00".
		if (orderDetail.RoomFee > 0) {
			feeEditText.setText(NumberUtils.setFractionDigits(orderDetail.RoomFee, 2));
		} else {
			feeEditText.setText(null);
		}
		if (orderDetail.OtherFee > 0) {
			otherFeeEditText.setText(NumberUtils.setFractionDigits(orderDetail.OtherFee, 2));
		} else {
			otherFeeEditText.setText(null);
		}
		// The stored HHMM integer is shown in its display form, with the prefix for times before
		// 07:00.
		arrivalLatestTextView.setText(lastArrivalTimeIntToString(pmsOrderInfo.LastArrivalTime));
		if (pmsOrderInfo.Contact != null) {
			idcardEditText.setText(pmsOrderInfo.Contact.IDCard);
			emailEditText.setText(pmsOrderInfo.Contact.Email);
		}
		if (pmsOrderInfo.GuaranteeType != null) {
			guaranteeTextView.setText(pmsOrderInfo.GuaranteeType.Value);
		}
		pickCheckBox.setChecked(pmsOrderInfo.NeedCarPick);
		sendCheckBox.setChecked(pmsOrderInfo.NeedCarSend);
		remarkEditText.setText(pmsOrderInfo.Remark);

		// For an API-sourced order opened with "View", dates, stay length, channel, rate plan,
		// fee, latest arrival, guarantee, ID card, email, remarks and customer name are locked.
		// The room picker, phone and the two checkboxes stay editable.
		if ("View".equals(modifyAction) && "API".equals(pmsOrderInfo.OrderSource)) {
			disableClearEditText(customerEditText);
			disableClearEditText(feeEditText);
			disableClearEditText(idcardEditText);
			disableClearEditText(emailEditText);
			disableClearEditText(remarkEditText);

			findViewById(R.id.order_arrival_view).setEnabled(false);
			findViewById(R.id.order_channel_view).setEnabled(false);
			findViewById(R.id.order_rateplan_view).setEnabled(false);
			findViewById(R.id.order_arrival_lastest_view).setEnabled(false);
			findViewById(R.id.order_guarantee_view).setEnabled(false);

			disableTextViewArrow(R.id.order_checkin_date);
			disableTextViewArrow(R.id.order_channel);
			disableTextViewArrow(R.id.order_rateplan);
			disableTextViewArrow(R.id.order_arrival_lastest);
			disableTextViewArrow(R.id.order_guarantee);

			stayDaysPicker.setEnabled(false);
		}
	}

	/**
	 * Disables the field and narrows its right padding to 10dp.
	 */
	private void disableClearEditText(ClearEditText cet) {
		cet.setEnabled(false);
		cet.setPadding(cet.getPaddingLeft(), cet.getPaddingTop(), UnitConverter.dip2px(this, 10), cet.getPaddingBottom());
	}

	/**
	 * Removes the view's compound drawables and sets its right margin to 20dp. The view's layout
	 * params must be LinearLayout.LayoutParams, or the cast throws.
	 */
	private void disableTextViewArrow(int id) {
		TextView tv = (TextView) findViewById(id);
		tv.setCompoundDrawables(null, null, null, null);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lp.rightMargin = UnitConverter.dip2px(this, 20);
	}

	private void updateDate() {
		if (orderDetail.StayInDate != null) {

			// Indexed from Sunday at 0, so the helper's weekday minus one must fall in 0 to 6.
			String[] weekdayArray = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

			int weekday = DateUtils.getWeekdayFromDate(orderDetail.StayInDate) - 1;
			String arrivalWeekday = weekdayArray[weekday];

			String arrival = DateUtils.format(orderDetail.StayInDate, "MM月dd日") + " " + arrivalWeekday;
			checkinDateTextView.setText(arrival);

			if (orderDetail.StayOutDate != null) {
				int stayDays = DateUtils.dayInterval(orderDetail.StayInDate, orderDetail.StayOutDate);
				// The stay length is put back into the picker with a range of 1 to 999 nights.
				stayDaysPicker.setValue(stayDays, 1, 999);

				String leaveWeekday = weekdayArray[DateUtils.getWeekdayFromDate(orderDetail.StayOutDate) - 1];
				String leave = DateUtils.format(orderDetail.StayOutDate, "MM月dd日");
				checkoutDateTextView.setText(leave);
				checkoutWeekdayTextView.setText("(" + leaveWeekday + ")离店");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			finish();
		} else if (v.getId() == R.id.save) {
			save();
		} else if (v.getId() == R.id.order_arrival_view) {

			Intent intent = new Intent(this, OrderDatePickerActivity.class);
			Calendar calendar = Calendar.getInstance();
			// The date picker opens at the current check-in date, and today is the earliest date
			// it offers.
			calendar.setTime(orderDetail.StayInDate);
			intent.putExtra("SELECTED_CALENDAR", calendar);
			intent.putExtra("earliestDate", Calendar.getInstance());
			startActivityForResult(intent, REQUEST_CODE_PICKER_ARRIVAL);
		} else if (v.getId() == R.id.order_channel_view) {
			// Channels are loaded once; later clicks reuse the list.
			if (channelsList != null) {
				gotoPickChannel();
			} else {
				new GetChannelsLoader(this).execute();
			}
		} else if (v.getId() == R.id.order_room_view) {
			// Rooms are refetched on every open because availability depends on the dates; the
			// loader opens the picker.
			roomsList = null;
			new GetRoomsLoader(this).execute();
		} else if (v.getId() == R.id.order_rateplan_view) {
			rateplansList = null;
			// Rate plans are looked up by channel and room type, so both must be chosen first.
			if (pmsOrderInfo.Channel == null) {
				MyToast.show(this, "请先选择来源", Toast.LENGTH_SHORT);
			} else if (orderDetail.RoomType == null) {
				MyToast.show(this, "请先选择房间", Toast.LENGTH_SHORT);
			} else {
				new GetRateplanLoader(this).execute();
			}
		} else if (v.getId() == R.id.order_arrival_lastest_view) {
			// Builds the 48 half-hour slots as HHMM integers; for example, i = 3 gives 90 minutes,
			// which is 1*100+30 = 130. The list is then rotated so it starts at slot 14 (420
			// minutes, 0700) and ends at 0630, the same point where the display adds the next-day
			// prefix.
			if (arrivalLatestList == null) {
				ArrayList<String> timeList = new ArrayList<String>();
				for (int i = 0; i < 24 * 2; i++) {
					int minutes = i * 30;
					int hour = minutes / 60;
					int minute = minutes % 60;
					int time = hour * 100 + minute;
					timeList.add(lastArrivalTimeIntToString(time));
				}
				arrivalLatestList = new ArrayList<String>(timeList.subList(14, timeList.size()));
				arrivalLatestList.addAll(timeList.subList(0, 14));
			}

			// The index is -1 when the stored time is not one of the half-hour slots, so the
			// picker opens with nothing selected.
			int index = arrivalLatestList.indexOf(lastArrivalTimeIntToString(pmsOrderInfo.LastArrivalTime));
			gotoPicker(REQUEST_CODE_PICKER_ARRIVAL_LATEST, "最晚到店", arrivalLatestList, index);
		} else if (v.getId() == R.id.order_guarantee_view) {
			if (guaranteeList != null) {
				gotoPickGuarantee();
			} else {
				new GetGuaranteeLoader(this).execute();
			}
		} else if (v.getId() == R.id.order_more_button) {
			// Reveals the optional fields. No code path hides them again.
			moreButton.setVisibility(View.GONE);
			moreView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onValueChanged(NumberPicker picker, int value) {
		// value is the number of nights, so check-out is the check-in date plus value days. As
		// with a new arrival date, the room and price fields are cleared.
		if (orderDetail.StayInDate != null) {
			orderDetail.StayOutDate = DateUtils.addDay(orderDetail.StayInDate, value).getTime();
			updateDate();

			// 清除房间信息
			orderDetail.Room = null;
			orderDetail.RoomType = null;
			roomTextView.setText(null);
			orderDetail.RatePlan = null;
			rateplanTextView.setText(null);
			orderDetail.RoomFee = 0;
			feeEditText.setText(null);
			orderDetail.RateAmountDetail = null;
			orderDetail.CommissionAmount = 0;
		}
	}

	private void save() {
		// The hotel id is taken from preferences on every save.
		pmsOrderInfo.HotelId = UserPreference.getHotelId(this);

		// Checks stop at the first failure and show a toast. Fields written before a failing
		// check, such as the trimmed dates or the contact name, stay changed on pmsOrderInfo.
		if (orderDetail.StayInDate == null) {
			MyToast.show(this, "请选择入住日期", Toast.LENGTH_SHORT);
			return;
		}

		if (orderDetail.StayOutDate == null) {
			MyToast.show(this, "请设置离店日期", Toast.LENGTH_SHORT);
			return;
		}

		// 截掉时分秒
		String arrivalString = DateUtils.format(orderDetail.StayInDate, "yyyy-MM-dd");
		orderDetail.StayInDate = DateUtils.parse(arrivalString, "yyyy-MM-dd");
		String departureString = DateUtils.format(orderDetail.StayOutDate, "yyyy-MM-dd");
		orderDetail.StayOutDate = DateUtils.parse(departureString, "yyyy-MM-dd");

		if (pmsOrderInfo.Contact == null) {
			pmsOrderInfo.Contact = new ContactInfo();
		}
		String name = customerEditText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			MyToast.show(this, "请填写客人姓名", Toast.LENGTH_SHORT);
			return;
		}
		pmsOrderInfo.Contact.Name = name;

		String phone = phoneEditText.getText().toString().trim();
		// The phone number is optional; its format is checked only when one is entered.
		if (!TextUtils.isEmpty(phone)) {
			if (!MatcherUtil.isPhone(phone)) {
				MyToast.show(this, "请填写正确的手机号码", Toast.LENGTH_SHORT);
				return;
			}
		}
		pmsOrderInfo.Contact.Phone = phone;

		if (pmsOrderInfo.Channel == null) {
			MyToast.show(this, "请选择来源", Toast.LENGTH_SHORT);
			return;
		}

		if (orderDetail.Room == null) {
			MyToast.show(this, "请选择房间", Toast.LENGTH_SHORT);
			return;
		}

		String feeString = feeEditText.getText().toString().trim();
		float dailyFee = ParseUtil.parseFloat(feeString);
		// The room fee must be greater than zero.
		if (dailyFee <= 0) {
			MyToast.show(this, "请填写房费", Toast.LENGTH_SHORT);
			return;
		}
		orderDetail.RoomFee = dailyFee;

		// If the existing nightly breakdown, for example from GetPriceLoader, still sums to the
		// entered fee, it is kept. Otherwise it is rebuilt below.
		float sum = 0;
		if (!TextUtils.isEmpty(orderDetail.RateAmountDetail)) {
			String[] fees = orderDetail.RateAmountDetail.split(",");
			for (String fee : fees) {
				sum += ParseUtil.parseFloat(fee);
			}
		}
		// 当前房费与每日房费之和不匹配
		if (sum != dailyFee) {

			int days = DateUtils.dayInterval(orderDetail.StayInDate, orderDetail.StayOutDate);
			ArrayList<String> fees = new ArrayList<String>();
			if (days > 1) { // 只针对多天的情况计算每日房费，已尽量将每天的房费均衡
				// The fee is split into whole-number nights plus a last night that takes the
				// remainder. Example: 100 over 3 nights gives an average of 33, so the breakdown
				// is "33,33,34.00".
				int average = (int) (dailyFee / days);
				for (int i = 0; i < days - 1; i++) {
					fees.add("" + average);
				}
				float lastDay = dailyFee - (days - 1) * average;
				fees.add(NumberUtils.setFractionDigits(lastDay, 2));
			} else {
				fees.add(NumberUtils.setFractionDigits(dailyFee, 2));
			}

			orderDetail.RateAmountDetail = TextUtils.join(",", fees);
		}

		float commissionAmount = 0;
		// With "AMT", the commission is a fixed value per night times the number of nights; for
		// example, 20 over 3 nights gives 60. With "PCT", it is the room fee times the value. Any
		// other type gives 0.
		if ("AMT".equals(pmsOrderInfo.Channel.CommissionType)) {
			int days = DateUtils.dayInterval(orderDetail.StayInDate, orderDetail.StayOutDate);
			commissionAmount = days * pmsOrderInfo.Channel.CommissionValue;
		} else if ("PCT".equals(pmsOrderInfo.Channel.CommissionType)) {
			commissionAmount = orderDetail.RoomFee * pmsOrderInfo.Channel.CommissionValue;
		}
		orderDetail.CommissionAmount = commissionAmount;

		String otherFeeString = otherFeeEditText.getText().toString().trim();
		float otherFee = ParseUtil.parseFloat(otherFeeString);
		orderDetail.OtherFee = otherFee;
		// The audited total is the room fee plus the other fee.
		orderDetail.AuditAmount = orderDetail.RoomFee + orderDetail.OtherFee;

		String idcard = idcardEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(idcard)) {
			if (!MatcherUtil.isIDCard(idcard)) {
				MyToast.show(this, "请填写正确的身份证号", Toast.LENGTH_SHORT);
				return;
			}
		}

		pmsOrderInfo.Contact.IDCard = idcard;
		String email = emailEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(email)) {
			if (!MatcherUtil.isEmail(email)) {
				MyToast.show(this, "请填写正确的邮箱", Toast.LENGTH_SHORT);
				return;
			}
		}
		pmsOrderInfo.Contact.Email = email;
		pmsOrderInfo.NeedCarPick = pickCheckBox.isChecked();
		pmsOrderInfo.NeedCarSend = sendCheckBox.isChecked();
		pmsOrderInfo.Remark = remarkEditText.getText().toString().trim();

		// This detail is marked active. Its ActionFlag is true only when an action was given, and
		// every other detail with a different id gets false, so only this stay carries the action.
		orderDetail.ActiveStatus = "T";

		if (TextUtils.isEmpty(modifyAction)) {
			orderDetail.ActionFlag = false;
		} else {
			orderDetail.ActionFlag = true;
		}

		for (OrderDetail detail : pmsOrderInfo.OrderDetails) {
			if (detail.OrderDetailId != orderDetail.OrderDetailId) {
				detail.ActionFlag = false;
			}
		}

		new SetDetailLoader(this).execute();
	}

	/**
	 * Builds the channel names and selects the first channel whose id matches the current one, or
	 * -1 if none does. The picker opens only after the list has loaded.
	 */
	private void gotoPickChannel() {
		if (channelsList != null) {
			int index = -1;
			ArrayList<String> array = new ArrayList<String>();
			for (OrderChannelInfo info : channelsList) {
				array.add(info.ChannelName);
				if (index == -1 && pmsOrderInfo.Channel != null && info.ChannelId != null && info.ChannelId.equals(pmsOrderInfo.Channel.ChannelId)) {
					index = array.size() - 1;
				}
			}
			gotoPicker(REQUEST_CODE_PICKER_CHANNEL, "来源", array, index);
		}
	}

	/**
	 * Same pattern as the channel picker, matching on RoomId.
	 */
	private void gotoPickRoom() {
		if (roomsList != null) {
			int index = -1;
			ArrayList<String> array = new ArrayList<String>();
			for (RoomInfo info : roomsList) {
				array.add(info.Name);
				if (index == -1 && orderDetail.Room != null && info.RoomId != null && info.RoomId.equals(orderDetail.Room.RoomId)) {
					index = array.size() - 1;
				}
			}
			gotoPicker(REQUEST_CODE_PICKER_ROOM, "房间", array, index);
		}
	}

	/**
	 * Same pattern as the channel picker, matching on RatePlanID.
	 */
	private void gotoPickRateplan() {
		if (rateplansList != null) {
			int index = -1;
			ArrayList<String> array = new ArrayList<String>();
			for (RatePlanInfo info : rateplansList) {
				array.add(info.Name);
				if (index == -1 && orderDetail.RatePlan != null && info.RatePlanID != null && info.RatePlanID.equals(orderDetail.RatePlan.RatePlanID)) {
					index = array.size() - 1;
				}
			}
			gotoPicker(REQUEST_CODE_PICKER_RATEPLAN, "价格类型", array, index);
		}
	}

	/**
	 * Same pattern as the channel picker, matching on the dictionary Key and showing each Value.
	 */
	private void gotoPickGuarantee() {
		if (guaranteeList != null) {
			int selectedIndex = -1;
			ArrayList<String> array = new ArrayList<String>();
			for (DictionaryInfo info : guaranteeList) {
				array.add(info.Value);
				if (selectedIndex == -1 && pmsOrderInfo.GuaranteeType != null && info.Key != null && info.Key.equals(pmsOrderInfo.GuaranteeType.Key)) {
					selectedIndex = array.size() - 1;
				}
			}
			gotoPicker(REQUEST_CODE_PICKER_GUARANTEE, "担保", array, selectedIndex);
		}
	}

	/**
	 * Sends the title, the preselected index and the labels. The picker's "selectedIndex" result
	 * is read in onActivityResult.
	 */
	private void gotoPicker(int requestCode, String title, ArrayList<String> array, int selectedIndex) {
		Intent intent = new Intent(this, PickerActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("selectedIndex", selectedIndex);
		intent.putExtra("array", array);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Turns HHMM into display text. For example, 930 is padded to "0930" and becomes "09:30".
	 * Values under 700 also get the two-character next-day prefix, so 130 becomes that prefix
	 * followed by "01:30".
	 */
	public static String lastArrivalTimeIntToString(int time) {
		String string = String.format("%04d", time);
		StringBuffer sb = new StringBuffer();
		sb.append(string).insert(2, ":");
		if (time < 700) {
			sb.insert(0, "次日");
		}
		return sb.toString();
	}

	/**
	 * Inverse of lastArrivalTimeIntToString. The two-character prefix is removed from the start if
	 * present, then the colon at index 2 is dropped; for example, "01:30" becomes "0130", which
	 * parses to 130.
	 */
	public static int lastArrivalTimeStringToInt(String string) {
		StringBuffer sb = new StringBuffer();
		sb.append(string);
		if (sb.indexOf("次日") != -1) {
			sb.delete(0, 2);
		}

		sb.deleteCharAt(2);
		return ParseUtil.parseInt(sb.toString());
	}

	/**
	 * Sends the order with modifyAction and closes the screen when the response is handled as a
	 * success.
	 */
	private class SetDetailLoader extends BaseLoader {

		public SetDetailLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... param) {
			return PmsApi.modifyPmsOrder(OrderProcessActivity.this, modifyAction, pmsOrderInfo);
		}

		@Override
		protected boolean onPostExecute(BaseResponse response) {
			// As in every loader here, the success path runs only when the base handling returns
			// false; the result is always true.
			if (!super.onPostExecute(response)) {
				OrderProcessActivity.this.finish();
			}
			return true;
		}
	}

	private class GetPriceLoader extends BaseLoader {

		public GetPriceLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... param) {
			// Daily prices are requested for the current dates and the chosen plan.
			return PmsApi.getRatePlanDailyPrice(activity, orderDetail.StayInDate, orderDetail.StayOutDate, orderDetail.RatePlan.RatePlanID);
		}

		@Override
		protected boolean onPostExecute(BaseResponse response) {
			if (!super.onPostExecute(response)) {
				GetRatePlanDailyPriceResponse ratePlanDailyPriceResponse = (GetRatePlanDailyPriceResponse) response;
				// Prices are applied only when exactly one plan comes back. RoomFee is the sum of
				// its nightly prices; for example, 200 and 220 give 420 with the breakdown
				// "200.00,220.00", which the sum check in save then keeps.
				if (ratePlanDailyPriceResponse.RatePlanDailyPrices != null && ratePlanDailyPriceResponse.RatePlanDailyPrices.size() == 1) {
					float price = 0;
					List<String> detailList = new ArrayList<String>();
					for (GetRatePlanDailyPriceResponse.DailyPrice info : ratePlanDailyPriceResponse.RatePlanDailyPrices.get(0).DailyPrices) {
						price += info.Price;
						detailList.add(NumberUtils.setFractionDigits(info.Price, 2));
					}
					orderDetail.RoomFee = price;
					feeEditText.setText(NumberUtils.setFractionDigits(price, 2));
					orderDetail.RateAmountDetail = TextUtils.join(",", detailList);
				}
			}
			return true;
		}
	}

	private class GetRateplanLoader extends BaseLoader {

		public GetRateplanLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... param) {
			// onClick starts this loader only after checking that a channel and a room type are
			// set.
			return PmsApi.getAvailableRatePlans(activity, orderDetail.StayInDate, orderDetail.StayOutDate, orderDetail.RoomType.RoomTypeId,
					pmsOrderInfo.Channel.ChannelId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse response) {
			if (!super.onPostExecute(response)) {
				GetAvailableRatePlansResponse availableRatePlansResponse = (GetAvailableRatePlansResponse) response;
				if (availableRatePlansResponse.RatePlans != null && !availableRatePlansResponse.RatePlans.isEmpty()) {
					rateplansList = availableRatePlansResponse.RatePlans;
					gotoPickRateplan();
				} else {
					MyToast.show(OrderProcessActivity.this, "无价格类型", Toast.LENGTH_SHORT);
				}
			}
			return true;
		}
	}

	private class GetRoomsLoader extends BaseLoader {

		public GetRoomsLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... param) {
			// Looks up rooms free for the current dates, passing the detail id being edited.
			return PmsApi.getAvailableRooms(activity, orderDetail.StayInDate, orderDetail.StayOutDate, orderDetail.OrderDetailId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse response) {
			if (!super.onPostExecute(response)) {
				GetAvailableRoomsResponse availableRoomsResponse = (GetAvailableRoomsResponse) response;
				if (availableRoomsResponse.Rooms != null && !availableRoomsResponse.Rooms.isEmpty()) {
					roomsList = availableRoomsResponse.Rooms;
					gotoPickRoom();
				} else {
					// An empty result clears the chosen room, so save's room check fails until
					// another room is picked.
					orderDetail.Room = null;
					orderDetail.RoomType = null;
					roomTextView.setText(null);
					MyToast.show(OrderProcessActivity.this, "无可用房", Toast.LENGTH_SHORT);
				}
			}
			return true;
		}
	}

	private class GetGuaranteeLoader extends BaseLoader {

		public GetGuaranteeLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... param) {
			return PmsApi.getGuarantee(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse response) {
			if (!super.onPostExecute(response)) {
				GetDictResponse getDictResponse = (GetDictResponse) response;
				if (getDictResponse.DictList != null && !getDictResponse.DictList.isEmpty()) {
					// The guarantee list is kept, so later clicks open the picker without a new
					// fetch.
					guaranteeList = getDictResponse.DictList;
					gotoPickGuarantee();
				} else {
					MyToast.show(OrderProcessActivity.this, "无担保", Toast.LENGTH_SHORT);
				}
			}
			return true;
		}
	}

	private class GetChannelsLoader extends BaseLoader {

		public GetChannelsLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... param) {
			return PmsApi.getChannels(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse response) {
			if (!super.onPostExecute(response)) {
				GetChannelsResponse getChannelsResponse = (GetChannelsResponse) response;
				if (getChannelsResponse.Channels != null && !getChannelsResponse.Channels.isEmpty()) {
					// The channel list is kept, so later clicks open the picker without a new
					// fetch.
					channelsList = getChannelsResponse.Channels;
					gotoPickChannel();
				} else {
					MyToast.show(OrderProcessActivity.this, "无渠道", Toast.LENGTH_SHORT);
				}
			}
			return true;
		}
	}

	private class GetDetailLoader extends BaseLoader {

		public GetDetailLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... param) {
			return PmsApi.getPmsOrder(activity, orderId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse response) {
			if (!super.onPostExecute(response)) {
				// Replaces the order with the loaded one and edits the detail whose id matches the
				// one passed in the intent.
				pmsOrderInfo = ((GetPmsOrderResponse) response).PmsOrder;
				if (pmsOrderInfo != null) {
					if (pmsOrderInfo.OrderDetails != null) {
						for (OrderDetail detail : pmsOrderInfo.OrderDetails) {
							if (detail.OrderDetailId == orderDetailId) {
								OrderProcessActivity.this.orderDetail = detail;
								break;
							}
						}
					}
				}

				showData();
			}
			return true;
		}
	}
}
