/*
 * Shows the grade and timeliness rates in one request and a paged bonus-score history in a
 * pull-to-refresh list. GradeLoader runs once and fills the header text views. loadScores drives
 * the single ScoreLoader: a refresh clears mLastBonusScoreId and replaces the list, while a
 * load-more passes the last BonusScoreID and appends. After each page, the list mode switches
 * between BOTH and PULL_FROM_START depending on whether a full page came back.
 */
package com.ctrip.pms.aphone.ui.rank;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ctrip.pms.common.api.GlobalApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetBonusScoreResponse;
import com.ctrip.pms.common.api.response.GetGradeAndRatesResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.RoomStatusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客栈等级与积分
 */
public class RankActivity extends BaseActivity {

    /**
     * Only used to decide whether another page may exist; it is not sent with the request.
     */
    private static final int PAGE_SIZE = 20;

    private TextView gradeTv;
    private TextView checkInTv;
    private TextView leaveTv;
    private TextView acceptTv;
    private TextView privilegesTv;
    private PullToRefreshListView mListView;
    private List<GetBonusScoreResponse.BonusScore> mScoreList = new ArrayList<GetBonusScoreResponse.BonusScore>();
    /**
     * Paging cursor: the BonusScoreID of the last entry shown. A null cursor requests the first
     * page.
     */
    private String mLastBonusScoreId;
    /**
     * A single instance is created lazily and reused for every load.
     */
    private ScoreLoader scoreLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rank_activity);
        gradeTv = (TextView) findViewById(R.id.rank_grade_tv);
        checkInTv = (TextView) findViewById(R.id.rank_checkin_tv);
        leaveTv = (TextView) findViewById(R.id.rank_leave_tv);
        acceptTv = (TextView) findViewById(R.id.rank_accept_tv);
        privilegesTv = (TextView) findViewById(R.id.rank_privileges_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.rank_score_list);
        // Starts with both pulls enabled; the first response may narrow this.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a load is running, the gesture is closed without sending another request.
                if (scoreLoader != null && scoreLoader.isRunning()) {
                    mListView.onRefreshComplete();
                } else {
                    // A pull from the header is a refresh. A pull from the footer loads more.
                    loadScores(!mListView.isHeaderShown());
                }
            }
        });

        new GradeLoader(this).execute();
        loadScores(false);
    }

    private void loadScores(boolean isLoadMore) {
        if (!isLoadMore) {
            // A refresh resets the cursor, so the request starts from the first page.
            mLastBonusScoreId = null;
        }
        if (scoreLoader == null) {
            scoreLoader = new ScoreLoader(this);
        }
        // Set before each execute, so onPostExecute knows whether to clear or append.
        scoreLoader.isLoadMore = isLoadMore;
        scoreLoader.execute();
    }

    private static String percent(double rate) {
        // Converts a fraction to a whole percent. For example, 0.456 gives 45.6, which rounds to
        // "46%".
        return Math.round(rate * 100) + "%";
    }

    private class GradeLoader extends BaseLoader {
        public GradeLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return GlobalApi.getGradeAndRates(activity);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            if (!super.onPostExecute(result)) {
                GetGradeAndRatesResponse res = (GetGradeAndRatesResponse) result;
                gradeTv.setText(res.GradeName);
                // The badge colour follows the grade name.
                gradeTv.setBackgroundColor(RoomStatusUtils.getGradeBackgroundColorByGradeName(res.GradeName));
                checkInTv.setText(percent(res.CheckInTimely));
                leaveTv.setText(percent(res.LeaveTimely));
                acceptTv.setText(percent(res.AcceptTimely));
                if (res.Privileges != null) {
                    // One privilege per line. A null list leaves the previous text in place.
                    privilegesTv.setText(TextUtils.join("\n", res.Privileges));
                }
            }
            return true;
        }
    }

    private class ScoreLoader extends BaseLoader {
        private boolean isLoadMore;

        public ScoreLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return GlobalApi.getBonusScore(activity, mLastBonusScoreId);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // Closed first, so the pull indicator stops on failure too.
            mListView.onRefreshComplete();
            if (!super.onPostExecute(result)) {
                GetBonusScoreResponse res = (GetBonusScoreResponse) result;
                if (!isLoadMore) {
                    // The list is cleared only after a successful refresh, so a failed one keeps
                    // the old rows.
                    mScoreList.clear();
                }
                if (res.BonusScores != null && res.BonusScores.size() > 0) {
                    mScoreList.addAll(res.BonusScores);
                    mLastBonusScoreId = res.BonusScores.get(res.BonusScores.size() - 1).BonusScoreID;
                }
                // For example, a page of 20 keeps load-more available, but a page of 13 or an
                // empty one allows only pull-to-refresh.
                mListView.setMode(res.BonusScores != null && res.BonusScores.size() >= PAGE_SIZE
                        ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                mAdapter.notifyDataSetChanged();
            }
            return true;
        }
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mScoreList.size();
        }

        @Override
        public Object getItem(int i) {
            return mScoreList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(RankActivity.this).inflate(R.layout.rank_score_item, null);
            }
            GetBonusScoreResponse.BonusScore score = mScoreList.get(i);
            ((TextView) view.findViewById(R.id.score_type_tv)).setText(score.BonusScoreTypeDisplay);
            ((TextView) view.findViewById(R.id.score_value_tv)).setText((score.Score.startsWith("-") ? "" : "+") + score.Score);
            ((TextView) view.findViewById(R.id.score_time_tv)).setText(DateUtils.format(score.DataChangeLastTime, "yyyy-MM-dd"));
            return view;
        }
    };
}
