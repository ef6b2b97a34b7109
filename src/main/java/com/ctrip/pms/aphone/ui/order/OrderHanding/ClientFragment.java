/*
 * Lists an order's guests with their name and ID card. refreshViews swaps in a new list and
 * redraws it through the adapter, and it hides this fragment and the host's client spacer when the
 * list is empty. Outside view-page mode, each row is clickable and opens OrderHandingEditActivity
 * for that guest, passing the whole list, the foundation info and the tapped index. Card type
 * names come from the host activity's mFoundationInfos, which the adapter reads for every row.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.OrderHanding.edit.OrderHandingEditActivity;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 客人信息Fragment
 */
public class ClientFragment extends OrderHandingBaseFragment {
    /**
     * Null until refreshViews receives a non-null list; until then the adapter reports zero rows.
     */
    private List<OrderDetail.OrderClientInfoClass> mOrderClientList;
    private View _rootView;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _rootView = inflater.inflate(R.layout.order_handing_customer_fragment, container, false);
        initViews(_rootView);
        return _rootView;
    }

    private void initViews(View rootViews) {
        listView = (ListView) rootViews.findViewById(R.id.listView);
        listView.setFocusable(false);
        listView.setAdapter(adapter);

        // View-page mode is read-only, with no divider and no click handling; otherwise rows get a
        // 1-pixel #dddddd divider and open the editor when tapped.
        if(!mActivity.isViewPageMode()){
            listView.setDivider(new ColorDrawable(Color.parseColor("#dddddd")));
            listView.setDividerHeight(1);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //点击选择客户信息后，客户信息界面展示选中客户的信息
                    Intent intent = new Intent(getActivity(), OrderHandingEditActivity.class);
                    intent.putExtra("extra_fn", 0);
                    intent.putExtra("extra_op", 1);
                    // The list is cast to Serializable so it can travel in the intent; edit_index
                    // tells the edit screen which entry of that list was tapped.
                    intent.putExtra("mClientInfos",(Serializable)mOrderClientList);
                    intent.putExtra("FoundationInfos", mActivity.mFoundationInfos);
                    intent.putExtra("edit_index", position);
                    // The activity is started from the host activity, so the result for request
                    // code 3 goes to the activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent, 3);
                    //百度统计埋点
                    StatService.onEvent(mActivity,getString(R.string.Event_ClickClientItem_Key), getString(R.string.Event_ClickClientItem_Value));
                }
            });
        }else {
            listView.setDivider(null);
        }
    }

    /**
     * A field initializer runs before onCreateView, so the adapter already exists when initViews
     * attaches it to the list.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mOrderClientList == null ? 0 : mOrderClientList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.order_handing_customer_fragment_list_item, null);
            TextView customerNameTv = (TextView) view.findViewById(R.id.customerName_tv);
            TextView idcardTv = (TextView) view.findViewById(R.id.idcard_tv);

            // Indexes the current list directly; the row count from getCount keeps position within
            // its bounds.
            OrderDetail.OrderClientInfoClass clientInfo = mOrderClientList.get(position);
            customerNameTv.setText(clientInfo.ClientName);

            // Looks up the display name for the guest's ID type code. A missing match becomes an
            // empty string, so the row shows two spaces before the ID number, for example "  X"
            // for ID X.
            String cardType = GetFoundationInfoResponse.getValueByKey(mActivity.mFoundationInfos.CardTypes,clientInfo.ClientIDNOType);
            if(cardType == null) cardType = "";
            idcardTv.setText(cardType + "  " + clientInfo.ClientIDNO);
            return view;
        }
    };


    /**
     * A null list is ignored and the previous rows stay. An empty list hides both this fragment
     * and the host's _clientSpaceView, and a non-empty list shows both.
     */
    public void refreshViews(List<OrderDetail.OrderClientInfoClass> mOrderClientList){
        if(mOrderClientList != null){
            this.mOrderClientList = mOrderClientList;
            adapter.notifyDataSetChanged();

            if(this.mOrderClientList.size() == 0){
                this._rootView.setVisibility(View.GONE);
                mActivity._clientSpaceView.setVisibility(View.GONE);
            }else{
                this._rootView.setVisibility(View.VISIBLE);
                mActivity._clientSpaceView.setVisibility(View.VISIBLE);
            }
        }

    }


}
