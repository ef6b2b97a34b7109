/*
 * Shows the room status of one day, grouped by room type, with a strip of daily stats to pick the
 * day. Each resume starts two loaders: one fetches the stats from today on, the other fetches the
 * rooms of mSelectedDate. Each result rebuilds its layout from scratch. Tapping a date moves
 * mSelectedDate and reloads only the rooms. Tapping a room opens a dialog whose callback opens the
 * lock password screen, sets a status and then reloads both lists, or opens the order screen.
 * mRoomStatusMap links the grouped RoomInfo objects back to their full RoomStatus.
 */
package com.ctrip.pms.aphone.ui.room;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.AbsForegroundOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.NewCheckInOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.NewReserveOperate;
import com.ctrip.pms.aphone.ui.smarthotel.lock.LockPwdOperateActivity;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.model.RoomStatus;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetDailyStatResponse;
import com.ctrip.pms.common.api.response.GetRoomStatusResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.RoomStatusUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 单日房态：按房型列出所选日期的房间
 */
public class RoomActivity extends BaseActivity {

	/**
	 * Length of the date strip, counted from today: 7 asks for today through today plus 6.
	 */
	private final static int DAYS = 7;
	/**
	 * Room tiles per row within a type block; 10 rooms give rows of 4, 4 and 2.
	 */
	private final static int ROOMS_PER_ROW = 4;

	private TextView vTitleTv;
	private LinearLayout vDateLayout;
	private LinearLayout vRoomTypeLayout;

	/**
	 * Starts at today. RoomStatusLoader reads it when it runs, and the room dialog and order
	 * screen read it when used.
	 */
	private Date mSelectedDate = DateUtils.getToday();
	/**
	 * Replaced as a whole on each daily stat load, then drawn by showDailyStats.
	 */
	private List<GetDailyStatResponse.DailyStat> mDailyStats = new ArrayList<GetDailyStatResponse.DailyStat>();
	/**
	 * Keyed by RoomId and rebuilt on every room load; if two statuses share a RoomId, the later
	 * one wins.
	 */
	private Map<String, RoomStatus> mRoomStatusMap = new HashMap<String, RoomStatus>();

