/*
 * Lets the user edit one room line of an order: its stay-in date, number of nights, assigned room
 * and room fee, or delete the line. onCreateView shows the current mOrderDetail and starts
 * GetRoomsLoader(true) to fetch the rooms available for the stay dates; that first result may
 * auto-assign a room. The date and room pickers report back through onActivityResult, which
 * updates mOrderDetail. For orders whose source is not API, CalculateOrderDetail then resets the
 * fee to the sum of daily prices. mOrderDetail and mPmsOrderInfo must be set before the view is
 * created, and getCheckinInfo folds the edited inputs back into mOrderDetail.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.GeneralOrderDelView;
import com.ctrip.pms.aphone.ui.order.GeneralOrderInputView;
import com.ctrip.pms.aphone.ui.order.GeneralOrderSelectView;
import com.ctrip.pms.aphone.ui.order.NumberPicker;
import com.ctrip.pms.aphone.ui.order.OrderDatePickerActivity;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetAvailableRoomsResponse;
import com.ctrip.pms.common.api.response.GetRoomTypeDailyPriceResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.Arguments;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderHandingEditRoomFragment extends OrderHandingEditBaseFragment implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell the room picker's result from the date
     * picker's.
     */
    private static final int REQ_ROOM = 1;
    private static final int REQ_DATA = 2;

    private View _rootView;

    private GeneralOrderSelectView _dataView;
    private NumberPicker _stayDaysView;
    private GeneralOrderInputView _moneyView;
    private TextView _checkoutDateTv;
    private TextView _checkoutWeekdayTv;
    private GeneralOrderDelView _deleteView;

    /**
     * Assigned from outside the class; refreshViews and GetRoomsLoader dereference mOrderDetail as
     * soon as the view is inflated.
     */
    public PmsOrderInfo mPmsOrderInfo;
    public OrderDetail mOrderDetail;
    /**
     * Rooms from the last successful GetRoomsLoader. The room picker returns an index into this
     * list, so its order must match the arrays built in openSelectRoomActivity.
     */
    private List<RoomInfo> mRoomInfos;
    private ImageView vLockIconIv;
    private TextView vRoomNameTypeTv;
    private LinearLayout vRoomViewLayout;
    private Date mEarlistDate;
    private Date mStayOutDate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        _rootView = inflater.inflate(R.layout.order_handing_update_room_fragment, container, false);

        initViews(_rootView);

        // true marks the first load, which may auto-assign a room instead of opening the room
        // picker.
        new GetRoomsLoader(mActivity).execute(true);

        UBTMobileAgent.getInstance().startPageView(
                getString(R.string.Pages_order_edit_room));

        return _rootView;
    }

    private void initViews(View rootView) {
        _dataView = (GeneralOrderSelectView) rootView.findViewById(R.id.data_view);
        _stayDaysView = (NumberPicker) rootView.findViewById(R.id.stay_days_view);
        vRoomViewLayout = (LinearLayout) rootView.findViewById(R.id.vRoomViewLayout);

        vLockIconIv = (ImageView) rootView.findViewById(R.id.vLockIconIv);
        vRoomNameTypeTv = (TextView) rootView.findViewById(R.id.vRoomNameTypeTv);
        _moneyView = (GeneralOrderInputView) rootView.findViewById(R.id.money_view);
        _checkoutDateTv = (TextView) rootView.findViewById(R.id.checkout_date_tv);
        _checkoutWeekdayTv = (TextView) rootView.findViewById(R.id.checkout_weekday_tv);
        _deleteView = (GeneralOrderDelView) rootView.findViewById(R.id.delete_view);
        // Decimal input is allowed because getCheckinInfo parses this text with Float.valueOf.
        _moneyView.getInputEt().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        _stayDaysView.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChanged(NumberPicker picker, int curValue, int changeValue) {
                // changeValue is the step from the picker, so the checkout date is shifted rather
                // than recomputed from StayInDate; e.g. in on the 5th and out on the 7th, stepping
                // 2 to 3 gives changeValue 1 and moves checkout to the 8th.
                mOrderDetail.StayOutDate = DateUtils.addDays(mOrderDetail.StayOutDate, changeValue);
                _checkoutDateTv.setText(DateUtils.format(mOrderDetail.StayOutDate, "MM月dd日"));
                _checkoutWeekdayTv.setText(DateUtils.format(mOrderDetail.StayOutDate, "(E)离店"));

                // Only non-API order sources get their fee recalculated from daily prices; API
                // orders keep the fee they came with.
                if (!Arguments.Order.isSourceApi(mPmsOrderInfo.OrderSource)) {
                    new CalculateOrderDetail(mActivity, mOrderDetail.RoomType.RoomTypeId, mOrderDetail.StayInDate, mOrderDetail.StayOutDate).execute();
                }
            }
        });

        _dataView.setOnClickListener(this);
        vRoomViewLayout.setOnClickListener(this);
        _deleteView.setOnClickListener(this);

        refreshViews();
    }

    /**
     * Copies mOrderDetail into the widgets. The nights count comes from daysBetween, e.g. in on
     * the 3rd and out on the 5th shows 2.
     */
    private void refreshViews() {
        if(mOrderDetail!=null){
            mEarlistDate = mOrderDetail.StayInDate;
            mStayOutDate = mOrderDetail.StayOutDate;
            _dataView.setText(DateUtils.format(mOrderDetail.StayInDate, "MM月dd日  E"));
            _stayDaysView.setValue(DateUtils.daysBetween(mOrderDetail.StayInDate, mOrderDetail.StayOutDate), 0, 100);
            _checkoutDateTv.setText(DateUtils.format(mOrderDetail.StayOutDate, "MM月dd日"));
            _checkoutWeekdayTv.setText(DateUtils.format(mOrderDetail.StayOutDate, "(E)离店"));

            if (mOrderDetail.Room!=null&&!TextUtils.isEmpty(mOrderDetail.Room.RoomId)) {
                if(mOrderDetail.RoomType!=null&&!TextUtils.isEmpty(mOrderDetail.RoomType.RoomTypeName))
                    vRoomNameTypeTv.setText(mOrderDetail.Room.Name + "(" + mOrderDetail.RoomType.RoomTypeName + ")");
                else
                    vRoomNameTypeTv.setText(mOrderDetail.Room.Name);

            }
            _moneyView.setText("" + mOrderDetail.RoomFee);
            if (mOrderDetail.Room!=null&&mOrderDetail.Room.hasLock()) {
                vLockIconIv.setVisibility(View.VISIBLE);
            } else {
                vLockIconIv.setVisibility(View.INVISIBLE);
            }
        }

        // The room label is rebuilt here whatever the block above set: the room name, or the
        // placeholder when no room is assigned, then the room type in parentheses, e.g. "301" with
        // type "大床房" gives "301(大床房)".
        if (mOrderDetail.Room!=null&&!TextUtils.isEmpty(mOrderDetail.Room.Name)) {
            vRoomNameTypeTv.setText(mOrderDetail.Room.Name);
        } else {
            vRoomNameTypeTv.setText("待分房");
        }
        if(mOrderDetail.RoomType!=null&&!TextUtils.isEmpty(mOrderDetail.RoomType.RoomTypeName))
            vRoomNameTypeTv.setText(vRoomNameTypeTv.getText() + "(" + mOrderDetail.RoomType.RoomTypeName + ")");
        _moneyView.setText("" + mOrderDetail.RoomFee);
    }

    /**
     * Preselects the current stay-in date and passes today as the earliest allowed date; the
     * chosen date comes back under REQ_DATA.
     */
    private void openDateChoicePopWindow() {
        Intent intent = new Intent(mActivity, OrderDatePickerActivity.class);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mOrderDetail.StayInDate);
        intent.putExtra("SELECTED_CALENDAR", calendar);

        Calendar earlistCalendar = Calendar.getInstance();
        earlistCalendar.setTime(new Date());
        intent.putExtra("earliestDate", earlistCalendar);

        startActivityForResult(intent, REQ_DATA);
    }

    private void openSelectRoomActivity() {
        if (mRoomInfos != null) {
            int index = -1;
            // Names, lock statuses and type names are built as parallel lists in mRoomInfos order,
            // so the index the picker returns maps straight back into mRoomInfos.
            ArrayList<String> array = new ArrayList<String>();
            ArrayList<Integer> iconArray = new ArrayList<Integer>();
            ArrayList<String> roomTypeArray = new ArrayList<String>();
            for (RoomInfo info : mRoomInfos) {
                array.add(info.Name);
                iconArray.add(info.LockStatus);
                roomTypeArray.add(info.RoomTypeName);
                // index marks the currently assigned room so the picker can preselect it. The
                // first id match wins, and it stays -1 when there is no room or no match.
                if (index == -1 && (mOrderDetail != null) && mOrderDetail != null && (mOrderDetail.Room != null) && info.RoomId != null && info.RoomId.equals(mOrderDetail.Room.RoomId)) {
                    index = array.size() - 1;
                }
            }

            gotoPicker(REQ_ROOM, "选择房间号", iconArray, array, roomTypeArray, index);
        }
    }

    /**
     * Rebuilds the order detail from the inputs. The fee is overwritten only when the field is
     * non-empty, and text Float.valueOf cannot parse throws NumberFormatException.
     */
    public OrderDetail getCheckinInfo() {
        if (mOrderDetail == null)
            mOrderDetail = new OrderDetail();

        if (!TextUtils.isEmpty(_moneyView.getText()))
            mOrderDetail.RoomFee = Float.valueOf(_moneyView.getText());

        // Checkout is recomputed from stay-in plus the nights picker, e.g. in on the 10th with 3
        // nights gives the 13th, so any earlier StayOutDate is replaced.
        mOrderDetail.StayOutDate = DateUtils.addDays(mOrderDetail.StayInDate, _stayDaysView.getValue());
        mOrderDetail.ActionFlag = true;

        return mOrderDetail;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Any non-null result is handled, and a missing selectedIndex falls back to 0, the
            // first room.
            int index = data.getExtras().getInt("selectedIndex", 0);
            if (requestCode == REQ_ROOM) {
                // The picked room's id and type are copied into both RoomType and Room. RoomType
                // must already exist, while Room is created here if absent.
                mOrderDetail.RoomType.RoomTypeId = mRoomInfos.get(index).RoomTypeId;
                mOrderDetail.RoomType.RoomTypeName=mRoomInfos.get(index).RoomTypeName;
                if(mOrderDetail.Room==null)
                    mOrderDetail.Room=new RoomInfo();
                mOrderDetail.Room.RoomId=mRoomInfos.get(index).RoomId;
                mOrderDetail.Room.Name = mRoomInfos.get(index).Name;
                mOrderDetail.Room.RoomTypeId=mRoomInfos.get(index).RoomTypeId;
                mOrderDetail.Room.RoomTypeName=mRoomInfos.get(index).RoomTypeName;
                vRoomNameTypeTv.setText(mRoomInfos.get(index).Name + "(" + mRoomInfos.get(index).RoomTypeName + ")");

                if (!Arguments.Order.isSourceApi(mPmsOrderInfo.OrderSource)) {
                    new CalculateOrderDetail(mActivity, mOrderDetail.RoomType.RoomTypeId, mOrderDetail.StayInDate, mOrderDetail.StayOutDate).execute();
                }
            }

            if (requestCode == REQ_DATA) {
                Calendar calendar = (Calendar) data.getSerializableExtra("SELECTED_CALENDAR");
                mOrderDetail.StayInDate = calendar.getTime();
                // A new stay-in date resets the stay to one night, so the nights picker shows 1
                // and checkout is the next day.
                mOrderDetail.StayOutDate = DateUtils.addDays(mOrderDetail.StayInDate, 1);
                _dataView.setText(DateUtils.format(mOrderDetail.StayInDate, "MM月dd日  E"));
                _stayDaysView.setValue(DateUtils.daysBetween(mOrderDetail.StayInDate, mOrderDetail.StayOutDate), 0, 100);
                _checkoutDateTv.setText(DateUtils.format(mOrderDetail.StayOutDate, "MM月dd日"));
                _checkoutWeekdayTv.setText(DateUtils.format(mOrderDetail.StayOutDate, "(E)离店"));

                if (!Arguments.Order.isSourceApi(mPmsOrderInfo.OrderSource)) {
                    new CalculateOrderDetail(mActivity, mOrderDetail.RoomType.RoomTypeId, mOrderDetail.StayInDate, mOrderDetail.StayOutDate).execute();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_view:
                openDateChoicePopWindow();
                break;
            case R.id.vRoomViewLayout:
                // Rooms are fetched again with isFirstCall false, so the picker opens on a list
                // that matches the current dates.
                new GetRoomsLoader(mActivity).execute(false);
                break;
            case R.id.delete_view:
                // The last remaining room line of an order cannot be deleted; otherwise the user
                // must confirm the deletion in a dialog.
                if(mPmsOrderInfo!=null&&mPmsOrderInfo.OrderDetails.size()==1){
                    AdvanceToast.show(mActivity, "至少保留一个房间信息");
                }else{
                    openDelDialog("确认删除房间?");
                }
                break;
        }
    }

    /**
     * Fetches the daily prices of a room type over the stay range and writes their sum into the
     * fee field.
     */
    private class CalculateOrderDetail extends BaseLoader {
        private String roomTypeId;
        private Date fromDate;
        private Date toDate;

        public CalculateOrderDetail(Activity activity, String roomTypeId, Date fromDate, Date toDate) {
            super(activity);

            this.roomTypeId = roomTypeId;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            return OrderApi.getRoomDailyPrice(mActivity, roomTypeId, fromDate, toDate);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // The response is read only when the base loader's onPostExecute returns false.
            if (!super.onPostExecute(result)) {
                GetRoomTypeDailyPriceResponse response = (GetRoomTypeDailyPriceResponse) result;

                // The fee is the plain sum of the daily prices, e.g. 300 and 320 show as 620.
                int price = 0;
                for (int i = 0; i < response.DailyPrices.length; i++) {
                    price += response.DailyPrices[i].Price;
                }

                _moneyView.setText("" + price);
            }

            return true;
        }
    }

    /**
     * Loads the rooms available for the current stay dates and order detail. It then auto-assigns
     * a room or opens the picker, depending on whether this is the first call.
     */
    public class GetRoomsLoader extends BaseLoader {

        private boolean isFirstCall = true;

        public GetRoomsLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            // The flag passed to execute is kept so onPostExecute knows which call it is
            // answering.
            isFirstCall = (Boolean) params[0];
            return OrderApi.getAvailableRooms(activity, mOrderDetail.StayInDate, mOrderDetail.StayOutDate, mOrderDetail.OrderDetailId);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            if (!super.onPostExecute(result)) {
                GetAvailableRoomsResponse response = (GetAvailableRoomsResponse) result;
                if (response.Rooms != null && !response.Rooms.isEmpty()) {
                    mRoomInfos = response.Rooms;
                    // On the first load with no room assigned, an API-source order only shows the
                    // placeholder with the order's room type. Any other order takes the first
                    // available room and its type.
                    if (isFirstCall&&(mOrderDetail.Room==null||TextUtils.isEmpty(mOrderDetail.Room.RoomId))) {
                        if(mPmsOrderInfo!=null&&Arguments.Order.isSourceApi(mPmsOrderInfo.OrderSource)){
                                vRoomNameTypeTv.setText("待分房(" + mPmsOrderInfo.RoomTypeName + ")");
                        } else {
                            mOrderDetail.Room=mRoomInfos.get(0);
                            mOrderDetail.RoomType.RoomTypeId=mRoomInfos.get(0).RoomTypeId;
                            mOrderDetail.RoomType.RoomTypeName=mRoomInfos.get(0).RoomTypeName;
                        }
                        refreshViews();
                    } else {
                        // Later calls open the picker. A first load that finds a room already
                        // assigned changes nothing.
                        if (!isFirstCall)
                            openSelectRoomActivity();
                    }
                } else if ("0".equals(response.ActiveRoomQuantity)) {
                    mOrderDetail.Room = null;
                    if (mOrderDetail.RoomType != null) {
                        mOrderDetail.RoomType.RoomTypeId = null;
                        mOrderDetail.RoomType.RoomTypeName = null;
                    }
                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setMessage(getString(R.string.room_no_available))
                            .setNegativeButton("我知道了", null)
                            .create();
                    dialog.show();
                } else {
                    AdvanceToast.show(mActivity, getString(R.string.no_available_rooms));
                }
            }

            // True is returned in every case.
            return true;
        }
    }
}
