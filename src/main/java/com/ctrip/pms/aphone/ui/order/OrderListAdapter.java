/*
 * Binds OrderInfo entries from a list owned by the caller to order_list_item rows, caching each
 * row's child views in a ViewHolder stored in the row's tag so recycled rows skip the lookups.
 * Each bind sets status text and colour, a highlight background, one tag badge, customer, order
 * number, price, channel, stay dates, phone, first room type with a multi-room flag, and a
 * new-order flag.
 */
package com.ctrip.pms.aphone.ui.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.model.OrderInfo;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.MatcherUtil;
import com.ctrip.pms.common.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Date;

public class OrderListAdapter extends BaseAdapter {

    /**
     * Holds a row's child views so a recycled row is rebound without calling findViewById again.
     */
    class ViewHolder {
    	RelativeLayout vRootView;
        TextView statusTextView;// 订单状态
        TextView tagTextView;// 其他标签
        TextView clientNameTextView;// 订单客人
        TextView orderIDTextView;// 订单号
        TextView priceTextView;// 价钱
        TextView channelTextView;// 渠道名称
        TextView timeTextView;// 入住时间
        TextView roomTypeTextView;// 房型
        TextView phoneTextView;// 电话
        View multiFlagView;//多房间标示
        View newFlagView;
    }

