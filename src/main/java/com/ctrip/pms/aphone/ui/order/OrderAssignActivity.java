/*
 * Shows an order passed in through the intent and lets staff assign a room to each of its stay
 * lines, set pickup and drop-off, edit the contact phone and enter extra fees, then sends the
 * order back. Edits are written straight into the shared orderDetailInfo object as they happen, so
 * saving only has to send that object. Tapping a stay line records its index in
 * targetOrderDetailPosition, ChooseRoomLoader fetches free rooms into rooms and opens the picker,
 * and onActivityResult reads the picked index back from rooms. Saving checks that every line has a
 * room and that any phone entered is valid before ModifyOrderLoader submits.
 */
package com.ctrip.pms.aphone.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.common.utils.DateUtils;
import com.android.common.utils.MatcherUtil;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.pms.common.views.ClearEditText;
import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.picker.PickerActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.model.RoomTypeInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetAvailableRoomsResponse;
import com.ctrip.pms.common.content.BaseLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderAssignActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	public static final String EXTRA_ORDER_INFO = "EXTRA_ORDER_INFO";
	
	/**
	 * Request code that onActivityResult uses to recognise results coming back from the room
	 * picker.
	 */
	private static final int REQUEST_CHOOSE_ROOM_NUM = 0x9999;
	private LinearLayout roomsLayout;
	private PmsOrderInfo orderDetailInfo;
	private ClearEditText orderPhone;
	/**
	 * Index into OrderDetails of the stay line whose room is being chosen; set on tap and read by
	 * both ChooseRoomLoader and onActivityResult.
	 */
	private int targetOrderDetailPosition;
	/**
	 * Rooms from the last availability query, kept in the same order as the names sent to the
	 * picker so the returned index maps back to a RoomInfo.
	 */
	private List<RoomInfo> rooms = new ArrayList<RoomInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_assign_activity);
		
		orderDetailInfo = (PmsOrderInfo) getIntent().getSerializableExtra(EXTRA_ORDER_INFO);
		initViews();
	}
	
	private void initViews()
	{
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.tv_more).setOnClickListener(this);
		
		roomsLayout = (LinearLayout) findViewById(R.id.layout_rooms);
		
		((TextView) findViewById(R.id.order_id)).setText(orderDetailInfo.OrderNumber);
		((TextView) findViewById(R.id.order_status)).setText(orderDetailInfo.getOrderStatusString());
		((TextView) findViewById(R.id.order_arrival_lastest)).setText(OrderProcessActivity.lastArrivalTimeIntToString(orderDetailInfo.LastArrivalTime));
		((TextView) findViewById(R.id.order_remarks)).setText(orderDetailInfo.Remark);
		CheckBox orderPick = (CheckBox) findViewById(R.id.order_pick);
		CheckBox orderSend = (CheckBox) findViewById(R.id.order_send);
		// The initial values are set before the listeners are attached, so filling in the boxes
		// does not call onCheckedChanged.
		orderPick.setChecked(orderDetailInfo.NeedCarPick);
		orderSend.setChecked(orderDetailInfo.NeedCarSend);
		orderPick.setOnCheckedChangeListener(this);
		orderSend.setOnCheckedChangeListener(this);
		
		orderPhone = (ClearEditText) findViewById(R.id.order_phone);
		if (orderDetailInfo.Contact != null)
		{
			((TextView) findViewById(R.id.order_name)).setText(orderDetailInfo.Contact.Name);
			((TextView) findViewById(R.id.order_idcard)).setText(orderDetailInfo.Contact.IDCard);
			((TextView) findViewById(R.id.order_email)).setText(orderDetailInfo.Contact.Email);
			orderPhone.setText(orderDetailInfo.Contact.Phone);
		}
		orderPhone.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// A contact is created on demand so that a phone typed for an order with no
				// contact is still kept and sent on save.
				if (orderDetailInfo.Contact == null)
				{
					orderDetailInfo.Contact = new ContactInfo();
				}
				orderDetailInfo.Contact.Phone = orderPhone.getText().toString();
			}
		});
		
		if (orderDetailInfo.Channel != null)
		{
			((TextView) findViewById(R.id.order_channel)).setText(orderDetailInfo.Channel.ChannelName);
		}
		if (orderDetailInfo.GuaranteeType != null)
		{
			((TextView) findViewById(R.id.order_guarantee)).setText(orderDetailInfo.GuaranteeType.Value);
		}
		float orderFee = 0;
		int position = -1;
		// Each stay line gets its own inflated row; position is its index in OrderDetails and
		// becomes the tag on the row's room selector.
		for (OrderDetail orderDetail : orderDetailInfo.OrderDetails)
		{
			position++;
			View roomView = LayoutInflater.from(this).inflate(R.layout.order_detail_room2, null);
			String checkInDate = DateUtils.format(orderDetail.StayInDate, "yyyy-MM-dd");
			String checkOutDate = DateUtils.format(orderDetail.StayOutDate, "yyyy-MM-dd");
			((TextView) roomView.findViewById(R.id.order_stay_date)).setText(checkInDate + "至" + checkOutDate);
			((TextView) roomView.findViewById(R.id.order_room)).setText(orderDetail.Room != null ? orderDetail.Room.Name : "");
			View layout = roomView.findViewById(R.id.layout_room_num);
			// The index is boxed as an Integer tag; onClick reads it back and onActivityResult
			// finds the row again with findViewWithTag.
			layout.setTag(position);
			layout.setOnClickListener(this);
			final ClearEditText etOtherFee = (ClearEditText) roomView.findViewById(R.id.order_other_fee);
			etOtherFee.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					float newOtherFee = 0;
					String otherFeeStr = etOtherFee.getText().toString().trim();
					
					if (!TextUtils.isEmpty(otherFeeStr))
					{
						try
						{
							// Text that cannot be parsed leaves newOtherFee at 0, the same as an
							// empty field.
							newOtherFee = Float.parseFloat(otherFeeStr);
						}
						catch (Exception e)
						{
						}
					}
					// Only the change is added to the total, so other fees never count twice: with
					// an old fee of 10 and a new entry of 25, addition is 15, OtherFee becomes 25
					// and TotalAmount rises by 15.
					float addition = newOtherFee - orderDetail.OtherFee;
					orderDetail.OtherFee += addition;
					orderDetailInfo.TotalAmount += addition;
				}
			});
			etOtherFee.setFilters(new InputFilter[] { new InputFilter()
			{
				// Limits the fee to at most two decimal places, and returns null to accept the
				// typed text unchanged or "" to reject it.
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
				{
					if (("").equals(source.toString()))
					{
						return null;
					}
					String destValue = dest.toString();
					// When the existing text already has a dot, typing before or inside the
					// whole-number part is allowed, while typing after the dot is cut to the
					// digits still free: with "12.3" and "45" typed at the end, diff is 1 and only
					// "4" is kept.
					String[] splitArray = destValue.split("\\.");
					if (splitArray.length > 1)
					{
						if (dstart <= splitArray[0].length())
						{
							return null;
						}
						String dotValue = splitArray[1];
						int diff = 2 - dotValue.length();
						if (diff > 0)
						{
							if (source.toString().length() <= diff)
								return null;
							return source.subSequence(start, start + diff);
						}
						// Two decimals are already present, so nothing more is accepted after the
						// dot.
						return "";
					}
					else if (".".equals(source.toString()))
					{
						if (dend < destValue.length())
						{ // 插入小数点时，小数点后面的数字不能超过允许的小数位数
							// With "12345", a dot typed at index 2 would leave "345" behind it and
							// is refused, while at index 3 it leaves "45" and is accepted.
							String afterString = destValue.substring(dend);
							// 这里的2 代表2个小数位，如果为3改成3就OK了
							if (afterString.length() > 2)
							{
								return "";
							}
						}
					}
					return null;
				}
			} });
			roomsLayout.addView(roomView);
			
			// The fee shown sums only RoomFee for each line, is formatted to two decimals and is
			// not changed by the other-fee fields.
			orderFee += orderDetail.RoomFee;
		}
		((TextView) findViewById(R.id.order_fee)).setText(NumberUtils.setFractionDigits(orderFee, 2));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_CHOOSE_ROOM_NUM:
					int selectedIndex = data.getIntExtra("selectedIndex", -1);
					RoomInfo roomInfo = rooms.get(selectedIndex);
					// The tag was set on the layout_room_num view, so this finds that view and the
					// room name is looked up beneath it.
					View roomView = roomsLayout.findViewWithTag(targetOrderDetailPosition);
					TextView room = (TextView) roomView.findViewById(R.id.order_room);
					room.setText(roomInfo.Name);
					
					orderDetailInfo.OrderDetails.get(targetOrderDetailPosition).Room = roomInfo;
					
					// The room's type is copied into a new RoomTypeInfo so the line's room type
					// stays consistent with the chosen room.
					RoomTypeInfo roomTypeInfo = new RoomTypeInfo();
					roomTypeInfo.RoomTypeId = roomInfo.RoomTypeId;
					roomTypeInfo.RoomTypeName = roomInfo.RoomTypeName;
					orderDetailInfo.OrderDetails.get(targetOrderDetailPosition).RoomType = roomTypeInfo;
					
					// The list is cleared once the choice is applied; the next tap fills it again.
					rooms.clear();
					break;
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_cancel:
				finish();
				break;
			case R.id.tv_save:
				//判断是否分配房号
				for (OrderDetail od : orderDetailInfo.OrderDetails)
				{
					// Saving is blocked until every stay line has a room; the alert returns before
					// any phone check or request.
					if(od.Room==null){
						MyAlertDialog.show(this, getString(R.string.please_allocate_room), 
								getString(R.string.cancel), 
								null, 
								getString(R.string.confirm), 
								null);
						return;
					}
				}
				String phone2 = orderPhone.getText().toString().trim();
				// An empty phone is allowed; only a non-empty one must pass MatcherUtil.isPhone.
				if (!TextUtils.isEmpty(phone2) && !MatcherUtil.isPhone(phone2))
				{
					MyToast.show(this, "请填写正确的手机号码", 0);
					return;
				}
				
				new ModifyOrderLoader(this).execute();
				break;
			case R.id.tv_more:
				findViewById(R.id.tv_more).setVisibility(View.GONE);
				findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
				break;
			case R.id.layout_room_num:
				targetOrderDetailPosition = (Integer) v.getTag();
				new ChooseRoomLoader(this).execute();
				break;
		}
	}
	
	private class ChooseRoomLoader extends BaseLoader
	{
		private OrderDetail orderDetail;
		
		ChooseRoomLoader(Activity activity)
		{
			super(activity);
		}
		
		@Override
		protected BaseResponse doInBackground(Object... params)
		{
			// The line is chosen by targetOrderDetailPosition, so the available rooms match that
			// line's stay dates and detail id.
			orderDetail = orderDetailInfo.OrderDetails.get(targetOrderDetailPosition);
			return PmsApi.getAvailableRooms(activity, orderDetail.StayInDate, orderDetail.StayOutDate, orderDetail.OrderDetailId);
		}
		
		@Override
		protected boolean onPostExecute(BaseResponse response)
		{
			// The response is handled here only when the base class's onPostExecute returns false.
			if (!super.onPostExecute(response))
			{
				GetAvailableRoomsResponse res = (GetAvailableRoomsResponse) response;
				if (res.Rooms != null && !res.Rooms.isEmpty())
				{
					// Passing -1 as selectedIndex opens the picker with nothing preselected.
					int selectedIndex = -1;
					ArrayList<String> array = new ArrayList<String>();
					rooms.clear();
					for (RoomInfo ri : res.Rooms)
					{
						rooms.add(ri);
						array.add(ri.Name);
					}
					Intent intent = new Intent(OrderAssignActivity.this, PickerActivity.class);
					intent.putExtra("title", getString(R.string.choose_room_num));
					intent.putExtra("selectedIndex", selectedIndex);
					intent.putExtra("array", array);
					startActivityForResult(intent, REQUEST_CHOOSE_ROOM_NUM);
				}
				else
				{
					MyToast.show(OrderAssignActivity.this, getString(R.string.no_available_rooms), 0);
				}
			}
			return true;
		}
	}
	
	private class ModifyOrderLoader extends BaseLoader
	{
		
		ModifyOrderLoader(Activity activity)
		{
			super(activity);
		}
		
		@Override
		protected BaseResponse doInBackground(Object... params)
		{
			for (OrderDetail od : orderDetailInfo.OrderDetails)
			{
				// Every stay line is flagged before the whole order is sent with the "Assign"
				// action.
				od.ActionFlag = true;
			}
			return PmsApi.modifyPmsOrder(activity, "Assign", orderDetailInfo);
		}
		
		@Override
		protected boolean onPostExecute(BaseResponse response)
		{
			if (!super.onPostExecute(response))
			{
				if (response.isSuccess())
				{
					MyApplication app = (MyApplication) getApplication();
					// The flag on the application object records that an order was changed before
					// this screen closes.
					app.hasModifiedOrder = true;
					finish();
				}
			}
			return true;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox writes straight into the shared order, so its state is already in place
		// when save sends it.
		switch (buttonView.getId()) {
			case R.id.order_pick:
				orderDetailInfo.NeedCarPick = isChecked;
				break;
			case R.id.order_send:
				orderDetailInfo.NeedCarSend = isChecked;
				break;
		}
	}
}
