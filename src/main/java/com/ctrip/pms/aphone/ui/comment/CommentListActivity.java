/*
 * Shows a paged, filterable list of guest reviews for the current hotel and opens a reply screen
 * for each one. Paging is cursor-based: startId is "0" for a fresh load and afterwards holds the
 * ReviewInfoId of the last loaded review. Pull-down, pull-up and filter changes all go through
 * loadData, which starts a CommentLoader; the loader appends to reviews and refreshes
 * commentAdapter. Results from the filter and reply screens come back through onActivityResult,
 * which either reloads from the start or marks one review as replied in place.
 */
package com.ctrip.pms.aphone.ui.comment;

import android.app.Activity;
import android.content.Intent;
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
import com.ctrip.pms.aphone.ui.order.OrderListFooter;
import com.ctrip.pms.common.api.CommentApi;
import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.api.model.ReviewInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetReviewResponse;
import com.ctrip.pms.common.api.response.IsExistsReviewMappingsResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.PmsBaseInfo;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.pms.common.views.AsyncImageView;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CommentListActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell a reply result from a filter result.
     */
    private static final int REQUEST_REPLY = 1000;
    private static final int REQUEST_FILTER = 1001;

    /**
     * Filter values sent with every list request and handed to the filter screen; "-1" and "All"
     * are the starting values before any filter is chosen.
     */
    private String reviewSource = "-1";
    private String reviewLevelType = "All";
    private String reviewStatus = "All";
    /**
     * Paging cursor: "0" means the first page, otherwise it is the id of the last review already
     * held in reviews.
     */
    private String startId = "0";
    /**
     * Set once a page comes back with fewer than 10 reviews; loadData then starts no new load
     * until startId is reset to "0".
     */
    private boolean isEnd;
    private CommentLoader loader;

    private PullToRefreshListView listView;
    private ArrayList<ReviewInfo> reviews = new ArrayList<ReviewInfo>();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private OrderListFooter footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list_activity);

        ((TextView) findViewById(R.id.title)).setText(UserPreference.getHotelName(this));
        // The filter stays hidden unless the review check below shows reviews are enabled; if
        // hotelBaseInfo is null neither branch runs and it stays hidden.
        findViewById(R.id.filter).setVisibility(View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.comment_listview);
        listView.setAdapter(commentAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down restarts from the first page; loadData then clears isEnd, and the
                // loader clears reviews when the page arrives.
                startId = "0";
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up keeps the current startId, so the next page follows the last loaded
                // review.
                loadData();
            }
        });

        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentListActivity.this, CommentFilterActivity.class);
                intent.putExtra("status", reviewStatus);
                intent.putExtra("level", reviewLevelType);
                intent.putExtra("source", reviewSource);
                startActivityForResult(intent, REQUEST_FILTER);
            }
        });
        // The footer shows "no more" and "no data" messages; it is added with isSelectable false,
        // so it can't be clicked like a row.
        addFooter(listView.getRefreshableView());

        // 检验是否开通点评
        if (PmsBaseInfo.hotelBaseInfo != null) {
            // Reviews are loaded and the filter shown only when the cached hotel info flag equals
            // "true" (case-sensitive); any other value shows the not-open view instead.
            if ("true".equals(PmsBaseInfo.hotelBaseInfo.IsExistsReviewMappings)) {
                loader = new CommentLoader(mContext);
                loader.execute();

                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.comment_not_open_view).setVisibility(View.GONE);
                findViewById(R.id.filter).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.comment_not_open_view).setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                findViewById(R.id.filter).setVisibility(View.GONE);
            }
        }

        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_comment_list));
    }

    /**
     * Cancels a running load first, so only the newest request updates the list. A fresh start
     * ("0") clears isEnd so loading can resume after the end was reached; otherwise nothing loads
     * once isEnd is set.
     */
    private void loadData() {
        if (loader != null && loader.isRunning()) {
            loader.cancel();
        }
        if ("0".equalsIgnoreCase(startId)) isEnd = false;
        if (!isEnd) {
            loader = new CommentLoader(this);
            loader.execute();
        }
    }

    private void addFooter(ListView listView) {
        // Inflated with a null parent because addFooterView attaches it; it starts hidden until
        // the loader shows a message.
        footerView = (OrderListFooter) LayoutInflater.from(this).inflate(R.layout.order_list_footer, null);
        footerView.hide();
        listView.addFooterView(footerView, null, false);
    }

    /**
     * Fetches one page with the current startId and filter fields. On the UI thread it merges the
     * page into reviews and updates paging state, pull mode and footer.
     */
    private class CommentLoader extends BaseLoader {

        public CommentLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected boolean onPreExecute() {
            // Hides the previous footer message before each request, so an old "no more" doesn't
            // stay on screen during a reload.
            footerView.hide();
            return super.onPreExecute();
        }

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            return CommentApi.getReviewList(activity, startId, reviewStatus, reviewLevelType, reviewSource);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // Ends the pull animation first, whatever the outcome, so the list never stays stuck
            // in the refreshing state.
            listView.onRefreshComplete();
            // The page is handled only when the base class returns false. Returning true afterward
            // does not depend on the result.
            if (!super.onPostExecute(result)) {
                // Clears the list only when this page is a fresh start, so appended pages keep the
                // earlier rows.
                if ("0".equalsIgnoreCase(startId)) reviews.clear();
                GetReviewResponse response = (GetReviewResponse) result;
                // Pulling both ways is turned back on for every page. The block below switches to
                // pull-down only when the page is the last.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                // Fewer than 10 reviews marks the last page. For example, 7 returned reviews set
                // isEnd, show "no more" and disable pull-up.
                if (response.ReviewInfo == null || response.ReviewInfo.size() < 10) {
                    isEnd = true;
                    footerView.show(false, getString(R.string.load_no_more));
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                if (response.ReviewInfo != null) reviews.addAll(response.ReviewInfo);
                // Moves the cursor to the id of the last review in the whole list, not just in
                // this page. An empty page leaves startId unchanged.
                if (response.ReviewInfo != null && response.ReviewInfo.size() > 0) startId = reviews.get(reviews.size() - 1).ReviewInfoId;
                // startId is checked after the update above, so it is still "0" only when the
                // first page was empty. That case shows "no data" and replaces the "no more" text
                // set just above.
                if (response.ReviewInfo == null || (response.ReviewInfo.size() == 0 && "0".equalsIgnoreCase(startId)))
                    footerView.show(false, getString(R.string.comment_no_data));
                commentAdapter.notifyDataSetChanged();
            }
            return true;
        }
    }

    /**
     * getItem and getItemId return placeholders; getView reads reviews directly by position.
     */
    private BaseAdapter commentAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return reviews.size();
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
            final ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(CommentListActivity.this).inflate(R.layout.comment_item, parent, false);
                holder = new ViewHolder();
                holder.avatar = (AsyncImageView) convertView.findViewById(R.id.comment_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.comment_name);
                holder.date = (TextView) convertView.findViewById(R.id.comment_date);
                holder.level = (TextView) convertView.findViewById(R.id.comment_level);
                holder.score = (TextView) convertView.findViewById(R.id.comment_score);
                holder.content = (TextView) convertView.findViewById(R.id.comment_content);
                holder.contentMore = (TextView) convertView.findViewById(R.id.comment_content_more);
                holder.more = (TextView) convertView.findViewById(R.id.comment_more);
                holder.reply = (TextView) convertView.findViewById(R.id.comment_reply);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ReviewInfo info = reviews.get(position);
            // Masks the reviewer name: more than 4 characters lose the last 4 to "****" ("abcdefg"
            // becomes "abc****"), and 1 to 4 characters lose the last one to "*" ("ab" becomes
            // "a*"). Every result ends in "\n", which the detail text relies on at the name line.
            String name;
            if (TextUtils.isEmpty(info.Reviewer)) {
                name = "\n";
            } else if (info.Reviewer.length() > 4) {
                name = info.Reviewer.substring(0, info.Reviewer.length() - 4) + "****\n";
            } else {
                name = info.Reviewer.substring(0, info.Reviewer.length() - 1) + "*\n";
            }
            holder.name.setText(name);
            holder.date.setText(sdf.format(info.ReviewTime));
            // "G" and "M" (case-insensitive) get their own label and colour. Any other value,
            // including null, gets the third label.
            if ("G".equalsIgnoreCase(info.ReviewLevelType)) {
                holder.level.setText("好评");
                holder.level.setBackgroundColor(0xff8ad789);
            } else if ("M".equalsIgnoreCase(info.ReviewLevelType)) {
                holder.level.setText("中评");
                holder.level.setBackgroundColor(0xffe7aa8c);
            } else {
                holder.level.setText("差评");
                holder.level.setBackgroundColor(0xffe28e8e);
            }
            // A score of zero or less shows the no-score text instead of a number.
            if(info.ReviewScore<=0) {
                holder.score.setText(getString(R.string.comment_no_score));
            }else {
                holder.score.setText(NumberUtils.setFractionDigits(info.ReviewScore, 0, 1) + getString(R.string.comment_score));
            }
            holder.content.setText(info.ReviewContent);
            if (!TextUtils.isEmpty(info.ReviewSourceUrl)) {
                holder.avatar.setImageUrl(info.ReviewSourceUrl);
            }

            // Builds the expandable detail text: total score, optional evaluation pairs on one
            // line, source, date, masked name, trip purpose, room type and mobile-user state.
            StringBuffer sb = new StringBuffer();
            sb.append(getString(R.string.comment_total_score)).append(": ");
            if(info.ReviewScore<=0) {
                sb.append(getString(R.string.comment_no_score)).append("\n");
            }else {
                sb.append(NumberUtils.setFractionDigits(info.ReviewScore, 0, 1)).append(getString(R.string.comment_score)).append("\n");
            }
            if (info.ReviewerEval != null && info.ReviewerEval.size() > 0) {
                for (DictionaryInfo dic : info.ReviewerEval) {
                    sb.append(dic.Key).append(": ").append(dic.Value).append(" ");
                }
                sb.append("\n");
            }
            sb.append(getString(R.string.comment_filter_source)).append(": ").append(info.ReviewSource).append("\n");
            sb.append(getString(R.string.comment_date)).append(": ").append(sdf.format(info.ReviewTime)).append("\n");
            // No newline is appended here because name already ends with one.
            sb.append(getString(R.string.comment_name)).append(": ").append(name);
            sb.append(getString(R.string.comment_trip_purpose)).append(": ").append(TextUtils.isEmpty(info.TripPurpose) ? getString(R.string.comment_no_value) : info.TripPurpose).append("\n");
            sb.append(getString(R.string.comment_room_type)).append(": ").append(TextUtils.isEmpty(info.ReviewRoomType) ? getString(R.string.comment_no_value) : info.ReviewRoomType).append("\n");
            sb.append(getString(R.string.comment_user_type)).append(": ");
            // MobileUser -1 means no value, 0 means not a mobile user, and any other value means a
            // mobile user.
            if (info.MobileUser == -1) {
                sb.append(getString(R.string.comment_no_value));
            } else if (info.MobileUser == 0) {
                sb.append(getString(R.string.comment_not_mobile));
            } else {
                sb.append(getString(R.string.comment_mobile_user));
            }
            holder.contentMore.setText(sb.toString());

            // Expansion state is stored on the ReviewInfo, not the view, so a recycled row shows
            // the state of the review it now displays.
            if (info.isExpand) {
                holder.contentMore.setVisibility(View.VISIBLE);
                holder.more.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_arrow_up), null);
            } else {
                holder.contentMore.setVisibility(View.GONE);
                holder.more.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_arrow_down), null);
            }
            // The listener is replaced on every bind so the click toggles the review now shown in
            // this row, not the one shown when the view was created.
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.isExpand = !info.isExpand;
                    if (info.isExpand) {
                        holder.contentMore.setVisibility(View.VISIBLE);
                        holder.more.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_arrow_up), null);
                    } else {
                        holder.contentMore.setVisibility(View.GONE);
                        holder.more.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_arrow_down), null);
                    }
                }
            });
            // The reply button appears only for reviews whose ReviewSource matches one fixed
            // source name, compared case-insensitively.
            if ("携程".equalsIgnoreCase(info.ReviewSource)) {
                holder.reply.setVisibility(View.VISIBLE);
            } else {
                holder.reply.setVisibility(View.GONE);
            }
            holder.reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean status = false;
                    // A review whose status is "T" opens the reply screen in read mode. The
                    // position extra comes back in the result intent so the right row can be
                    // updated.
                    if ("T".equalsIgnoreCase(info.ReviewStatus)) status = true;
                    Intent intent = new Intent(CommentListActivity.this, CommentReplyActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra(CommentReplyActivity.EXTRA_REVIEW, info);
                    intent.putExtra(CommentReplyActivity.EXTRA_READ, status);
                    startActivityForResult(intent, REQUEST_REPLY);
                }
            });
            return convertView;
        }
    };

    /**
     * Asks the server whether reviews are enabled and applies the same visibility switch as
     * onCreate; here "True" is compared case-insensitively.
     */
    private BaseLoader commentExistLoader = new BaseLoader(this) {

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            return CommentApi.isExistReviewMappings(activity);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            if (!super.onPostExecute(result)) {
                if ("True".equalsIgnoreCase(((IsExistsReviewMappingsResponse) result).Result)) {
                    loader = new CommentLoader(activity);
                    loader.execute();

                    listView.setVisibility(View.VISIBLE);
                    CommentListActivity.this.findViewById(R.id.comment_not_open_view).setVisibility(View.GONE);
                    CommentListActivity.this.findViewById(R.id.filter).setVisibility(View.VISIBLE);
                } else {
                    CommentListActivity.this.findViewById(R.id.comment_not_open_view).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    CommentListActivity.this.findViewById(R.id.filter).setVisibility(View.GONE);
                }
            }
            return true;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && REQUEST_REPLY == requestCode) {
            // The reply screen returns its own start intent, so position is the row the reply was
            // opened from. The range check guards against a list that was reloaded in the
            // meantime.
            int position = data.getIntExtra("position", -1);
            if (position >= 0 && position < reviews.size()) {
                // Marks the review as replied locally, so reopening it shows read mode without a
                // list reload.
                reviews.get(position).ReviewStatus = "T";
                commentAdapter.notifyDataSetChanged();
            }
        } else if (RESULT_OK == resultCode && REQUEST_FILTER == requestCode) {
            // The filter screen's values replace all three filter fields, and the list restarts
            // from the first page.
            reviewLevelType = data.getStringExtra("level");
            reviewSource = data.getStringExtra("source");
            reviewStatus = data.getStringExtra("status");
            startId = "0";
            loadData();
        }
    }

    private class ViewHolder {
        AsyncImageView avatar;
        TextView name;
        TextView date;
        TextView level;
        TextView score;
        TextView content;
        TextView contentMore;
        TextView more;
        TextView reply;
    }

}