    /**
     * The caller's list itself, not a copy; changes made by its owner show after
     * notifyDataSetChanged.
     */
    private ArrayList<OrderInfo> list;
    private Context context;

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0; the activity reads tapped rows through getItemAtPosition instead.
        return 0;
    }
    
    public OrderListAdapter(Context context, ArrayList<OrderInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
            holder = new ViewHolder();
            holder.vRootView = (RelativeLayout) convertView.findViewById(R.id.vRootView);
            holder.statusTextView = (TextView) convertView.findViewById(R.id.order_status);
            holder.tagTextView = (TextView) convertView.findViewById(R.id.order_tag);
            holder.clientNameTextView = (TextView) convertView.findViewById(R.id.order_name);
            holder.orderIDTextView = (TextView) convertView.findViewById(R.id.order_id);
            holder.priceTextView = (TextView) convertView.findViewById(R.id.order_price);
            holder.channelTextView = (TextView) convertView.findViewById(R.id.order_channel);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.order_time);
            holder.roomTypeTextView = (TextView) convertView.findViewById(R.id.order_room_type);
            holder.phoneTextView = (TextView) convertView.findViewById(R.id.order_phone);
            holder.multiFlagView = convertView.findViewById(R.id.order_flag_multi);
            holder.newFlagView = convertView.findViewById(R.id.order_flag_new);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderInfo item = (OrderInfo) getItem(position);
        String status = context.getString(item.getOrderStatusTextResource());
        // A confirmed (RCV) order gets a second status line saying no room is assigned yet.
        if ("RCV".equals(item.OrderStatus)) {//如果是已确定状态的订单，则额外显示 "待分配房号"
            status = status + "\n" +context.getString(R.string.room_not_alloc);
        }
        holder.statusTextView.setText(status);
        holder.statusTextView.setBackgroundColor(item.getOrderStatusColor());
        // Highlighted when NEW or RCV, when INI and DateUtils.geCompare(now, check-in) holds, or
        // when CKN or PCI and DateUtils.ltCompare(check-out, now) holds; both branches set a
        // colour, so a recycled row never keeps the old one.
        if ("NEW".equals(item.OrderStatus) || "RCV".equals(item.OrderStatus) ||
                ("INI".equals(item.OrderStatus) && DateUtils.geCompare(new Date(), item.CheckInDate)) ||
                ("CKN".equals(item.OrderStatus) || "PCI".equals(item.OrderStatus)) 
                && DateUtils.ltCompare(item.CheckOutDate, new Date())) {
          	
        	holder.vRootView.setBackgroundColor(Color.parseColor("#fffaef"));
        } else {
        	holder.vRootView.setBackgroundColor(context.getResources().getColor(R.color.public_white));
        }
        // The first tag's key sets the text, then any "预" or "闪" key in the list overrides it, the
        // later of the two winning.
        if (item.OrderTags != null && item.OrderTags.size() >= 1 && item.OrderTags.get(0) != null) {
            holder.tagTextView.setVisibility(View.VISIBLE);
            holder.tagTextView.setText(item.getOrderTagsTextResource(item.OrderTags.get(0).Key));
            for (int i = 0; i < item.OrderTags.size(); i++) {
                if ("预".equals(item.OrderTags.get(i).Key)) {
                    holder.tagTextView.setText("预付");
                }
                if ("闪".equals(item.OrderTags.get(i).Key)) {
                    holder.tagTextView.setText("闪住");
                }
            }
            String type = holder.tagTextView.getText().toString();
            if ("担保".equals(type)) {
                ((GradientDrawable) holder.tagTextView.getBackground()).setStroke(2, context.getResources().getColor(R.color.order_tag_assure_border));
                holder.tagTextView.setTextColor(context.getResources().getColor(R.color.order_tag_assure_text));
            } else if ("预付".equals(type)) {
                ((GradientDrawable) holder.tagTextView.getBackground()).setStroke(2, context.getResources().getColor(R.color.order_tag_prepay_border));
                holder.tagTextView.setTextColor(context.getResources().getColor(R.color.order_tag_prepay_text));
            } else if ("闪住".equals(type)) {
                ((GradientDrawable) holder.tagTextView.getBackground()).setStroke(2, context.getResources().getColor(R.color.order_tag_flashstayin_border));
                holder.tagTextView.setTextColor(context.getResources().getColor(R.color.order_tag_flashstayin_text));
            }
        } else {
            holder.tagTextView.setVisibility(View.GONE);
        }
        holder.clientNameTextView.setText(item.CustomerName);
        // API orders with an external number show that number; all others show the internal
        // OrderNumber.
        if ("API".equalsIgnoreCase(item.OrderSource) && ! TextUtils.isEmpty(item.ExtraOrderNumber)) {
            holder.orderIDTextView.setText(item.ExtraOrderNumber);
        } else {
            holder.orderIDTextView.setText(item.OrderNumber);
        }
        holder.priceTextView.setText("￥" + NumberUtils.setFractionDigits(item.Price, 0, 2));
        holder.channelTextView.setText(item.ChannelName);
        String checkInDate = DateUtils.format(item.CheckInDate, "yyyy-MM-dd");
        String checkOutDate = DateUtils.format(item.CheckOutDate, "yyyy-MM-dd");
        holder.timeTextView.setText(checkInDate + "至" + checkOutDate);
        
        // Reset to 15sp on each bind because non-phone contact text shrinks to 12sp and rows are
        // reused.
        holder.phoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        if (TextUtils.isEmpty(item.ContactPhone)) {
        	holder.phoneTextView.setText(R.string.order_phone_na);
        }else if(!MatcherUtil.isPhone(item.ContactPhone)){
        	holder.phoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        	holder.phoneTextView.setText(item.ContactPhone);
        } else {
        	holder.phoneTextView.setText(item.ContactPhone);
        }
        // Only the first room type is shown; OrderDetailQty above 1 reveals the multi-room flag.
        if (item.RoomTypeNames != null  && item.RoomTypeNames.size() > 0) {
            holder.roomTypeTextView.setText(item.RoomTypeNames.get(0));
            if (item.OrderDetailQty > 1) {
            	holder.multiFlagView.setVisibility(View.VISIBLE);
            } else {
            	holder.multiFlagView.setVisibility(View.GONE);
            }
        } else {
            holder.roomTypeTextView.setText("");
        	holder.multiFlagView.setVisibility(View.GONE);
        }
        
        // The new flag needs an API source, NEW status and DateUtils.compareDate(check-in, now) of
        // zero or more; these string checks are case-sensitive.
        if (("API".equals(item.OrderSource) && "NEW".equals(item.OrderStatus)) && DateUtils.compareDate(item.CheckInDate, new Date()) >= 0) {
            holder.newFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.newFlagView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
