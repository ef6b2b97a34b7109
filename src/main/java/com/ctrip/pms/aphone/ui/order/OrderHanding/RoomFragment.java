/*
 * Shows the room lines of an order as a list and lets staff pick which lines an order or
 * front-desk operation applies to. The host activity pushes data in through refreshViews, which
 * stores the order and its line list and redraws the adapter. The adapter reads that same list,
 * and the activity's mode, each time it builds a row. Outside view-page mode, tapping a row opens
 * OrderHandingEditActivity for that line, and each row's checkbox writes ActionFlag on its
 * OrderDetail while mUncheckedDetails remembers cleared lines. In view-page mode rows are
 * read-only, and API-sourced orders can show a popup comparing the OTA room type price with the
 * room fee.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.BasePopupWindow;
import com.ctrip.pms.aphone.ui.order.OrderHanding.edit.OrderHandingEditActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.OperateHelper;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.AbsForegroundOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.AbsOrderOperate;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.OrderInfo;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.preference.Arguments;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.pms.common.utils.UnitConverter;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoomFragment extends OrderHandingBaseFragment {

    /**
     * Order header from the last refreshViews call; the view-mode row code reads its OrderSource,
     * so it must be set before rows are drawn in that mode.
     */
    private PmsOrderInfo mPmsOrderInfo;
    /**
     * Shared, not copied: checkbox changes write ActionFlag straight into these objects, and the
     * same list is passed to the edit screen.
     */
    private List<OrderDetail> mOrderDetails;
    /**
     * Lines the user cleared. Because every row is rebuilt from scratch, this set is what brings a
     * checkbox back unchecked. Membership relies on OrderDetail's equals and hashCode, and the set
     * is not emptied when refreshViews swaps in a new list.
     */
    private final Set<OrderDetail> mUncheckedDetails = new HashSet<OrderDetail>();
    private ListView listView;
    /**
     * Kept so refreshViews can hide the whole fragment when there are no lines, and so the popup
     * has a view to anchor to.
     */
    private View _rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself.
        _rootView = inflater.inflate(R.layout.order_handing_room_fragment, container, false);
        initViews(_rootView);
        return _rootView;
    }

    private void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setFocusable(false);
        // The adapter reads mOrderDetails lazily, so the list shows no rows until refreshViews
        // supplies data.
        listView.setAdapter(adapter);
        // Row taps open the editor only outside view-page mode; in that mode no click listener is
        // set at all.
        if (!mActivity.isViewPageMode()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(getActivity(), OrderHandingEditActivity.class);
                    intent.putExtra("extra_fn", 4);
                    intent.putExtra("extra_op", 1);
                    intent.putExtra("extra_db_pms_order_info", mActivity.mPmsOrderInfo);
                    intent.putExtra("mOrderDetails", (Serializable) mOrderDetails);
                    intent.putExtra("FoundationInfos", mActivity.mFoundationInfos);
                    // Only the tapped index is passed, together with the full list, since getItem
                    // returns null and the adapter has no item objects to hand over.
                    intent.putExtra("edit_index", position);
                    // Started from the activity rather than the fragment, so the result for
                    // request code 5 arrives in the activity's onActivityResult.
                    getActivity().startActivityForResult(intent, 5);

                    StatService.onEvent(mActivity, getString(R.string.Event_ClickRoomItem_Key),
                            getString(R.string.Event_ClickRoomItem_Value));
                }

            });
        }
    }

    /**
     * Must run after onCreateView because it touches _rootView. A null list is ignored entirely,
     * so neither the adapter nor the visibility changes. An empty list hides the fragment's root,
     * and any other size shows it again.
     */
    public void refreshViews(PmsOrderInfo pmsOrderInfo, List<OrderDetail> orderDetails) {
        this.mPmsOrderInfo = pmsOrderInfo;
        this.mOrderDetails = orderDetails;
        if (mOrderDetails != null) {
            adapter.notifyDataSetChanged();
            if (mOrderDetails.size() == 0) {
                _rootView.setVisibility(View.GONE);
            } else {
                _rootView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void getRoomInfos(){

    }

    /**
     * Row positions index straight into mOrderDetails; getItem and getItemId are placeholders, so
     * all callers work by position.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list gives zero rows, so getView is only called once the list exists and can
            // index it without a null check.
            return mOrderDetails == null ? 0 : mOrderDetails.size();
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

            // A new row is inflated on every call and convertView is ignored. Each row therefore
            // starts from the layout defaults, and all of its state must be set below.
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.order_handing_room_fragment_list_item, null);

            CheckBox _checkBox = (CheckBox) view.findViewById(R.id.check_box);
            final ImageView _roomSwitchTipIv = (ImageView) view.findViewById(R.id._roomSwitchTipIv);
            final View _roomSwitchTipTv = view.findViewById(R.id._roomSwitchTipTv);
            TextView _checkinDateTv = (TextView) view.findViewById(R.id.checkin_date_tv);
            TextView _checkoutTv = (TextView) view.findViewById(R.id.checkout_tv);
            TextView _checkoutDateTv = (TextView) view.findViewById(R.id.checkout_date_tv);
            TextView _daysTv = (TextView) view.findViewById(R.id.days_tv);
            TextView _checkinTypeTv = (TextView) view.findViewById(R.id.checkin_type_tv);
            ImageView vLockIconIv = (ImageView) view.findViewById(R.id.vLockIconIv);
            TextView _roomNumberTv = (TextView) view.findViewById(R.id.room_number_tv);
            TextView _roomTypeTv = (TextView) view.findViewById(R.id.room_type_tv);
            TextView _roomMoneyTv = (TextView) view.findViewById(R.id.room_money_tv);
            ImageView _arrow = (ImageView) view.findViewById(R.id.arrow);
            View split_line = view.findViewById(R.id.split_line);

            if (!mActivity.isViewPageMode()) {

                // Registered before the setChecked calls further down. When restoring the state
                // changes the box, this listener also runs, keeping ActionFlag in line with what
                // the box shows.
                _checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking sets ActionFlag and drops the line from the cleared set, and
                        // unchecking does the reverse, so both stay in step for the next rebuild.
                        if (isChecked) {
                            mOrderDetails.get(position).ActionFlag = true;
                            mUncheckedDetails.remove(mOrderDetails.get(position));
                        } else {
                            mOrderDetails.get(position).ActionFlag = false;
                            mUncheckedDetails.add(mOrderDetails.get(position));
                        }
                    }

                });
                
                _checkBox.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        StatService.onEvent(mActivity, getString(R.string.Event_ClickRoomItemCheckbox_Key),
                        		getString(R.string.Event_ClickRoomItemCheckbox_Value));
                    }
                });                
                

                // With a single line there is nothing to choose, so the box is hidden but still
                // takes up its space.
                if (mOrderDetails.size() > 1) {
                    _checkBox.setVisibility(View.VISIBLE);
                } else {
                    _checkBox.setVisibility(View.INVISIBLE);
                }

                _arrow.setVisibility(View.VISIBLE);
                _checkoutDateTv.setVisibility(View.GONE);

                // A line is selectable only if the current operation appears, by name, among the
                // operations allowed for it. For example, with an order operation active,
                // OperateHelper lists this line's operations, and a name match enables the box.
                boolean isContains = false;
                if (mActivity.mOrderOperate != null) { // 表示是操作订单
                    List<AbsOrderOperate> operates = OperateHelper
                            .getOrderOperates(mOrderDetails.get(position));
                    for (int i = 0; i < operates.size(); i++) {
                        if (operates.get(i).name.equals(mActivity.mOrderOperate.name)) {
                            isContains = true;
                        }
                    }
                } else { // 表示是操作前台
                    // In the front-desk branch the allowed list depends on the activity's room
                    // status, not on this line, so every row gets the same answer.
                    // mForegroundOperate must be set whenever mOrderOperate is null.
                    List<?  extends AbsForegroundOperate> operates = OperateHelper.getForegroundOperates(mActivity.mRoomStatus);
                    for (int i = 0; i < operates.size(); i++) {
                        if (operates.get(i).name.equals(mActivity.mForegroundOperate.name)) {
                            isContains = true;
                        }
                    }
                }

                if (isContains) {
                    _checkBox.setEnabled(true);
                    // Checked by default; only lines the user cleared come back unchecked.
                    _checkBox.setChecked(!mUncheckedDetails.contains(mOrderDetails.get(position)));
                } else {
                    // Lines the operation cannot act on are disabled, unchecked and hidden, even
                    // when there are several lines.
                    _checkBox.setEnabled(false);
                    _checkBox.setChecked(false);
                    _checkBox.setVisibility(View.INVISIBLE);
                }

                _roomSwitchTipIv.setVisibility(View.GONE);
                _roomSwitchTipTv.setVisibility(View.GONE);

            } else {
                _checkBox.setVisibility(View.INVISIBLE);
                _arrow.setVisibility(View.GONE);
                _checkoutTv.setVisibility(View.VISIBLE);
                _checkoutDateTv.setVisibility(View.VISIBLE);

                // 查看页面
                if(Arguments.Order.isSourceApi(mPmsOrderInfo.OrderSource)){
                    final OrderDetail detail = mOrderDetails.get(position);
                    if(detail.Room!=null&&!TextUtils.isEmpty(detail.Room.RoomId)&&detail.RoomType!=null){
                        if(!detail.OTARoomTypeBindStatus){
                            _roomSwitchTipIv.setVisibility(View.VISIBLE);//第三方换房提示
                            _roomSwitchTipTv.setVisibility(View.VISIBLE);
                            _roomSwitchTipIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final View layout = LayoutInflater.from(mActivity).inflate(R.layout.order_handing_room_switch_tip_layout, null);
                                    TextView _otaRoomTypeTv = (TextView) layout.findViewById(R.id._otaRoomTypeTv);
                                    TextView _otaRoomPriceTv = (TextView) layout.findViewById(R.id._otaRoomPriceTv);
                                    TextView _normalRoomTypeTv = (TextView) layout.findViewById(R.id._normalRoomTypeTv);
                                    TextView _normalRoomPriceTv = (TextView) layout.findViewById(R.id._normalRoomPriceTv);

                                    _otaRoomTypeTv.setText(detail.OTARoomTypeName);
                                    // The OTA price is the nightly rate times the nights. For
                                    // example, a rate of 300 with a stay from the 1st to the 3rd
                                    // gives 2 nights and shows ￥600, next to RoomFee as stored.
                                    int days = DateUtils.daysBetween(detail.StayInDate, detail.StayOutDate);
                                    _otaRoomPriceTv.setText("￥"+detail.OTARoomTypeRate * days);
                                    _normalRoomTypeTv.setText(detail.RoomType.RoomTypeName);
                                    _normalRoomPriceTv.setText("￥"+detail.RoomFee);

                                    // The popup is 250 by 200 dp, converted to pixels, centred on
                                    // the fragment's root with its title bar hidden.
                                    new BasePopupWindow(mActivity,
                                            UnitConverter.dip2px(mActivity, 250),
                                            UnitConverter.dip2px(mActivity, 200)) {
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
                                            linearLayout.addView(layout);
                                        }

                                        @Override
                                        public boolean configAutoLight() {
                                            return false;
                                        }
                                    }.showAtLocation(_rootView, Gravity.CENTER,0,0);
                                }
                            });
                        }else{
                            _roomSwitchTipIv.setVisibility(View.GONE);
                            _roomSwitchTipTv.setVisibility(View.GONE);
                        }
                    }
                }

            }



            if (mOrderDetails != null) {

                OrderDetail orderDetail = mOrderDetails.get(position);
                // The lock icon follows the assigned room's hasLock, so rows without a room never
                // show it.
                if(orderDetail.Room!=null&&orderDetail.Room.hasLock()){
                    vLockIconIv.setVisibility(View.VISIBLE);
                }else{
                    vLockIconIv.setVisibility(View.GONE);
                }

                _checkinDateTv.setText(DateUtils.format(orderDetail.StayInDate, "MM月dd日"));
                _checkoutDateTv.setText(DateUtils.format(orderDetail.StayOutDate, "MM月dd日"));
                // A missing room and a room with an empty name both show the unassigned label. The
                // room type follows in brackets when it has a name, such as (Twin), and is blank
                // otherwise.
                if (orderDetail.Room != null) {
                    if (TextUtils.isEmpty(orderDetail.Room.Name)) {
                        _roomNumberTv.setText("待分房");
                        if (orderDetail.RoomType == null || TextUtils.isEmpty(orderDetail.RoomType.RoomTypeName)) {
                            _roomTypeTv.setText("");
                        }else {
                            _roomTypeTv.setText("(" + orderDetail.RoomType.RoomTypeName + ")");
                        }
                    } else {
                        _roomNumberTv.setText(orderDetail.Room.Name);
                        if (orderDetail.RoomType == null || TextUtils.isEmpty(orderDetail.RoomType.RoomTypeName)) {
                            _roomTypeTv.setText("");
                        } else {
                            _roomTypeTv.setText("(" + orderDetail.RoomType.RoomTypeName + ")");
                        }
                    }
                } else {
                    _roomNumberTv.setText("待分房");
                    if (orderDetail.RoomType == null || TextUtils.isEmpty(orderDetail.RoomType.RoomTypeName)) {
                        _roomTypeTv.setText("");
                    } else {
                        _roomTypeTv.setText("(" + orderDetail.RoomType.RoomTypeName + ")");
                    }
                }
                // Whole fees drop the decimals, so 200.0 shows as ￥200, while 199.5 goes through
                // NumberUtils with two fraction digits.
                if (orderDetail.RoomFee == (int) orderDetail.RoomFee) {
                    _roomMoneyTv.setText("￥" + (int)orderDetail.RoomFee);
                } else {
                    _roomMoneyTv.setText("￥" + NumberUtils.setFractionDigits(orderDetail.RoomFee, 2));
                }

                String status = mActivity.getString(OrderInfo.getOrderStatusTextResource(orderDetail.OrderDetailStatus));
                _checkinTypeTv.setBackgroundColor(OrderInfo.getOrderStatusColor(orderDetail.OrderDetailStatus));
                _checkinTypeTv.setText(status);

                // The status tag is hidden when the resolved text is exactly the 未定义 label.
                if ("未定义".equals(status)){
                    _checkinTypeTv.setVisibility(View.GONE);
                }

                if (!mActivity.isViewPageMode()) {
                    // This view shows the check-in day relative to today, falling back to the
                    // weekday name from pattern E.
                    if(DateUtils.isYesterday(orderDetail.StayInDate)) {
                        _checkoutTv.setText("昨天");
                    } else if(DateUtils.isToday(orderDetail.StayInDate)) {
                        _checkoutTv.setText("今天");
                    } else if(DateUtils.isTomorrow(orderDetail.StayInDate)) {
                        _checkoutTv.setText("明天");
                    } else {
                        _checkoutTv.setText(DateUtils.format(orderDetail.StayInDate, "E"));
                    }

                    // Zero nights means the guest checks in and out on the same date, shown as an
                    // hourly room. From the 1st to the 3rd gives 住2晚.
                    int days = DateUtils.daysBetween(orderDetail.StayInDate, orderDetail.StayOutDate);
                    if (days == 0 ) {
                        _daysTv.setText("钟点房");
                    } else {
                        _daysTv.setText("住"+days + "晚");
                    }

                    split_line.setVisibility(View.VISIBLE);
                    // The divider is dropped only under the last row, so the list has no trailing
                    // line.
                    if (position == mOrderDetails.size()-1) {
                        split_line.setVisibility(View.GONE);
                    }

                } else {
                    // View mode shows only the night count, such as 2晚 or 0晚, and never a divider.
                    _daysTv.setText(DateUtils.daysBetween(orderDetail.StayInDate, orderDetail.StayOutDate) + "晚");
                    split_line.setVisibility(View.GONE);
                }
            }

            return view;
        }
    };
}
