/*
 * Shows the available rate plans in a pull-to-refresh list and opens the price calendar for the
 * plan that is tapped. onCreate builds the list, wires the refresh and click listeners, and starts
 * GetRateplanLoader once. A pull from the top starts the loader again unless it is already
 * running. The loader fetches the plans in the background, ends the refresh animation, and on
 * success points planInfos at the new list and notifies the adapter, which reads planInfos each
 * time it builds a row.
 */
package com.ctrip.pms.aphone.ui.settings.price;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshBase.Mode;
import com.android.common.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.model.RatePlanInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetAvailableRatePlansResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.views.MyToast;

import java.util.ArrayList;

public class RoomTypeSelectingActivity extends BaseActivity {

    private GetRateplanLoader loader;
    private PullToRefreshListView typeList;
    private ArrayList<RatePlanInfo> planInfos;
    /**
     * Reads the planInfos field directly, so the list shows no rows (count 0) until the loader
     * first assigns it. Each row's text is the room type name, a space, then the plan name.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView pickerItem;
            // A row is inflated only when there is no recycled view. Its TextView is stored as the
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(RoomTypeSelectingActivity.this)
                        .inflate(R.layout.picker_list_item, null);
                pickerItem = (TextView) convertView.findViewById(R.id.picker_2_text);
                convertView.setTag(pickerItem);
            } else {
                pickerItem = (TextView) convertView.getTag();
            }
            RatePlanInfo info = planInfos.get(position);
            pickerItem.setText(info.RoomType.RoomTypeName + " " + info.Name);
            pickerItem.setBackgroundColor(Color.WHITE);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position. The click handler works from the position instead.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return planInfos == null ? null : planInfos.get(position);

        }

        @Override
        public int getCount() {
            return planInfos == null ? 0 : planInfos.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new GetRateplanLoader(this);
        setContentView(R.layout.setting_room_type_select_activity);
        typeList = (PullToRefreshListView) findViewById(R.id.setting_room_type_select_list);
        typeList.setMode(Mode.PULL_FROM_START);
        typeList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a load is still running, a pull only closes the header, so a second
                // request is never started on top of the first.
                if(loader.isRunning()){
                    refreshView.onRefreshComplete();
                }else{
                    loader.execute();
                }
            }
            // Left empty because the mode set above allows pulling only from the start.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        typeList.setAdapter(listAdapter);
        typeList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies position 0
                RatePlanInfo info =planInfos.get(position-1);
                // The plan's ID and the same label shown in its row are sent under the keys "id"
                // and "name".
                Intent intent = new Intent(RoomTypeSelectingActivity.this, RoomPriceCalendarActivity.class);
                intent.putExtra("id", info.RatePlanID);
                intent.putExtra("name", info.RoomType.RoomTypeName + " " + info.Name);
                startActivity(intent);
            }
        });
        // The first load runs straight away. The header is not shown for it, but onPostExecute
        // still calls onRefreshComplete.
        loader.execute();
    }
    
    
    private class GetRateplanLoader extends BaseLoader{
        public GetRateplanLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
           // The response is returned as it is, and onPostExecute casts it back to
           // GetAvailableRatePlansResponse.
           GetAvailableRatePlansResponse response = OrderApi.getRatePlans(activity,null);
           return response;
        }

        protected boolean onPostExecute(com.ctrip.pms.common.api.response.BaseResponse result) {
            // The header is closed before the result is checked, so the spinner stops on failure
            // as well as on success.
            typeList.onRefreshComplete();
            // The result is read as a rate-plan response only when the base handling returns
            // false.
            if(!super.onPostExecute(result)){
                GetAvailableRatePlansResponse response = (GetAvailableRatePlansResponse) result;
                if(response.RatePlans!=null&&!response.RatePlans.isEmpty()){
                    // The old list object is emptied, and then the field is pointed at the
                    // response's list. That list must be an ArrayList, or the cast throws.
                    if(planInfos!=null&&!planInfos.isEmpty()){
                        planInfos.clear();
                    }
                    planInfos = (ArrayList<RatePlanInfo>) response.RatePlans;
                    listAdapter.notifyDataSetChanged();
                }else{
                    // A missing or empty result leaves the current rows in place. The toast
                    // reports a failed refresh when rows are already shown, and reports that there
                    // are no plan types otherwise.
                    MyToast.show(RoomTypeSelectingActivity.this,planInfos!=null&&!planInfos.isEmpty()?"刷新价格类型失败":"无价格类型", Toast.LENGTH_SHORT);
                }
            }
            // Returns true in every path, whatever the base handling returned.
            return true;
        };
    }
    
}
