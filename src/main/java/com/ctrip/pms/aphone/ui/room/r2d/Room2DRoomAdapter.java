/*
 * Turns a shared list of room status records into freshly inflated room cells showing the room
 * number, a lock icon and a dirty-room marker. Tapping a cell that has a lock, or any cell while
 * PmsBaseInfo.isOpenDirtyFn is on, opens a dialog whose items map by index onto a list of
 * RoomOperate objects. A lock operation starts LockPwdOperateActivity with the room id and number.
 * A dirty operation calls RoomApi in the background and afterwards flips the tapped cell's marker
 * and the record's dirty status.
 */
package com.ctrip.pms.aphone.ui.room.r2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.smarthotel.lock.LockPwdOperateActivity;
import com.ctrip.pms.common.api.RoomApi;
import com.ctrip.pms.common.api.model.RoomReservationStatusInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.PmsBaseInfo;

import java.util.ArrayList;
import java.util.List;

public class Room2DRoomAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, so getCount and getView see the caller's own list, and position indexes
	 * it directly.
	 */
	private ArrayList<RoomReservationStatusInfo> mRooms;


	public Room2DRoomAdapter(Context context,ArrayList<RoomReservationStatusInfo> roomReservationStatusInfos){
		mContext = context;
		mRooms = roomReservationStatusInfos;
	}
	
	
	@Override
	public int getCount() {
		return mRooms.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every bind gets a new cell, and that cell is the view
		// RoomOperate later updates.
		View view = LayoutInflater.from(mContext).inflate(R.layout.room_2d_room_item, null);
		TextView vRoomNameTv=  (TextView) view.findViewById(R.id._roomNameTv);
		ImageView vLockIv = (ImageView) view.findViewById(R.id.vLockIv);
		ImageView vDirtyRoomIv = (ImageView)view.findViewById(R.id.vDirtyRoomIv);
		vRoomNameTv.setText(mRooms.get(position).RoomNumber);

		if(mRooms.get(position).hasLock()){
			// Only status 100 selects the normal icon; any other value on a room with a lock
			// selects the error icon.
			if(mRooms.get(position).LockStatus == 100){
				vLockIv.setImageResource(R.drawable.lock_status_normal);
			}
			else{
				vLockIv.setImageResource(R.drawable.lock_status_error);
			}
			vLockIv.setVisibility(View.VISIBLE);
		}
		else{
			vLockIv.setVisibility(View.GONE);
		}
		
		if (PmsBaseInfo.isOpenDirtyFn) {
			if (mRooms.get(position).isDirtyRoom()) {
				vDirtyRoomIv.setVisibility(View.VISIBLE);
			}
			else {
				vDirtyRoomIv.setVisibility(View.GONE);
			}
		}
		else {
			vDirtyRoomIv.setVisibility(View.GONE);
		}

		// The listener is attached only when at least one operation will be offered, so the dialog
		// never holds only the trailing label.
		if(mRooms.get(position).hasLock() || PmsBaseInfo.isOpenDirtyFn){
			final View finalConvertView = view;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final List<RoomOperate> operates = new ArrayList<>();

					final List<String> menuItemStrings = new ArrayList<>();

					// The lock operation is added first, which is why operates.get(0) gives its
					// label.
					if(mRooms.get(position).hasLock()){
						operates.add(new RoomOperate(RoomOperate.OPERATE_LOCK,mRooms.get(position),finalConvertView));
						menuItemStrings.add(operates.get(0).getOperateName());
					}

					// The dirty operation goes last; labels are added in the same order, so dialog
					// index equals operates index.
					if(PmsBaseInfo.isOpenDirtyFn){
						operates.add(new RoomOperate(RoomOperate.OPERATE_DIRTY_ROOM,mRooms.get(position),finalConvertView));
						menuItemStrings.add(operates.get(operates.size() - 1).getOperateName());
					}

					// This trailing label has no matching operation. With both operations present,
					// labels are [lock, dirty, trailing]; choosing index 2 makes operates.get
					// throw IndexOutOfBoundsException, which is caught, so nothing runs.
					menuItemStrings.add("取消");
					new android.app.AlertDialog.Builder(mContext).setItems(
							menuItemStrings.toArray(new String[0]),
							new DialogInterface.OnClickListener() {  
								public void onClick(DialogInterface dialog,	int which) {
									try{
										RoomOperate operate = operates.get(which);
										if (operate != null)
											operate.doOperate(mContext);
									}
									catch(IndexOutOfBoundsException e){}
								}
							}
					).show();
				}
			});
		}
		return view;
	}
	/**
	 * Pairs an operation type with the room record and the cell view it updates.
	 */
	private class RoomOperate{
		public static final int OPERATE_LOCK = 0;
		public static final int OPERATE_DIRTY_ROOM = 1;

		public static final String OPERATE_NAME_LOCK = "门锁密码";
		public static final String OPERATE_NAME_SET_DIRTY = "设为脏房";
		public static final String OPERATE_NAME_SET_NOTDIRTY = "设为净房";


		private RoomReservationStatusInfo roomInfo;
		private int type;
		private View view;
		public RoomOperate(int type,RoomReservationStatusInfo roomInfo,View view){
			this.roomInfo = roomInfo;
			this.type = type;
			this.view = view;
		}
		public String getOperateName(){
			// A dirty room is offered OPERATE_NAME_SET_NOTDIRTY and a clean one
			// OPERATE_NAME_SET_DIRTY, so the label names the state the toggle leads to.
			return type == OPERATE_LOCK? OPERATE_NAME_LOCK :( roomInfo.isDirtyRoom() ? OPERATE_NAME_SET_NOTDIRTY : OPERATE_NAME_SET_DIRTY);
		}
		public void doOperate(Context context){
			// Dispatch compares the computed label, and only OPERATE_LOCK yields
			// OPERATE_NAME_LOCK.
			if(OPERATE_NAME_LOCK.equals(getOperateName())){
				Intent intent = new Intent(context, LockPwdOperateActivity.class);

				intent.putExtra("Intent_RoomId", roomInfo.RoomID);
				intent.putExtra("Intent_RoomNumber", roomInfo.RoomNumber);
				context.startActivity(intent);

			}
			else{
				// The execute arguments go in the order doInBackground reads them: room id, cell
				// view, record.
				new BaseLoader((Activity)mContext){
					private View view;
					private RoomReservationStatusInfo info;

					@Override
					protected BaseResponse doInBackground(Object... objects) {
						String roomId= (String)objects[0];
						view = (View) objects[1];
						info = (RoomReservationStatusInfo)objects[2];
						return RoomApi.EnableOrDisableDirtyStatus(mContext,roomId);
					}

					@Override
					protected boolean onPostExecute(BaseResponse result) {
						// When the base handling returns false, the marker is hidden if the room
						// was dirty or shown if clean, and switchDirtyStatus keeps the record in
						// step so the next menu label matches.
						if(!super.onPostExecute(result)){
							if(info.isDirtyRoom()){
								view.findViewById(R.id.vDirtyRoomIv).setVisibility(View.GONE);
								info.switchDirtyStatus();
							}
							else{
								view.findViewById(R.id.vDirtyRoomIv).setVisibility(View.VISIBLE);
								info.switchDirtyStatus();
							}
						}
						return true;
					}
				}.execute(roomInfo.RoomID,view,roomInfo);
			}
		}
	}
}
