/*
 * Binds a list of rooms to a RecyclerView grid in which each cell shows one room's state across a
 * date window. Free rooms show type and price, blocked rooms switch to a closed layout, and other
 * rooms with stay dates are widened to span their stay inside the window, tinted by state and
 * given guest, channel and flag icons. A tap goes through openOperateDialog, which either shows a
 * menu of operations or opens the order screen directly. Menu choices start OrderHandingActivity
 * in view or add mode, or run SetRoomStatusLoader in the background, which asks the hosting
 * Room2DActivity to refresh its pages afterwards.
 */
package com.ctrip.pms.aphone.ui.room.r2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.OperateHelper;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.AbsForegroundOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.CancelCloseRoomOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.CloseRoomOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.ViewOperate;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.Room;
import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.model.RoomStatus;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.UnitConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cells are sized by days, so the layout manager must be a StaggeredGridLayoutManager for the
 * layout-params cast in onBindViewHolder to succeed.
 */
public class Room2DRoomstateAdapter extends
		RecyclerView.Adapter<Room2DRoomstateAdapter.MyViewHolder> {
	/**
	 * Must be a Room2DActivity: setRoomStatus casts it to Activity and the loader casts it to
	 * Room2DActivity to trigger the refresh.
	 */
	private Context mContext;
	private List<Room> mRoomList;
	/**
	 * Visible window bounds; a stay's dates are clamped to them before the cell width is worked
	 * out.
	 */
	private Date mDateRangeStart;
	private Date mDateRangeEnd;
	private OnRefreshFinishListener mListener;
	
	/**
	 * Keeps the caller's list reference and both window dates as given.
	 */
	public Room2DRoomstateAdapter(Context context, List<Room> roomList, Date mDateRangeStart, Date mDateRangeEnd) {
		mContext = context;
		mRoomList = roomList;
		this.mDateRangeStart = mDateRangeStart;
		this.mDateRangeEnd = mDateRangeEnd;
	}
	
	public void setListener(OnRefreshFinishListener listener) {
	    mListener = listener;
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// attachToRoot is false because RecyclerView attaches the item view itself.
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext)
		.inflate(R.layout.room_2d_roomstate_item, viewGroup, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int i) {
		final Room room = mRoomList.get(i);
		// Holders are recycled, so each bind first restores the open layout, default text colors,
		// default width and an empty icon row; otherwise a previous occupied cell's width, white
		// text or icons would carry over to this room.
		holder.vRoomOpenLayout.setBackgroundResource(R.drawable.room_2d_state_bg);
		
		holder.vRoomOpenLayout.setVisibility(View.VISIBLE);
		holder.vRoomCloseLayout.setVisibility(View.GONE);
		holder.vNameTv.setTextColor(holder.vNameDefaultColors);
		holder.vTypeTv.setTextColor(holder.vTypeDefaultColors);
		holder.vRootView.getLayoutParams().width = holder.vDefaultWidth;
		holder.vRoomIconLayout.removeAllViews();
		// roomStatus and its Status must be non-null here, since equals is called on Status
		// directly.
		if (room.roomStatus.Status.equals("AVL")) {
		    
			holder.vNameTv.setText(room.roomTypeInfo.RoomTypeName);
			holder.vTypeTv.setText(mContext.getString(R.string.symbol_rmb)+room.roomStatus.Price);
			// A plain white background replaces the state drawable set above, so free rooms get no
			// tint.
			holder.vRoomOpenLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else if (room.roomStatus.Status.equals("BLK")) {
			
			holder.vRoomOpenLayout.setVisibility(View.GONE);
			holder.vRoomCloseLayout.setVisibility(View.VISIBLE);
			// The closed layout's background must be a StateListDrawable or this cast throws;
			// SRC_OVER paints the white filter over it.
			StateListDrawable myGrad1 = (StateListDrawable) holder.vRoomCloseLayout.getBackground();  
			myGrad1.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_OVER);  
		} else if (room.roomStatus.StayIn != null && room.roomStatus.StayOut != null){
		    
		    //每一个对于时间进行相关处理
		    Date startDate = DateUtils.parse(room.roomStatus.StayIn, "yyyy-MM-dd");
		    // A stay that began before the window is clamped to the window start, so the cell
		    // begins in the first visible column.
		    if (DateUtils.ltCompare(startDate, mDateRangeStart)) {
                startDate = mDateRangeStart;
            }
		    Date endDate = DateUtils.parse(room.roomStatus.StayOut, "yyyy-MM-dd");
		    // Likewise a stay ending after the window is cut at the window end.
		    if (DateUtils.gtCompare(endDate, mDateRangeEnd)) {
                endDate = mDateRangeEnd;
            }
			// The +1 counts both end days: if daysBetween returns 2 for the clamped dates, the
			// cell covers 3 columns.
			int days = DateUtils.daysBetween(startDate, endDate) + 1;
		    
			StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.vRootView.getLayoutParams();
			// 60dp per day, so a 3-day cell is 180dp wide; the reset to vDefaultWidth at the start
			// of the next bind undoes this.
			layoutParams.width = UnitConverter.dip2px(mContext, 60.0F)*days;

			// Tints the open layout's drawable with the state color; for any status getRoomStateBg
			// does not list, the color passed is 0.
			StateListDrawable myGrad1 = (StateListDrawable) holder.vRoomOpenLayout.getBackground();  
			myGrad1.setColorFilter(getRoomStateBg(room.roomStatus), PorterDuff.Mode.SRC_OVER);  
			
			holder.vNameTv.setText(room.roomStatus.CustomerName);
			// room.orderInfo must be non-null for any room that reaches this branch.
			holder.vTypeTv.setText(room.orderInfo.ChannelName);

			// White text for the tinted cell; the stored default colors bring it back when the
			// holder is rebound.
			holder.vNameTv.setTextColor(Color.parseColor("#FFFFFF"));
			holder.vTypeTv.setTextColor(Color.parseColor("#FFFFFF"));

			//插入钟点房、需要送机、需要接机
			if (room.roomStatus.isClockRoom()) {
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.icon_clock_string);
				imageView.setPadding(UnitConverter.dip2px(mContext, 2), 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.width = UnitConverter.dip2px(mContext, 12);
				params.height = UnitConverter.dip2px(mContext, 12);
				imageView.setLayoutParams(params);
				holder.vRoomIconLayout.addView(imageView);
			} else if (room.roomStatus.NeedCarPick || room.roomStatus.NeedCarSend){
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.icon_car);
				imageView.setPadding(UnitConverter.dip2px(mContext, 2), 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.width = UnitConverter.dip2px(mContext, 12);
				params.height = UnitConverter.dip2px(mContext, 12);
				imageView.setLayoutParams(params);
				holder.vRoomIconLayout.addView(imageView);
			}
			// The prepay icon appears whenever paid and total amounts differ in either direction,
			// and is hidden only when they are equal.
			if (room.roomStatus.PaymentAmount-room.roomStatus.Amount != 0) {
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.icon_prepay);
				imageView.setPadding(UnitConverter.dip2px(mContext, 2), 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.width = UnitConverter.dip2px(mContext, 12);
				params.height = UnitConverter.dip2px(mContext, 12);
				imageView.setLayoutParams(params);
				holder.vRoomIconLayout.addView(imageView);
			}
			
			// The guarantee icon needs a non-null, non-empty guarantee type string.
			if (room.roomStatus.GuaranteeTypeStr != null && !"".equals(room.roomStatus.GuaranteeTypeStr)) {
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.icon_guarantee);
				imageView.setPadding(UnitConverter.dip2px(mContext, 2), 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.width = UnitConverter.dip2px(mContext, 12);
				params.height = UnitConverter.dip2px(mContext, 12);
				imageView.setLayoutParams(params);
				holder.vRoomIconLayout.addView(imageView);
			}

			// Icons are appended left to right in the order of these checks, each 12dp square with
			// 2dp left padding.
			if(room.roomStatus.IsCredit){
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.icon_flash_forgound);
				imageView.setPadding(UnitConverter.dip2px(mContext, 2), 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.width = UnitConverter.dip2px(mContext, 12);
				params.height = UnitConverter.dip2px(mContext, 12);
				imageView.setLayoutParams(params);
				holder.vRoomIconLayout.addView(imageView);
			}
		}
		
		// Set on every bind so the listener captures this position's room rather than whatever the
		// recycled holder showed before.
		holder.vRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openOperateDialog(room.roomStatus);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return null == mRoomList ? 0 : mRoomList.size();
	}

	/**
	 * Caches the item's child views plus the text colors and width read at inflation, which
	 * onBindViewHolder uses to undo per-state changes.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
	    RelativeLayout vRootView;
	    RelativeLayout vRoomOpenLayout;
	    LinearLayout vRoomCloseLayout;
	    LinearLayout vCardView;
	    TextView vNameTv;
		TextView vTypeTv;
		ImageView vRoomChangeIv;
		LinearLayout vRoomIconLayout;
		ColorStateList vNameDefaultColors;
		ColorStateList vTypeDefaultColors;
		int vDefaultWidth;
		public MyViewHolder(View view) {
			super(view);
			vRootView = (RelativeLayout)view.findViewById(R.id.rootView);
			vRoomOpenLayout = (RelativeLayout) view
					.findViewById(R.id.vRoomOpenLayout);
			vRoomCloseLayout = (LinearLayout) view.findViewById(R.id.vRoomCloseLayout);
			vCardView= (LinearLayout)view.findViewById(R.id._cardView);
			vNameTv = (TextView) view.findViewById(R.id._nameTv);
			vTypeTv = (TextView) view.findViewById(R.id._typeTv);
			vRoomChangeIv = (ImageView) view.findViewById(R.id.vRoomChangeIv);
			vRoomIconLayout = (LinearLayout) view.findViewById(R.id.vRoomIconLayout);
			vNameDefaultColors = vNameTv.getTextColors();
			vTypeDefaultColors = vTypeTv.getTextColors();
			// Read from the freshly inflated view, before any bind has changed the width.
			vDefaultWidth = vRootView.getLayoutParams().width;
		}
	}
	
	/**
	 * Swaps in a new list and window start; the window end keeps its old value, and redrawing the
	 * cells is left to the caller.
	 */
	public void refresh(List<Room> roomList, Date mDateRangeStart) {
	    mRoomList = roomList;
	    this.mDateRangeStart = mDateRangeStart;
	}
	
	/**
	 * Maps the BOK, STI, LFT and NOS status codes to fixed ARGB color ints; every other code
	 * yields 0.
	 */
	private int getRoomStateBg(RoomStatus roomStatus) {
	    if ("BOK".equals(roomStatus.Status)) {
            return -341147;
        } else if ("STI".equals(roomStatus.Status)) {
            return -8528733;
        } else if ("LFT".equals(roomStatus.Status)) {
            return -16730889;
        } else if ("NOS".equals(roomStatus.Status)){
            return -755078;
        }
        return 0;
	}
	
	/**
	 * 空房、锁房以及钟点房退房时弹出操作菜单，其余直接查看订单
	 */
	private void openOperateDialog(final RoomStatus roomStatus) {
		// A menu appears only for free rooms, blocked rooms, and hourly rooms already left; every
		// other state opens the order in view mode.
		if ("AVL".equals(roomStatus.Status) || "BLK".equals(roomStatus.Status) || ("LFT".equals(roomStatus.Status) && roomStatus.isClockRoom())) {
			final List<AbsForegroundOperate> operates = OperateHelper.getForegroundOperates(roomStatus);
			List<String> menuItemStrings = new ArrayList<>();
			for (int i = 0; i < operates.size(); i++) {
				menuItemStrings.add(operates.get(i).name);
			}
			// The cancel entry sits at index operates.size(), so picking it makes operates.get
			// throw IndexOutOfBoundsException, which the catch below swallows; that is how cancel
			// closes the dialog with no action.
			menuItemStrings.add("取消");
			new AlertDialog.Builder(mContext).setItems(
					menuItemStrings.toArray(new String[0]),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								AbsForegroundOperate operate = operates.get(which);
								// Close and cancel-close change the room status in place, sending
								// the operation's value as the new status for the room's date.
								if (operate instanceof CloseRoomOperate || operate instanceof CancelCloseRoomOperate ) {
									setRoomStatus(roomStatus.RoomId, operate.value, roomStatus.date);
								} else if (operate instanceof ViewOperate) {
									gotoOrderHandingByView(roomStatus);
								} else {
									// All other operations open the order screen in add mode
									// carrying the chosen operation.
									gotoOrderHandingByEdit(roomStatus, operates.get(which));
								}
							} catch(IndexOutOfBoundsException e){}
						}
				   }
			).show();
			
		} else {
			gotoOrderHandingByView(roomStatus);
		}
	}
	
	/**
	 * 跳转处理订单界面
	 */
	private void gotoOrderHandingByView(RoomStatus roomStatus) {
		// View mode passes the order id, a "from" marker and a RoomInfo built from the status,
		// plus the room type.
		Intent intent = new Intent(mContext, OrderHandingActivity.class);
		intent.putExtra("page_mode", OrderHandingActivity.STATE_VIEW);
		intent.putExtra("OrderId", roomStatus.OrderId);
		intent.putExtra("from", "from_twodimens");
		RoomInfo room = new RoomInfo();
		room.RoomId = roomStatus.RoomId;
		room.LockStatus = roomStatus.LockStatus;
		room.Name = roomStatus.RoomNumber;
		room.LockStatus = roomStatus.LockStatus;
		intent.putExtra("room", room);
		intent.putExtra("room_type",roomStatus.RoomType);
		mContext.startActivity(intent);
		StatService.onEvent(mContext, mContext.getString(R.string.Event_JumpOrderHandingViewFromTwodimens_Key), mContext.getString(R.string.Event_JumpOrderHandingViewFromTwodimens_Value));
		// Besides the one-off event, a timed analytics event is started here; the edit path
		// records only the one-off event.
		StatService.onEventStart(mContext, mContext.getString(R.string.EventDuration_JumpOrderHandingViewFromTwoDimens_Key), mContext.getString(R.string.EventDuration_JumpOrderHandingViewFromTwoDimens_Value));
	}
	
	/**
	 * 跳转处理订单界面
	 */
	private void gotoOrderHandingByEdit(RoomStatus roomStatus, AbsForegroundOperate foregroundOperate) {
		Intent intent = new Intent(mContext, OrderHandingActivity.class);
		intent.putExtra("page_mode", OrderHandingActivity.STATE_ADD);
		intent.putExtra("edit_foreground_operate", foregroundOperate);
		RoomInfo room = new RoomInfo();
		room.RoomId = roomStatus.RoomId;
		room.LockStatus = roomStatus.LockStatus;
		room.Name = roomStatus.RoomNumber;
		room.LockStatus = roomStatus.LockStatus;
		intent.putExtra("room", room);
		intent.putExtra("room_type",roomStatus.RoomType);
		// Add mode also carries the whole RoomStatus, not just the RoomInfo built from it.
		intent.putExtra("pms_room_state", roomStatus);
		mContext.startActivity(intent);
		StatService.onEvent(mContext, mContext.getString(R.string.Event_JumpOrderHandingViewFromTwodimens_Key), mContext.getString(R.string.Event_JumpOrderHandingViewFromTwodimens_Value));
	}
	
	/**
	 * Sends the status change off the UI thread and, once the base class reports the result, asks
	 * the hosting activity to reload.
	 */
	private class SetRoomStatusLoader extends BaseLoader{
		public SetRoomStatusLoader(Activity context) {
			super(context);
		}

		@Override
		public boolean isShowProgressDialog() {
			return super.isShowProgressDialog();
		}

		@Override
		protected boolean onPreExecute() {
			return super.onPreExecute();
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			try {
				// Arguments are read by position as roomId, date, status, matching the order
				// setRoomStatus passes to execute.
				String roomId = (String) params[0];
				Date date = (Date) params[1];
				String roomStatus = (String) params[2];
				return PmsApi.setRoomStatus(mContext, roomId, date, roomStatus);
			} catch (Exception e) {
				LogUtils.e(e.toString(),e);
				return null;
			}
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The page refresh runs only when the base handling returns false; this override
			// itself always returns true.
			if(!super.onPostExecute(result)){
				((Room2DActivity)mContext).onRefreshPages();
			}
			return true;
		}
	}
	
	private void setRoomStatus(String roomId, String status, Date viewDate) {
		SetRoomStatusLoader loader = new SetRoomStatusLoader((Activity) mContext);
		// Note the order: the date goes before the status, unlike this method's own parameters.
		loader.execute(roomId, viewDate, status);
	}
	
	/**
	 * Replace one window bound without touching the room list.
	 */
	public void registermDateRangeStart(Date mDateRangeStart) {
		this.mDateRangeStart = mDateRangeStart;
	}
	public void registermDateRangeEnd(Date mDateRangeEnd) {
		this.mDateRangeEnd = mDateRangeEnd;
	}
	
	
	/**
	 * Callback type for setListener; the adapter only stores the instance it is given.
	 */
	public interface OnRefreshFinishListener {

	    void onFinished();
	}


}
