/*
 * Shows a hotel's room-state board for a 14-day window: dates run across the top grid, rooms down
 * the side list, and a RecyclerView between them holds the cells for each room on each day. A
 * DataLoader fetches reservation status for the window that starts at mDateRangeStart. After a
 * one-second delay, its onPostExecute binds the header adapters and calls getRoomStateNums, which
 * refills the shared mRoomList that the state adapter was built around and sizes the three views
 * to match. Reloads go through onRefreshPages, which is reached from onResume, pull-to-refresh and
 * the date picker result, and it skips a load while one is already running.
 */
package com.ctrip.pms.aphone.ui.room.r2d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderDatePickerActivity;
import com.ctrip.pms.common.api.RoomApi;
import com.ctrip.pms.common.api.model.Room;
import com.ctrip.pms.common.api.model.RoomReservationStatusInfo;
import com.ctrip.pms.common.api.model.RoomTypeInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetRoomReservationStatusResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.UnitConverter;
import com.ctrip.pms.common.views.AdvanceHorizontalScrollView;
import com.ctrip.pms.common.views.AdvanceScrollView;
import com.ctrip.pms.common.views.MyProgressDialog;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Room2DActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches before it accepts a picked start date.
	 */
	private final static int REQUEST_DATE = 100;
	private LinearLayout vCalendarLayout;
	private DataLoader mDataLoader;	
	
	private AdvancePtrFrameLayout vRefreshLayout;
	/**
	 * Cell size in pixels, 60dp square, set in initDatas; every view size set in getRoomStateNums
	 * is a multiple of it.
	 */
	private int mGridItemWidth;
	private int mGridItemHeight;
	
	private AdvanceHorizontalScrollView vDateSv;
	private GridView vDateGv;
	private AdvanceScrollView vRoomSv;
	private ListView vRoomListView;
	private RecyclerView vRoomStateRv;
	private CustomScrollView vRoomStateSv;
	private TextView vTitleTv;

	/**
	 * The same list instance is handed to the state adapter in initViews, so getRoomStateNums must
	 * clear and refill it in place rather than replace it.
	 */
	private List<Room> mRoomList = new LinkedList<Room>();
	/**
	 * Counts from the last response; mRoomNums is also the span count of the state grid.
	 */
	private int mDateNums = 0;
	private int mRoomNums = 0;
	private MyProgressDialog mProgressDialog;
	/**
	 * The window defaults to yesterday through 13 days later, 14 days in all; the start changes on
	 * a date pick and after each successful load.
	 */
	Date mDateRangeStart = DateUtils.addDays(new Date(), -1);
	Date mDateRangeEnd = DateUtils.addDays(mDateRangeStart, 13);
	Room2DRoomstateAdapter mRoom2DRoomstateAdapter ;
	private List<Date> mDateList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_2d_activity);

		initDatas();

		initViews();	
		
		// Built after initViews because its callback uses mProgressDialog and the views; the
		// loader's own dialog is turned off because initViews already showed mProgressDialog.
		mDataLoader = new DataLoader(mContext);	
		mDataLoader.setShowProgressDialog(false);	
		mDataLoader.execute();
		
		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_room_roomreservation));
	}		
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate; the isRunning check in onRefreshPages keeps it
		// from starting a second load while the first is still going.
		onRefreshPages();
	}
	

	/**
	 * Shared entry point for every reload: it shows the blocking dialog and reruns the loader, or
	 * does nothing while a load is in flight.
	 */
	public void onRefreshPages() {
		if (mDataLoader.isRunning() == false) {
			mProgressDialog.show();
			mDataLoader.execute();
		}
	}
	
	private void initDatas() {
		mGridItemWidth = UnitConverter.dip2px(this, 60);
		mGridItemHeight = mGridItemWidth;
	}

	private void initViews() {
		mProgressDialog = new MyProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		
		vTitleTv = (TextView) findViewById(R.id.title);
		vCalendarLayout = (LinearLayout)findViewById(R.id.vCalendarLayout);
		
		vDateSv = (AdvanceHorizontalScrollView) findViewById(R.id.vDateSv);
		vDateGv = (GridView) findViewById(R.id.vDateGv);	
		vRoomSv = (AdvanceScrollView) findViewById(R.id.vRoomSv);
		vRoomListView = (ListView) findViewById(R.id.vRoomListView);	
		
		vRefreshLayout = (AdvancePtrFrameLayout) findViewById(R.id.vRefreshLayout);
		
		vRoomStateSv = (CustomScrollView) findViewById(R.id.vRoomStateSv);                          
		vRoomStateRv = (RecyclerView) findViewById(R.id.vRoomStateRv);


		vRoomStateSv.setScrollView(vDateSv,vRoomSv);

		
		// The adapter gets the window when it is built; onPostExecute registers the start and end
		// again after each load.
		mRoom2DRoomstateAdapter = new Room2DRoomstateAdapter(mContext, mRoomList, mDateRangeStart,mDateRangeEnd);
		vRoomStateRv.setAdapter(mRoom2DRoomstateAdapter);

		
		PtrClassicDefaultHeader classicHeader = new PtrClassicDefaultHeader(this);

		
		StoreHouseHeader header = new StoreHouseHeader(this);

		MaterialHeader materialHeader = new MaterialHeader(mContext); 
		vRefreshLayout.setHeaderView(classicHeader);
		vRefreshLayout.addPtrUIHandler(classicHeader);
		
		// Pulling down reloads; the default check allows the pull only when the content can't
		// scroll further up.
		vRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				onRefreshPages();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		vTitleTv.setText(UserPreference.getHotelName(this));
		
		// Opens the date picker seeded with the current start and with today as the earliest
		// choice; the result comes back in onActivityResult under REQUEST_DATE.
		vCalendarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				Intent intent = new Intent(mContext, OrderDatePickerActivity.class);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mDateRangeStart);
				intent.putExtra("SELECTED_CALENDAR", calendar);
				
				Calendar earlistCalendar = Calendar.getInstance();
				earlistCalendar.setTime(new Date());
				intent.putExtra("earliestDate", earlistCalendar);
				intent.putExtra("title", "房态开始日期");
				startActivityForResult(intent, REQUEST_DATE);

			}
		});
		
	}
	
		/**
		 * Turns the response into the flat cell list. For each room it builds a date-keyed map
		 * with a free AVL cell per priced day, writes each order's cell over its start day and
		 * flags the later days the order covers. It then deals the cells out date by date and room
		 * by room, leaving out flagged days, records the counts and resizes the grids. It returns
		 * mRoomList itself.
		 */
		private List<Room> getRoomStateNums(GetRoomReservationStatusResponse response){

			mRoomList.clear();
	
			List<Map<Date,Room>> mMonthRoomList = new ArrayList<Map<Date, Room>>();
			
			for (int i = 0; i < response.RoomReservationStatusInfoList.size() ; i++) {
				
				Map<Date,Room> monthOrders = new LinkedHashMap<Date,Room>();

				// Assumes DailyPrice entries line up by index with DateRange, so j picks both the
				// price and the date.
				for (int j = 0; j < response.RoomReservationStatusInfoList.get(i).DailyPrice.size(); j++) {
					
					RoomReservationStatusInfo statusInfo = response.RoomReservationStatusInfoList.get(i);
					
					//构建空的房间、价格、价格来源
					Room room1 = new Room();
					room1.roomTypeInfo.RoomTypeName = statusInfo.RoomTypeName;
					room1.roomStatus.Price = statusInfo.DailyPrice.get(j).Price;
					room1.roomStatus.Status = "AVL";
					room1.roomStatus.date = response.DateRange.get(j).Date;
					room1.roomStatus.ExtraInfos = statusInfo.ExtraInfos;
					room1.roomStatus.StayIn = DateUtils.format(room1.roomStatus.date, "yyyy-MM-dd");
					room1.roomStatus.RoomType = new RoomTypeInfo(statusInfo.RoomTypeID, statusInfo.RoomTypeName); 
					room1.roomStatus.RoomId = statusInfo.RoomID;
					room1.roomStatus.RoomNumber =statusInfo.RoomNumber;
					room1.roomStatus.LockStatus = statusInfo.LockStatus;
															
					monthOrders.put(response.DateRange.get(j).Date, room1);
				}
				

				List<RoomReservationStatusInfo.RoomReservationStatusDailyInfo> dailyInfos = response.RoomReservationStatusInfoList.get(i).RoomReservationStatusDailyInfoList;
				for (int j = 0; j < dailyInfos.size(); j++) {
					
					RoomReservationStatusInfo.RoomReservationStatusDailyInfo dailyInfo = dailyInfos.get(j);
					
					Room room = new Room();
					
					room.roomStatus.OrderId =  dailyInfo.PmsOrderID+"";
					room.roomStatus.CustomerName = dailyInfo.CustomerName;
					room.roomStatus.OrderSource = dailyInfo.OrderSource;
					room.roomStatus.IsCredit = dailyInfo.IsCredit;
					room.roomStatus.RoomChange = dailyInfo.RoomChange;
					room.roomStatus.PaymentAmount =  dailyInfo.PaymentAmount;
					room.roomStatus.NeedCarPick = dailyInfo.NeedCarPick;
					room.roomStatus.NeedCarSend = dailyInfo.NeedCarSend;
					room.roomStatus.GuaranteeTypeStr = dailyInfo.GuaranteeType;
					
					
					room.roomStatus.StayIn = DateUtils.format(dailyInfo.DateInfo.FromDate, "yyyy-MM-dd");
					room.roomStatus.StayOut = DateUtils.format(dailyInfo.DateInfo.ToDate, "yyyy-MM-dd");
					room.roomStatus.Status = dailyInfo.RoomStatus;
					room.roomStatus.ExtraInfos = dailyInfo.ExtraInfos;

					room.roomStatus.Amount = dailyInfo.Amount;
					room.roomStatus.PaymentAmount = dailyInfo.PaymentAmount;
					
					room.roomStatus.RoomType = new RoomTypeInfo(response.RoomReservationStatusInfoList.get(i).RoomTypeID, response.RoomReservationStatusInfoList.get(i).RoomTypeName);
					room.roomStatus.RoomId = response.RoomReservationStatusInfoList.get(i).RoomID;
					room.roomStatus.RoomNumber = response.RoomReservationStatusInfoList.get(i).RoomNumber;
					
					room.roomStatus.date = dailyInfo.DateInfo.FromDate;
					
					room.orderInfo.ChannelName = dailyInfo.ChannelName;
					
					// An order that began before the window is anchored at the window's first date
					// so it still appears.
					Date startFrom = response.DateRange.get(0).Date;
					
					if(DateUtils.ltCompare(dailyInfo.DateInfo.FromDate, startFrom)){
						startFrom = startFrom;
					}
					else{
						startFrom = dailyInfo.DateInfo.FromDate;
					}
					
					//将跨天的订单放在这天里，后面的清掉
					Date date = DateUtils.addDays(startFrom, 1);
					
					while(DateUtils.leCompare(date, dailyInfo.DateInfo.ToDate)){
						if(monthOrders.get(date) != null){
							monthOrders.get(date).isPlaceholder = true;
						}
						date = DateUtils.addDays(date, 1);
					}


					// Both branches write at startFrom, since startFrom equals FromDate unless the
					// order began before the window; the remove drops the free cell or earlier
					// entry held there.
					if(DateUtils.ltCompare(dailyInfo.DateInfo.FromDate, startFrom)){
						monthOrders.remove(startFrom);
						monthOrders.put(startFrom, room);
					}
					else{
						monthOrders.remove(dailyInfo.DateInfo.FromDate);
						monthOrders.put(dailyInfo.DateInfo.FromDate, room);
					}

				}


				// Orders the map by date key; a room with no entries yields null, which the
				// dealing loop below skips.
				Map<Date,Room> sortedMap = sortMapByValue(monthOrders);
				mMonthRoomList.add(sortedMap);
			}
						
			mDateNums = response.DateRange.size();
			mRoomNums = response.RoomReservationStatusInfoList.size();
			// Dealing is date-major: for each date, every room gives up its earliest remaining
			// entry, which is then removed. Example with rooms A and B over three days, where A
			// holds an order from day 1 to day 2: day 0 gives A0 and B0, day 1 gives A's order and
			// B1, and day 2 removes A's flagged entry without adding it and gives B2, five cells
			// in all.
			for (int j = 0; j < mDateNums ; j++) {
				for (int i = 0; i < mMonthRoomList.size() ; i++) {
					if(mMonthRoomList.get(i) != null && !mMonthRoomList.get(i).isEmpty()){
						List<Room> list = new ArrayList<Room>(mMonthRoomList.get(i).values());
						
						// Flagged days are dropped so that the order's single cell stands for the
						// days it covers.
						if(!list.get(0).isPlaceholder){
							mRoomList.add(list.get(0));
						}


						if(mMonthRoomList.get(i)!= null){
							// Removes only the first key, the one just read, then breaks, so the
							// next date's pass sees the following day first.
							Iterator iter = mMonthRoomList.get(i).keySet().iterator();
							while (iter.hasNext()) {
								Date date = (Date)iter.next();
								mMonthRoomList.get(i).remove(date);
								break;
							}
						}
					}
					
				}
				
			}
			

			
			// Skipped when either count is zero, which leaves the previous layout manager and
			// sizes in place.
			if(mRoomNums != 0 && mDateNums !=0){
				// One span per room in horizontal orientation, so each span is a row and cells
				// advance along it by date.
				StaggeredGridLayoutManager layoutManager =new StaggeredGridLayoutManager(mRoomNums, StaggeredGridLayoutManager.HORIZONTAL);
				vRoomStateRv.setLayoutManager(layoutManager);
				
	
	
				LinearLayout.LayoutParams rvparams = (LinearLayout.LayoutParams) vRoomStateRv.getLayoutParams();
				// Example: 14 dates and 8 rooms at 60dp give a grid 840dp wide and 480dp high; the
				// date header gets the same width and the room list the same height, so all three
				// line up.
				rvparams.width = mGridItemWidth * mDateNums;
				rvparams.height = mGridItemHeight * mRoomNums;
				vRoomStateRv.setLayoutParams(rvparams);
				
				
	
				LinearLayout.LayoutParams dategvparams = (LinearLayout.LayoutParams) vDateGv.getLayoutParams();
				dategvparams.width =  mGridItemWidth * mDateNums;
				vDateGv.setLayoutParams(dategvparams);
				
	
				LinearLayout.LayoutParams roomlistvparams = (LinearLayout.LayoutParams) vRoomListView.getLayoutParams();
				roomlistvparams.height =mGridItemHeight * mRoomNums;
				vRoomListView.setLayoutParams(roomlistvparams);

			}	
			
			return mRoomList;
			
		}
		
		/**
		 * Despite the name, it sorts by the Date key through a TreeMap with MapComparator; it
		 * returns null, not an empty map, for null or empty input.
		 */
		public Map<Date,Room> sortMapByValue(Map<Date,Room> oriMap) {
	        if (oriMap == null || oriMap.isEmpty()) {
	            return null;
	        }
	        Map<Date,Room> sortedMap = new TreeMap<Date,Room>(new MapComparator());
	        sortedMap.putAll(oriMap);
	        return sortedMap;
	    }	

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a confirmed pick changes the window; the new start is read from the same extra
			// key that the picker was seeded with.
			if(REQUEST_DATE == requestCode && RESULT_OK == resultCode){

				Calendar calendar = (Calendar)data.getSerializableExtra("SELECTED_CALENDAR");
				mDateRangeStart = calendar.getTime();
				onRefreshPages();
			}
		}
	
	/**
	 * Key order for sortMapByValue; if compareDate returns 0 for two different keys, the TreeMap
	 * keeps only one of them.
	 */
	class MapComparator implements Comparator<Date> {
        @Override
        public int compare(Date lhs,Date rhs) {
            return DateUtils.compareDate(lhs, rhs);
        }
    }


	
	private class DataLoader extends BaseLoader{
		public DataLoader(Activity activity) {
			super(activity);
		}
		
		@Override
		protected BaseResponse doInBackground(Object... params) {
			
		    // Asks for the span from the start date to 13 days after it, matching the end date the
		    // state adapter is given.
		    Calendar fromCalendar=Calendar.getInstance();
		    fromCalendar.setTime(mDateRangeStart);
		    
	        Calendar toCalendar=Calendar.getInstance();
	        toCalendar.setTime(mDateRangeStart);
	        toCalendar.add(Calendar.DAY_OF_MONTH, 13);// 开始日期+13天

			return RoomApi.GetRoomReservationStatus(mContext, fromCalendar.getTime(), toCalendar.getTime());
		}
		
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// Stops the pull-to-refresh animation first, so it also ends when the result is an
			// error.
			vRefreshLayout.refreshComplete();
			// When the base class reports that it has handled the result, only the dialog is
			// hidden and nothing is rebound.
			if(super.onPostExecute(result)){
				mProgressDialog.hide();
				return true;
			}
			final GetRoomReservationStatusResponse response = (GetRoomReservationStatusResponse) result;							

				Handler handler=new Handler();
				Runnable runnable=new Runnable(){
					@Override
					public void run() 
					{

						mDateList = new ArrayList<Date>(); 
						for (int i = 0; i < response.DateRange.size(); i++) {
							mDateList.add(response.DateRange.get(i).Date);
						}
						

						// The header adapters are rebuilt from the raw response on each load; the
						// state adapter is reused and only notified.
						vDateGv.setAdapter(new Room2DDateAdapter(mContext,response.DateRange));
						vRoomListView.setAdapter(new Room2DRoomAdapter(mContext,response.RoomReservationStatusInfoList));
						getRoomStateNums(response);
						
						// On an empty result, the start date and the state adapter are left as
						// they were.
						if(!mRoomList.isEmpty()){
							// Resyncs the start with the server's first date, which may differ
							// from the requested one; the end is again the start plus 13 days.
							mDateRangeStart = response.DateRange.get(0).Date;
							mRoom2DRoomstateAdapter.registermDateRangeStart(mDateRangeStart);
							mRoom2DRoomstateAdapter.registermDateRangeEnd(DateUtils.addDays(mDateRangeStart, 13));
							mRoom2DRoomstateAdapter.notifyDataSetChanged();
		
						}
						vRoomSv.setVisibility(View.VISIBLE);

						// Dismissal is posted rather than called inline, so it runs on a later
						// turn of this thread's message queue, after this rebinding.
						Handler handler2 = new Handler();
						handler2.post(new Runnable() {   
						    @Override   
						    public void run() {   
						    	mProgressDialog.dismiss();					    		
						    }   
						});   


					}
				};
				//设缓1秒 数据加载的过度  
				handler.postDelayed(runnable, 1000);
			return true;
		}

	}
}
