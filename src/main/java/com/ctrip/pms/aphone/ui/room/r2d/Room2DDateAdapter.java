/*
 * Supplies the date header cells of the room-state board, one per DateRange entry, each showing
 * month-day, a weekday label and the available-room count. Today's cell gets amber text, a fixed
 * label and its own background; other days get grey text and their short weekday name. Every call
 * inflates a new view instead of reusing convertView.
 */
package com.ctrip.pms.aphone.ui.room.r2d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.response.GetRoomReservationStatusResponse;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.ArrayList;

public class Room2DDateAdapter extends BaseAdapter{
	
	private ArrayList<GetRoomReservationStatusResponse.DateRangeClass> mDateRanges;
	private Context mContext;
	
	public Room2DDateAdapter(Context context,ArrayList<GetRoomReservationStatusResponse.DateRangeClass> dateRange){
		this.mContext = context;
		this.mDateRanges = dateRange;
	}

	@Override	
	public int getCount() {
		return mDateRanges.size();
	}		
	@Override	
	public Object getItem(int position) {
		// Item and id lookups aren't supported; callers get null and 0.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		convertView = LayoutInflater.from(mContext).inflate(R.layout.room_2d_date_item, null);
		
		View vLetfLine = convertView.findViewById(R.id.vLeftLine);
		
		TextView _dateTv = (TextView) convertView.findViewById(R.id._dateTv);
		TextView _weekTv = (TextView) convertView.findViewById(R.id._weekTv);
		TextView _availableRoomsTv = (TextView) convertView.findViewById(R.id._availableRoomsTv);
		
		// Only the first cell keeps its left border line.
		if(position != 0){
			vLetfLine.setVisibility(View.GONE);			
		}
		// The today check decides both the label text and the colour scheme; the date text below
		// is set the same way in both cases.
		if (DateUtils.isToday(mDateRanges.get(position).Date)) {
			_weekTv.setText("今天");						
			_weekTv.setTextColor(0xFFF4B327);
			_dateTv.setTextColor(0xFFF4B327);
			_availableRoomsTv.setBackgroundResource(R.drawable.room_today);

		}else{
			_weekTv.setText(DateUtils.format(mDateRanges.get(position).Date, "E"));
			_weekTv.setTextColor(0xFFD4D6D7);
			_dateTv.setTextColor(0xFFD4D6D7);
			_availableRoomsTv.setBackgroundResource(R.drawable.room_other_days);
		}

		_dateTv.setText(DateUtils.format(mDateRanges.get(position).Date, "MM-dd"));
		// Prefixing an empty string turns the numeric quantity into text, so setText doesn't treat
		// it as a resource id.
		_availableRoomsTv.setText(""+ mDateRanges.get(position).AvailabeQuantity);



		return convertView;
	}
	
	}
