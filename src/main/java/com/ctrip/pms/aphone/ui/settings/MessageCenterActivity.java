/*
 * Shows a paged list of clock messages from MessageApi in a pull-to-refresh list. Pulling down
 * reloads from the start by clearing the cursor mStartClockId. Pulling up fetches the next page
 * after the last ClockId received. One reused Loader serves both directions, and its results
 * either replace or extend mClockList, which the inline adapter renders. Tapping a type "N" item
 * opens MessageDetailsActivity with its text. Other types may show an overdue label once their
 * time has passed.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderListFooter;
import com.ctrip.pms.common.api.MessageApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetClocksResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {

    /**
     * Paging cursor holding the ClockId of the last item received. null asks the server for the
     * first page. It is advanced after every non-empty reply.
     */
    private String mStartClockId;

    private OrderListFooter footerView;
    private PullToRefreshListView mListView;
    private boolean hasMore = true;
    private Loader loader;
    private boolean isFooterEnabled;
    private boolean isLoadFinish;
    private List<GetClocksResponse.Clock> mClockList;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_msg_center_layout);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        // Starts with both pull directions open. The mode narrows to pull-down only once the
        // server returns an empty or short page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mClockList = new ArrayList<GetClocksResponse.Clock>();
        // mAdapter is a field initializer, so it already exists here. Its getCount reads
        // mClockList, which is created on the line before.
        mListView.setAdapter(mAdapter);
        mContext = this;
        ListView listView = mListView.getRefreshableView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);
        addFooter();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by one for the pull-to-refresh header
                if ("N".equals(mClockList.get(position - 1).ClockType)) {
                    Intent intent = new Intent(mContext, MessageDetailsActivity.class);
                    // The detail page receives the full ClockText under EXTRA_PAGE_DATE, while the
                    // list row shows only the summary for this type.
                    intent.putExtra(MessageDetailsActivity.EXTRA_PAGE_DATE, mClockList.get(position - 1).ClockText);
                    startActivity(intent);
                }
            }

        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a load runs, the new pull only ends its refresh animation instead of
                // starting a second run of the same loader.
                if (isLoading()) {
                    mListView.onRefreshComplete();
                } else if (mListView.isHeaderShown()) {
                    loadData(false);
                } else {
                    loadData(true);
                }
            }
        });
        // The first load passes true, but the cursor is still null and the list empty, so it
        // fetches and shows the first page.
        loadData(true);
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_settings_messagecenter));
    }

    private void loadData(boolean isLoadMore) {
        // A refresh clears the cursor so the request starts at the first page; the loader's flag
        // then makes the reply replace the list.
        if (!isLoadMore) {
            mStartClockId = null;
        }
        // One Loader is created lazily and reused for every load, with its flag updated before
        // each run. isLoading checks this same instance.
        if (loader == null) {
            loader = new Loader(this);
        }
        loader.setLoadMore(isLoadMore);
        loader.execute();
    }

    private boolean isLoading() {
        return loader != null && loader.isRunning();
    }

    private void addFooter() {
        footerView = (OrderListFooter) LayoutInflater.from(this).inflate(R.layout.order_list_footer, null);
        footerView.hide();
        // The footer is added as a non-selectable view after the list items, so it does not shift
        // item positions.
        mListView.getRefreshableView().addFooterView(footerView, null, false);
    }

    private class Loader extends BaseLoader {
        /**
         * Tells onPostExecute whether to append the reply (true) or replace the list (false).
         */
        private boolean isLoadMore = true;

        public Loader(Activity activity) {
            super(activity);
        }

        public void setLoadMore(boolean isLoadMore) {
            this.isLoadMore = isLoadMore;
        }

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            // The cursor is read when the request runs. A null cursor fetches the first page.
            return MessageApi.getClocksRequest(mContext, mStartClockId);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // The refresh indicator is stopped before the reply is checked, so it ends on errors
            // and empty replies too.
            mListView.onRefreshComplete();
            if (!super.onPostExecute(result)) {
                BaseResponse castResult = (GetClocksResponse) result;
                GetClocksResponse response = (GetClocksResponse) castResult;

                // An empty or missing page ends paging, leaves only pull-down enabled and shows
                // the no-data footer. It returns before the list is cleared, so items already
                // shown stay on screen.
                if (response.Clocks == null || response.Clocks.size() == 0) {
                    hasMore = false;
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    footerView.show(false, "无数据");
                    return true;
                }
                if (!isLoadMore) {
                    mClockList.clear();
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

                mClockList.addAll(response.Clocks);
                // The cursor moves to the last item of this page, so the next pull-up asks for
                // items after it.
                mStartClockId = response.Clocks.get(response.Clocks.size() - 1).ClockId;
                mAdapter.notifyDataSetChanged();
                footerView.hide();

                // A page shorter than 10 items is treated as the last page. With 7 items the mode
                // becomes pull-down only and the no-more footer shows. With 10 items the footer
                // stays hidden and both directions remain open.
                if (response.Clocks.size() < 10) {
                    hasMore = false;
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    footerView.show(false, "没有更多了");
                } else {
                    footerView.hide();
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

            }
            return true;
        }
    }

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mClockList.size();
        }

        @Override
        public Object getItem(int i) {
            // Item lookup goes through mClockList directly, as the click listener does, so getItem
            // and getItemId are not relied on.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;

            // A new row caches its child views in a ViewHolder tag; recycled rows reuse that
            // holder instead of repeating the lookups.
            if (view == null) {
                view = LayoutInflater.from(MessageCenterActivity.this).inflate(R.layout.activity_setting_msg_center_listview_item, null);
                mHolder = new ViewHolder();
                mHolder.splitView = (LinearLayout) view.findViewById(R.id.split_view);
                mHolder.messageTime = (TextView) view.findViewById(R.id.message_time_tv);
                mHolder.messageTitle = (TextView) view.findViewById(R.id.message_title_tv);
                mHolder.messageOverdue = (TextView) view.findViewById(R.id.message_overdue_tv);
                mHolder.messageContent = (TextView) view.findViewById(R.id.message_content_tv);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            // The split view is hidden on the first row so the separator appears only between
            // rows.
            if (i == 0) {
                mHolder.splitView.setVisibility(View.GONE);
            } else {
                mHolder.splitView.setVisibility(View.VISIBLE);
            }

            GetClocksResponse.Clock mClock = mClockList.get(i);
            mHolder.messageTime.setText(DateUtils.format(mClock.ClockTime, "yyyy-MM-dd HH:mm"));
            mHolder.messageTitle.setText(mClock.ClockEvent);
            // Type "N" rows show the summary, because the full text is shown on the detail page;
            // other types show ClockText inline.
            if ("N".equals(mClock.ClockType)) {
                mHolder.messageContent.setText(mClock.ClockSummary);
            } else {
                mHolder.messageContent.setText(mClock.ClockText);
            }
            // Types "S" and "N" never show the overdue label. Other types show it when ClockTime
            // is before the current time, checked each time the row is bound.
            if ("S".equals(mClock.ClockType) || "N".equals(mClock.ClockType)) {
                mHolder.messageOverdue.setVisibility(View.GONE);
            } else {
                if (mClockList.get(i).ClockTime.before(new Date())) {
                    mHolder.messageOverdue.setVisibility(View.VISIBLE);
                    mHolder.messageOverdue.setText(getString(R.string.order_remind_overdue));
                } else {
                    mHolder.messageOverdue.setVisibility(View.GONE);
                }
            }
            return view;
        }
    };

    /**
     * Child views of one list row, stored as the row's tag by getView.
     */
    class ViewHolder {
        LinearLayout splitView;
        TextView messageTime;
        TextView messageTitle;
        TextView messageContent;
        TextView messageOverdue;
    }
}
