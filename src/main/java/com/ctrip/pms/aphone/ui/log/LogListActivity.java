/*
 * Shows a paged list of operation logs, or of SMS send logs when the intent extra system is false.
 * loadData clears the paging cursor for a fresh load or keeps it to fetch the page after the last
 * loaded item. The single Loader fetches in the background using mLastId. On success it replaces
 * or extends the list for the active kind, moves mLastId to the last item's ID, and decides from
 * the page size whether pulling up may load more. A pull on the header reloads, and a pull on the
 * footer loads more.
 */
package com.ctrip.pms.aphone.ui.log;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderListFooter;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.OperationLog;
import com.ctrip.pms.common.api.model.SMSLog;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetOperationLogResponse;
import com.ctrip.pms.common.api.response.GetTemplateLogResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作日志（默认）或短信发送日志（system=false），按最后一条的ID翻页
 */
public class LogListActivity extends BaseActivity {

    /**
     * A page shorter than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;

    private boolean isSystem;
    /**
     * ID of the last loaded item, sent as the paging cursor; null means no cursor is sent.
     */
    private String mLastId;
    private PullToRefreshListView mListView;
    private OrderListFooter footerView;
    private Loader loader;
    private List<OperationLog> mOperationLogs = new ArrayList<OperationLog>();
    private List<SMSLog> mSmsLogs = new ArrayList<SMSLog>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_list_activity);
        isSystem = getIntent().getBooleanExtra("system", true);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(isSystem ? R.string.log_title_system : R.string.log_title_sms);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        // BOTH allows pull-down reload and pull-up loading; onPostExecute narrows it to start-only
        // once the data ends.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setAdapter(mAdapter);
        footerView = (OrderListFooter) LayoutInflater.from(this).inflate(R.layout.order_list_footer, null);
        footerView.hide();
        // Added inside the list as a non-selectable row after the items, used for the end-of-data
        // message.
        mListView.getRefreshableView().addFooterView(footerView, null, false);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a load is running, the pull is dismissed at once instead of starting a
                // second request on the shared loader.
                if (loader != null && loader.isRunning()) {
                    mListView.onRefreshComplete();
                } else {
                    // isHeaderShown tells which end was pulled: the header means reload, the
                    // footer means load more.
                    loadData(!mListView.isHeaderShown());
                }
            }
        });
        loadData(false);
    }

    private void loadData(boolean isLoadMore) {
        if (!isLoadMore) {
            mLastId = null;
        }
        // One Loader instance is reused across loads; its mode flag is set before each execute.
        if (loader == null) {
            loader = new Loader(this);
        }
        loader.isLoadMore = isLoadMore;
        loader.execute();
    }

    private class Loader extends BaseLoader {
        private boolean isLoadMore;

        public Loader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            if (isSystem) {
                // mLastId is read on the background thread when the request runs, so it reflects
                // the last completed page.
                return PmsApi.getOperationLog(activity, null, null, null, mLastId);
            }
            return PmsApi.getSMSSendLog(activity, null, null, null, null, mLastId);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // The pull label is hidden whatever the outcome.
            mListView.onRefreshComplete();
            // A false return from super.onPostExecute is treated as success; a true return skips
            // every list update.
            if (!super.onPostExecute(result)) {
                if (!isLoadMore) {
                    // A fresh load clears both lists, including the one not shown.
                    mOperationLogs.clear();
                    mSmsLogs.clear();
                }
                int count;
                if (isSystem) {
                    // The cast relies on doInBackground having chosen the request by the same
                    // isSystem flag.
                    List<OperationLog> logs = ((GetOperationLogResponse) result).OperationLogList;
                    count = logs == null ? 0 : logs.size();
                    if (count > 0) {
                        mOperationLogs.addAll(logs);
                        // The cursor moves to this page's last item; an empty page leaves it
                        // unchanged.
                        mLastId = logs.get(count - 1).OperatingID;
                    }
                } else {
                    List<SMSLog> logs = ((GetTemplateLogResponse) result).TemplateSendDetailList;
                    count = logs == null ? 0 : logs.size();
                    if (count > 0) {
                        mSmsLogs.addAll(logs);
                        mLastId = logs.get(count - 1).TemplateSendDetailID;
                    }
                }
                mAdapter.notifyDataSetChanged();
                // A full page of 20 keeps pull-up on. A page of 7 means no more data, so pull-up
                // is turned off and the footer shows the no-more text.
                if (count < PAGE_SIZE) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    footerView.show(false, getString(R.string.load_no_more));
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    footerView.hide();
                }
            }
            return true;
        }
    }

    /**
     * Reads whichever list isSystem selects, indexed by adapter position.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return isSystem ? mOperationLogs.size() : mSmsLogs.size();
        }

        @Override
        public Object getItem(int position) {
            return isSystem ? mOperationLogs.get(position) : mSmsLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and recycled afterwards; their text views are looked up
                // on every call.
                convertView = LayoutInflater.from(LogListActivity.this).inflate(R.layout.log_list_item, null);
            }
            TextView time = (TextView) convertView.findViewById(R.id.log_time);
            TextView name = (TextView) convertView.findViewById(R.id.log_name);
            TextView content = (TextView) convertView.findViewById(R.id.log_content);
            if (isSystem) {
                OperationLog log = mOperationLogs.get(position);
                // A missing time shows as empty text instead of being formatted.
                time.setText(log.CreateTime == null ? "" : DateUtils.format(log.CreateTime, "yyyy-MM-dd HH:mm"));
                name.setText(log.PmsUserTrueName);
                content.setText(log.OperatingDesc);
            } else {
                SMSLog log = mSmsLogs.get(position);
                time.setText(log.PlanSendDateTime == null ? "" : DateUtils.format(log.PlanSendDateTime, "yyyy-MM-dd HH:mm"));
                name.setText(log.ClientName);
                content.setText(log.Content);
            }
            return convertView;
        }
    };
}
