/*
 * Shows the hotel's room door locks grouped by room type, with battery, lock and communication
 * status for each room. When the view is created, a two-step background load starts: foundation
 * info is fetched first, and only if that succeeds is the room lock list fetched, because row
 * rendering needs the foundation info to classify status codes. The lock list keeps only entries
 * with a positive LockStatus. It feeds a sticky-header adapter whose sections are runs of
 * consecutive equal RoomTypeID, and a purchase button is added as the list footer; when no entries
 * remain, a no-lock panel with a contact phone is shown instead. Tapping a row opens a detail
 * screen for that room.
 */
package com.ctrip.pms.aphone.ui.smarthotel.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.trade.commodity.CommodityListActivity;
import com.ctrip.pms.common.api.LockApi;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.api.response.GetHotelRoomLockStateResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.PmsBaseInfo;
import com.ctrip.pms.common.utils.UnitConverter;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 锁管理
 *
 */
public class LockMainFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private View mRootView;
    private LinearLayout vNoLockLayout;
    private TextView vLockBuyTipTv;
    private LinearLayout vStateIconLayout;
    private StickyListHeadersListView vListView;
    private Button vBuy1Btn;
    private RoomLockAdapter mAdapter;
    /**
     * Read by the adapter, the item click handler and the loaders, and set by refreshViews or
     * GetRoomLockListLoader; list positions map straight to indices here.
     */
    private List<GetHotelRoomLockStateResponse.RoomLockState> roomLockStateList;
    /**
     * Section counter that getView increases when it binds the last row of a section, so the
     * split-line decision depends on the order in which rows are bound.
     */
    private int mCurGroup = 0;
    /**
     * Set by GetFoundationLoader before the room list is requested; getView calls hasLockAttribute
     * on it, and row clicks pass it to the detail screen.
     */
    private GetFoundationInfoResponse mFoundationInfos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.lock_main_fragment, null);
        vNoLockLayout = (LinearLayout) mRootView.findViewById(R.id.vNoLockLayout);
        vLockBuyTipTv = (TextView) mRootView.findViewById(R.id.vLockBuyTipTv);
        vStateIconLayout = (LinearLayout) mRootView.findViewById(R.id.vStateIconLayout);
        vListView = (StickyListHeadersListView) mRootView.findViewById(R.id.vListView);
        vBuy1Btn = (Button) mRootView.findViewById(R.id.vBuy1Btn);
        vListView.setDrawingListUnderStickyHeader(true);
        vListView.setAreHeadersSticky(true);
        vListView.setOnItemClickListener(this);
        vBuy1Btn.setOnClickListener(this);
        // Starts the load chain; the room list loader is started only from this loader's success
        // path.
        new GetFoundationLoader(getActivity()).execute();
        return mRootView;
    }

    /**
     * Installs a new adapter and adds the purchase footer only for a non-empty list; a null or
     * empty list leaves the current adapter in place.
     */
    public void refreshViews(List<GetHotelRoomLockStateResponse.RoomLockState> roomLockStateList) {
        this.roomLockStateList = roomLockStateList;
        if (this.roomLockStateList != null && this.roomLockStateList.size() > 0) {
            vListView.setAdapter(new RoomLockAdapter(getActivity()));
            vListView.addFooterView(getBuyButton());
        }
    }

    /**
     * Builds the footer: a light grey container 80dp tall with 10/20/10/10 dp padding, holding a
     * button that fills it and opens the same commodity list as vBuy1Btn.
     */
    private View getBuyButton() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(getActivity(), 80));
        linearLayout.setPadding(UnitConverter.dip2px(getActivity(),10), UnitConverter.dip2px(getActivity(),20), UnitConverter.dip2px(getActivity(),10), UnitConverter.dip2px(getActivity(),10));
        linearLayout.setLayoutParams(params);
        Button button = new Button(getActivity());
        button.setBackgroundResource(R.drawable.pms_login_button);
        button.setTextColor(Color.parseColor("#FFFFFF"));
        button.setText("购买智能门锁");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CommodityListActivity.class));
            }
        });
        AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        button.setLayoutParams(params1);
        linearLayout.addView(button);
        return linearLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits at a position equal to the list size, so clicks at or beyond that index
        // are ignored.
        if (position >= roomLockStateList.size()) {
            return;
        }
        Intent intent = new Intent(getActivity(), LockPwdDetailActivity.class);
        // Passes the room id, raw status message, foundation info and room number (as the title)
        // to LockPwdDetailActivity.
        intent.putExtra("Intent_RoomId", roomLockStateList.get(position).RoomID);
        intent.putExtra("Intent_Lock_Msg", roomLockStateList.get(position).LockStatusMsg);
        intent.putExtra("Intent_foundation", mFoundationInfos);
        intent.putExtra("Intent_Title", roomLockStateList.get(position).RoomNumber);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //购买智能门锁
            case R.id.vBuy1Btn:
                startActivity(new Intent(getActivity(), CommodityListActivity.class));
                break;
        }
    }

    /**
     * Rows are the entries of roomLockStateList, and sections are computed once at construction;
     * the list must be non-empty because getSectionIndices reads index 0.
     */
    private class RoomLockAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

        private LayoutInflater inflater;
        private int[] sectionIndices;
        private String[] sectionHeaders;

        public RoomLockAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // sectionHeaders is built from sectionIndices, so this assignment must come first.
            sectionIndices = getSectionIndices();
            sectionHeaders = getSectionHeaders();
        }

        /**
         * Records the start index of each run of equal RoomTypeID; for example, ids [A,A,B,B,A]
         * give [0,2,4], so the two separate runs of A become two sections.
         */
        private int[] getSectionIndices() {
            List<Integer> sectionIndices = new ArrayList<Integer>();
            String lastRoomTypeId = roomLockStateList.get(0).RoomTypeID;
            sectionIndices.add(0);
            for (int i = 1; i < roomLockStateList.size(); i++) {
                String roomTypeId = roomLockStateList.get(i).RoomTypeID;
                if (!roomTypeId.equals(lastRoomTypeId)) {
                    lastRoomTypeId = roomTypeId;
                    sectionIndices.add(i);
                }
            }
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
            return sections;
        }

        /**
         * Each header label is the RoomTypeName of the first row of its section; with starts
         * [0,2,4], rows 0, 2 and 4 supply the labels.
         */
        private String[] getSectionHeaders() {
            String[] sectionHeaders = new String[sectionIndices.length];
            for (int i = 0; i < sectionIndices.length; i++) {
                sectionHeaders[i] = roomLockStateList.get(sectionIndices[i]).RoomTypeName;
            }
            return sectionHeaders;
        }

        @Override
        public int getCount() {
            return roomLockStateList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item object; callers read roomLockStateList by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.lock_main_roomlist_item, null);
                holder.vRoomNameTv = (TextView) convertView.findViewById(R.id.vRoomNameTv);
                holder.vBatteryStatusIv = (ImageView) convertView.findViewById(R.id.vBatteryStatusIv);
                holder.vBatteryStatusTv = (TextView) convertView.findViewById(R.id.vBatteryStatusTv);
                holder.vLockStatusIv = (ImageView) convertView.findViewById(R.id.vLockStatusIv);
                holder.vLockStatusTv = (TextView) convertView.findViewById(R.id.vLockStatusTv);
                holder.vLockCommunicationStatusIv = (ImageView) convertView.findViewById(R.id.vLockCommunicationStatusIv);
                holder.vLockCommunicationStatusTv = (TextView) convertView.findViewById(R.id.vLockCommunicationStatusTv);
                holder.vSplieLine = convertView.findViewById(R.id.vSplieLine);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row is first reset to the normal icons and texts, because recycled views would
            // otherwise keep the error state of a previous room.
            holder.vRoomNameTv.setText(roomLockStateList.get(position).RoomNumber);
            String statusMsg = roomLockStateList.get(position).LockStatusMsg;
            holder.vBatteryStatusIv.setImageResource(R.drawable.lock_battery_status_normal);
            holder.vBatteryStatusTv.setText("充足");
            holder.vLockStatusIv.setImageResource(R.drawable.lock_status_normal);
            holder.vLockStatusTv.setText("正常");
            holder.vLockCommunicationStatusIv.setImageResource(R.drawable.lock_communication_normal);
            holder.vLockCommunicationStatusTv.setText("正常");
            if (statusMsg != null && !"".equals(statusMsg)) {
                // LockStatusMsg is a comma-separated list of codes, each looked up with
                // hasLockAttribute. A result of 0 marks the battery as low and 1 marks a lock
                // error; any other result marks a communication error. For example, two codes that
                // return 0 and 5 give battery 不足 and communication 异常, and the lock stays 正常.
                String msg[] = statusMsg.split(",");
                for (int i = 0; i < msg.length; i++) {
                    int index = mFoundationInfos.hasLockAttribute(msg[i]);
                    if (index == 0) {
                        holder.vBatteryStatusIv.setImageResource(R.drawable.lock_battery_status_error);
                        holder.vBatteryStatusTv.setText("不足");
                    } else if (index == 1) {
                        holder.vLockStatusIv.setImageResource(R.drawable.lock_status_error);
                        holder.vLockStatusTv.setText("异常");
                    } else {
                        holder.vLockCommunicationStatusIv.setImageResource(R.drawable.lock_communication_error);
                        holder.vLockCommunicationStatusTv.setText("异常");
                    }
                }
            }
            // Shows the split line under the last row of a section, when the next position belongs
            // to a later section than mCurGroup. With starts [0,2,4] and mCurGroup 0, position 1
            // gives getSectionForPosition(2) = 1 > 0, so the line shows and mCurGroup becomes 1.
            if (getSectionForPosition(position + 1) > mCurGroup) {
                holder.vSplieLine.setVisibility(View.VISIBLE);
                mCurGroup = mCurGroup + 1;
            } else if (position == roomLockStateList.size() - 1) {
                holder.vSplieLine.setVisibility(View.VISIBLE);
            } else {
                holder.vSplieLine.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                // Passing the parent with attach false keeps the header's layout params without
                // adding it to the parent.
                convertView = inflater.inflate(R.layout.lock_main_roomlist_groupheader, parent, false);
                holder.vRoomTypeTv = (TextView) convertView.findViewById(R.id.vRoomTypeTv);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // Called with an item position; the header shows that row's RoomTypeName.
            holder.vRoomTypeTv.setText(roomLockStateList.get(position).RoomTypeName);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // RoomTypeID must be a numeric string; rows with equal ids share one sticky header.
            return Long.parseLong(roomLockStateList.get(position).RoomTypeID);
        }

        @Override
        public Object[] getSections() {
            return sectionHeaders;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Out-of-range section indexes are clamped to the nearest valid one; with starts
            // [0,2,4], index 5 becomes 2 and returns position 4, and -1 returns 0.
            if (sectionIndex >= sectionIndices.length) {
                sectionIndex = sectionIndices.length - 1;
            } else if (sectionIndex < 0) {
                sectionIndex = 0;
            }
            return sectionIndices[sectionIndex];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Finds the first section start greater than the position and returns the section
            // before it; positions at or past the last start fall through to the last section.
            // With starts [0,2,4], position 3 returns 1 and position 9 returns 2.
            for (int i = 0; i < sectionIndices.length; i++) {
                if (position < sectionIndices[i]) {
                    return i - 1;
                }
            }
            return sectionIndices.length - 1;
        }

        class ViewHolder {
            TextView vRoomNameTv;
            ImageView vBatteryStatusIv;
            TextView vBatteryStatusTv;
            ImageView vLockStatusIv;
            TextView vLockStatusTv;
            ImageView vLockCommunicationStatusIv;
            TextView vLockCommunicationStatusTv;
            View vSplieLine;
        }

        class HeaderViewHolder {
            TextView vRoomTypeTv;
        }
    }

    /**
     * First step of the load chain; it proceeds only when the base class onPostExecute returns
     * false for the response.
     */
    private class GetFoundationLoader extends BaseLoader {

        public GetFoundationLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return OrderApi.getFoundationInfoMaps(activity);
        }

        @Override
        protected boolean onPostExecute(BaseResponse response) {
            if(!super.onPostExecute(response)){
                // Stored before the room list is requested, so getView can classify status codes
                // once rows render.
                mFoundationInfos = (GetFoundationInfoResponse) response;
                new GetRoomLockListLoader(getActivity()).execute();
            }
            return true;
        }
    }

    private class GetRoomLockListLoader extends BaseLoader {

        public GetRoomLockListLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return LockApi.getHotelRoomLockState(getActivity());
        }

        @Override
        protected boolean onPostExecute(BaseResponse response) {

            // Same success check as the foundation loader; other outcomes are handled by
            // BaseLoader alone.
            if (!super.onPostExecute(response)) {
                roomLockStateList = ((GetHotelRoomLockStateResponse) response).RoomLockStateList;
                if (roomLockStateList != null) {
                    // Removes entries with LockStatus at or below zero in place, and steps i back
                    // after each removal so the element shifted into slot i is checked too.
                    // Statuses [1,0,0,2] become [1,2].
                    for (int i = 0; i < roomLockStateList.size(); i++) {
                        GetHotelRoomLockStateResponse.RoomLockState roomLockState = roomLockStateList.get(i);
                        if (roomLockState.LockStatus <= 0) {
                            roomLockStateList.remove(roomLockState);
                            i--;
                        }
                    }
                }
                if (roomLockStateList != null && roomLockStateList.size() > 0) {
                    // Same adapter and footer setup as refreshViews, plus switching the visible
                    // panels below.
                    vListView.setAdapter(new RoomLockAdapter(getActivity()));
                    vListView.addFooterView(getBuyButton());
                    // With locks present, the status icon legend is shown and the empty-state
                    // panel is hidden.
                    vStateIconLayout.setVisibility(View.VISIBLE);
                    vNoLockLayout.setVisibility(View.GONE);
                } else {
                    vStateIconLayout.setVisibility(View.GONE);
                    vNoLockLayout.setVisibility(View.VISIBLE);
                    // Appends the hotel's customer service phone to the existing tip text when
                    // every link of that chain is non-null; otherwise it appends the lock_buy_tel
                    // string resource.
                    if(PmsBaseInfo.hotelBaseInfo != null && PmsBaseInfo.hotelBaseInfo.CustomerServiceInfo != null && PmsBaseInfo.hotelBaseInfo.CustomerServiceInfo.Phone != null){
                        vLockBuyTipTv.setText(vLockBuyTipTv.getText().toString() + PmsBaseInfo.hotelBaseInfo.CustomerServiceInfo.Phone);
                    }else{
                        vLockBuyTipTv.setText(vLockBuyTipTv.getText().toString() + getString(R.string.lock_buy_tel));
                    }
                }
            }
            return true;
        }
    }
}