	private DailyStatLoader mDailyStatLoader;
	private RoomStatusLoader mRoomStatusLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_activity);

		vTitleTv = (TextView) findViewById(R.id.title);
		vDateLayout = (LinearLayout) findViewById(R.id.vDateLayout);
		vRoomTypeLayout = (LinearLayout) findViewById(R.id.vRoomTypeLayout);
		vTitleTv.setText(UserPreference.getHotelName(this));

		// Both loaders are built once and reused. The stats load runs without a progress dialog;
		// the room load keeps the loader's default.
		mDailyStatLoader = new DailyStatLoader(mContext);
		mDailyStatLoader.setShowProgressDialog(false);
		mRoomStatusLoader = new RoomStatusLoader(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the screen is current after the order or lock screens close.
		onRefreshPages();
	}

	/**
	 * Starts only the loaders that are not already running. Also called after a room status has
	 * been set.
	 */
	public void onRefreshPages() {
		if (!mDailyStatLoader.isRunning()) {
			mDailyStatLoader.execute();
		}
		if (!mRoomStatusLoader.isRunning()) {
			mRoomStatusLoader.execute();
		}
	}

	/**
	 * Rebuilds the date strip. An item is selected when its date matches mSelectedDate by
	 * DateUtils.eqCompare.
	 */
	private void showDailyStats() {
		vDateLayout.removeAllViews();
		for (int i = 0; i < mDailyStats.size(); i++) {
			final GetDailyStatResponse.DailyStat stat = mDailyStats.get(i);
			View view = LayoutInflater.from(mContext).inflate(R.layout.room_date_item, vDateLayout, false);
			((TextView) view.findViewById(R.id._dateTv)).setText(DateUtils.format(stat.Date, "MM-dd"));
			((TextView) view.findViewById(R.id._remainingTv)).setText(getString(R.string.room_remaining, stat.RemainingQuantity));
			view.setSelected(DateUtils.eqCompare(stat.Date, mSelectedDate));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Redraws the strip so the highlight moves, then loads the rooms of the new
					// date. The stats are not fetched again.
					mSelectedDate = stat.Date;
					showDailyStats();
					mRoomStatusLoader.execute();
				}
			});
			vDateLayout.addView(view);
		}
	}

	/**
	 * Copies each status into a RoomInfo so RoomStatusUtils can group the rooms by type. The
	 * grouping returns a LinkedHashMap, so the type blocks appear in its key order. An empty list
	 * clears the screen.
	 */
	private void showRoomStatus(List<RoomStatus> roomStatusList) {
		mRoomStatusMap.clear();
		List<RoomInfo> rooms = new ArrayList<RoomInfo>();
		for (RoomStatus roomStatus : roomStatusList) {
			RoomInfo room = new RoomInfo();
			room.RoomId = roomStatus.RoomId;
			room.Name = roomStatus.RoomNumber;
			// The status must carry a RoomType, or this line throws.
			room.RoomTypeId = roomStatus.RoomType.RoomTypeId;
			room.RoomTypeName = roomStatus.RoomType.RoomTypeName;
			room.LockStatus = roomStatus.LockStatus;
			rooms.add(room);
			mRoomStatusMap.put(roomStatus.RoomId, roomStatus);
		}

		vRoomTypeLayout.removeAllViews();
		LinkedHashMap<String, ArrayList<RoomInfo>> roomTypeMap = RoomStatusUtils.arrangeRoomInfosToMap(rooms);
		for (String roomTypeName : roomTypeMap.keySet()) {
			ArrayList<RoomInfo> typeRooms = roomTypeMap.get(roomTypeName);
			View typeView = LayoutInflater.from(mContext).inflate(R.layout.room_type_item, vRoomTypeLayout, false);
			((TextView) typeView.findViewById(R.id._roomTypeNameTv)).setText(roomTypeName + "(" + typeRooms.size() + ")");
			LinearLayout roomsLayout = (LinearLayout) typeView.findViewById(R.id._roomsLayout);
			// No row exists yet; at i = 0 the modulo test creates one before the first tile is
			// added.
			LinearLayout rowLayout = null;
			for (int i = 0; i < typeRooms.size(); i++) {
				if (i % ROOMS_PER_ROW == 0) {
					rowLayout = new LinearLayout(mContext);
					roomsLayout.addView(rowLayout);
				}
				// Gets the full status back through the RoomId filled into the map above.
				rowLayout.addView(getRoomView(rowLayout, mRoomStatusMap.get(typeRooms.get(i).RoomId)));
			}
			vRoomTypeLayout.addView(typeView);
		}
	}

	/**
	 * Builds one tile. The second line shows the price after the currency symbol if the room is
	 * available, the closed text if it is blocked, and the customer name otherwise.
	 */
	private View getRoomView(LinearLayout parent, final RoomStatus roomStatus) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.room_item, parent, false);
		((TextView) view.findViewById(R.id._roomNumberTv)).setText(roomStatus.RoomNumber);
		TextView vNameTv = (TextView) view.findViewById(R.id._nameTv);
		if (RoomStatusUtils.kRoomStatusAVL.equals(roomStatus.Status)) {
			vNameTv.setText(getString(R.string.symbol_rmb) + roomStatus.Price);
		} else if (RoomStatusUtils.kRoomStatusBLK.equals(roomStatus.Status)) {
			vNameTv.setText(R.string.room_closed);
		} else {
			vNameTv.setText(roomStatus.CustomerName);
		}
		view.setBackgroundColor(getRoomStateBg(roomStatus.Status));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RoomStatusUtils.showRoomProcessDialog(mContext, mSelectedDate, roomStatus, mRoomDialogSelectionCallback);
			}
		});
		return view;
	}

	/**
	 * Background color by status constant. Any status not listed falls back to white.
	 */
	private int getRoomStateBg(String status) {
		if (RoomStatusUtils.kRoomStatusBOK.equals(status)) {
			return -341147;
		} else if (RoomStatusUtils.kRoomStatusSTI.equals(status)) {
			return -8528733;
		} else if (RoomStatusUtils.kRoomStatusLFT.equals(status)) {
			return -16730889;
		} else if (RoomStatusUtils.kRoomStatusNOS.equals(status)) {
			return -755078;
		} else if (RoomStatusUtils.kRoomStatusBLK.equals(status)) {
			return Color.parseColor("#CCCCCC");
		}
		return Color.parseColor("#FFFFFF");
	}

	/**
	 * Handed to the room dialog. Each action uses the tapped status and the current mSelectedDate.
	 */
	private RoomStatusUtils.RoomDialogSelectionCallback mRoomDialogSelectionCallback = new RoomStatusUtils.RoomDialogSelectionCallback() {
		@Override
		public void sendPassword(RoomStatus roomstatus) {
			Intent intent = new Intent(mContext, LockPwdOperateActivity.class);
			intent.putExtra(LockPwdOperateActivity.INTENT_ROOMID, roomstatus.RoomId);
			intent.putExtra(LockPwdOperateActivity.INTENT_ROOM_NUMBER, roomstatus.RoomNumber);
			startActivity(intent);
		}

		@Override
		public void setRoomStatus(String roomId, String status) {
			// Arguments are roomId, date and status, matching the casts in SetRoomStatusLoader.
			// After a successful set, both lists reload.
			new SetRoomStatusLoader(mContext).execute(roomId, mSelectedDate, status);
		}

		@Override
		public void gotoOrderWithAction(RoomStatus roomstatus, String action) {
			Intent intent = new Intent(mContext, OrderHandingActivity.class);
			RoomInfo room = new RoomInfo();
			room.RoomId = roomstatus.RoomId;
			room.Name = roomstatus.RoomNumber;
			room.LockStatus = roomstatus.LockStatus;
			intent.putExtra("room", room);
			intent.putExtra("room_type", roomstatus.RoomType);
			// An available room opens the order screen in add mode: the action "CheckIn" builds a
			// check-in operation, and any other action builds a reservation. Any other room opens
			// its existing order by OrderId in view mode.
			if (RoomStatusUtils.kRoomStatusAVL.equals(roomstatus.Status)) {
				// 空房：新建预订或办理入住
				roomstatus.date = mSelectedDate;
				roomstatus.StayIn = DateUtils.format(mSelectedDate, "yyyy-MM-dd");
				AbsForegroundOperate operate = "CheckIn".equals(action) ? new NewCheckInOperate(roomstatus) : new NewReserveOperate(roomstatus);
				intent.putExtra("page_mode", OrderHandingActivity.STATE_ADD);
				intent.putExtra("edit_foreground_operate", operate);
				intent.putExtra("pms_room_state", roomstatus);
			} else {
				intent.putExtra("page_mode", OrderHandingActivity.STATE_VIEW);
				intent.putExtra("OrderId", roomstatus.OrderId);
				intent.putExtra("from", "from_onedimens");
			}
			startActivity(intent);
		}
	};

	private class DailyStatLoader extends BaseLoader {
		public DailyStatLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// The range always starts at today, whatever date is selected: DAYS of 7 gives today
			// to today plus 6.
			Date today = DateUtils.getToday();
			return PmsApi.getDailyStat(mContext, today, DateUtils.addDays(today, DAYS - 1));
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// When the base returns true, this returns at once and leaves the strip as it was.
			if (super.onPostExecute(result)) {
				return true;
			}
			GetDailyStatResponse response = (GetDailyStatResponse) result;
			mDailyStats.clear();
			// A null list leaves the strip empty.
			if (response.HotelDailyStat != null) {
				mDailyStats.addAll(response.HotelDailyStat);
			}
			showDailyStats();
			return true;
		}
	}

	private class RoomStatusLoader extends BaseLoader {
		public RoomStatusLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// Uses mSelectedDate as it stands when the background work runs.
			return PmsApi.getRoomStatus(mContext, mSelectedDate);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result)) {
				return true;
			}
			GetRoomStatusResponse response = (GetRoomStatusResponse) result;
			// A null list is drawn as an empty grid, which also clears the previous rooms.
			showRoomStatus(response.RoomStatusList == null ? new ArrayList<RoomStatus>() : response.RoomStatusList);
			return true;
		}
	}

	private class SetRoomStatusLoader extends BaseLoader {
		public SetRoomStatusLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return PmsApi.setRoomStatus(mContext, (String) params[0], (Date) params[1], (String) params[2]);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// Both lists reload only when the base returns false.
			if (!super.onPostExecute(result)) {
				onRefreshPages();
			}
			return true;
		}
	}
}
