/*
 * Shows a paged list of received WeChat messages, filtered by a date range and a reply or star
 * status that start from saved preferences and can be changed on a filter screen. Pulling down
 * reloads page one, and pulling up asks for the next page until the page counter reaches the
 * total. MessageListLoader turns the date and status choices into a time window and star and
 * replied flags, calls the API, and then replaces or extends msgList. The adapter draws msgList.
 * Each row can toggle a star through StarLoader, with the toggle undone if the request fails, or
 * open a reply screen, and a successful reply reloads from page one.
 */
package com.ctrip.pms.aphone.ui.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.WechatApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.WechatReceiveMsgResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.utils.ParseUtil;
import com.ctrip.pms.common.views.AsyncImageView;
import com.ctrip.pms.common.views.MyToast;

import java.util.ArrayList;
import java.util.Calendar;

public class WechatMessageListActivity extends Activity {

	private static final int REQUEST_REPLY = 100;
	private static final int REQUEST_FILTER = 101;

	private static final int PAGE_FIRST = 1;
	/**
	 * One-based page number that the next load requests; every load reads it, and page one means
	 * replace rather than append.
	 */
	private int page = PAGE_FIRST;
	/**
	 * Set from the response Total and compared with page before a pull-up request, so it serves as
	 * the last page number.
	 */
	private int total = 0;
	private ArrayList<WechatReceiveMsgResponse.WechatReceiveMsgModel> msgList = new ArrayList<>();

	private PullToRefreshListView commentList;

	private int replied = -1; // 状态，是否已回复，－1：全部，0：未回复，1：已回复
	private int star = -1; // 状态，是否星标，－1：全部，0：未星标，1：已星标
	private int date = 0; // 日期区间，0全部，1最近五天，2今天，3昨天，4前天，5更早
	private int status = 0; // 状态筛选，0全部，1未回复，2已回复，3未星标，4已星标

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_message_list_activity);

		initData();
		commentList = (PullToRefreshListView) findViewById(R.id.comment_listview);
		commentList.setAdapter(adapter);
		commentList.setMode(PullToRefreshBase.Mode.BOTH);
		commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = PAGE_FIRST;
				new MessageListLoader(WechatMessageListActivity.this).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No request is made past the last page, for example page 3 with total 3; the
				// indicator is closed after one second so the toast can show.
				if (page >= total) {
					MyToast.show(WechatMessageListActivity.this, "没有更多了!", 0);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							commentList.setRefreshing(false);
							commentList.onRefreshComplete();
						}
					}, 1000);
				} else {
					page++;
					new MessageListLoader(WechatMessageListActivity.this).execute();
				}
			}
		});

		findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WechatMessageListActivity.this, WechatFilterActivity.class);
				intent.putExtra(WechatFilterActivity.EXTRA_DATE, date);
				intent.putExtra(WechatFilterActivity.EXTRA_STATUS, status);
				startActivityForResult(intent, REQUEST_FILTER);
			}
		});

		// Relies on initData having already loaded date and status, since the loader reads those
		// fields.
		new MessageListLoader(this).execute();
	}

	private void initData() {
		date = ParseUtil.parseInt(AppPreference.getWechatMessageFilterDate(this));
		status = ParseUtil.parseInt(AppPreference.getWechatMessageFilterState(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reply branch ignores data, and only the filter branch reads its extras.
		if (RESULT_OK == resultCode && REQUEST_REPLY == requestCode) {
			page = PAGE_FIRST;
			new MessageListLoader(this).execute();
		} else if (RESULT_OK == resultCode && REQUEST_FILTER == requestCode) {
			page = PAGE_FIRST;
			// Missing extras fall back to 0, which means all dates and all statuses.
			date = data.getIntExtra(WechatFilterActivity.EXTRA_DATE, 0);
			status = data.getIntExtra(WechatFilterActivity.EXTRA_STATUS, 0);
			new MessageListLoader(this).execute();
		}
	}

	private class ViewHolder {
		AsyncImageView avatar;
		TextView title;
		TextView date;
		CheckBox marked;
		TextView content;
		View reply;
		View replied;
	}

	/**
	 * getItem and getItemId return placeholders, so rows are drawn straight from msgList by
	 * position.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(WechatMessageListActivity.this, R.layout.wechat_message_item, null);
				holder.avatar = (AsyncImageView) convertView.findViewById(R.id.comment_avatar);
				holder.title = (TextView) convertView.findViewById(R.id.comment_name);
				holder.date = (TextView) convertView.findViewById(R.id.comment_date);
				holder.marked = (CheckBox) convertView.findViewById(R.id.comment_star);
				holder.replied = convertView.findViewById(R.id.comment_replied);
				holder.content = (TextView) convertView.findViewById(R.id.comment_content);
				holder.reply = convertView.findViewById(R.id.comment_reply);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled row views are rebound on every call, so the click listeners below are
			// replaced each time and capture this row's model.
			final WechatReceiveMsgResponse.WechatReceiveMsgModel model = msgList.get(i);

			holder.avatar.setImageUrl(model.Headimgurl);
			holder.title.setText(model.Nickname);
			holder.date.setText(model.CreateTime);
			holder.content.setText(model.Content);

			if (model.IsReplied) {
				holder.replied.setVisibility(View.VISIBLE);
			} else {
				holder.replied.setVisibility(View.GONE);
			}

			holder.marked.setChecked(model.IsMarkStar);
			holder.marked.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The model is updated from the checkbox before the server answers, so the row
					// already shows the new state.
					model.IsMarkStar = holder.marked.isChecked();
					new StarLoader(
							WechatMessageListActivity.this,
							new BaseLoader.OnLoaderCompletedListener() {
								@Override
								public void onLoaderCompleted(BaseResponse response) {
									// revert the toggle when marking failed
									if (response == null || !response.isSuccess()) {
										// Flipping back and redrawing puts the checkbox in its
										// earlier state when the request failed or gave no
										// response.
										model.IsMarkStar = !model.IsMarkStar;
										notifyDataSetChanged();
									}
								}
							},
							model.ReceiveMsgID).execute();
				}
			});

			holder.reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(WechatMessageListActivity.this, WechatSendMsgActivity.class);
					// Passes the whole model; RESULT_OK from that screen triggers a reload from
					// page one.
					intent.putExtra("MODEL", model);
					startActivityForResult(intent, REQUEST_REPLY);
				}
			});
			return convertView;
		}
	};

	private class StarLoader extends BaseLoader {

		private OnLoaderCompletedListener mListener;
		private String mReceiveId;

		public StarLoader(Activity activity, OnLoaderCompletedListener listener, String receiveId) {
			super(activity);
			mListener = listener;
			mReceiveId = receiveId;
		}

		@Override
		protected BaseResponse doInBackground(Object... objects) {
			// Only the message id is sent, not the new star state.
			return WechatApi.setMessageMark(activity, mReceiveId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The listener runs before the base handling, so a failed result still reaches the
			// revert code in the adapter.
			if (mListener != null) {
				mListener.onLoaderCompleted(result);
			}
			if (super.onPostExecute(result)) {
			}
			return true;
		}
	}

	private class MessageListLoader extends BaseLoader {

		public MessageListLoader(Activity activity) {
			super(activity);
			// The constructor runs on the UI thread, and a first-page load turns pull-up back on
			// in case an earlier empty page turned it off.
			if(PAGE_FIRST == page) {
				commentList.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		@Override
		protected BaseResponse doInBackground(Object... objects) {

			// Both calendars start at the current date and time, so each window boundary keeps the
			// time of day. For example, date 4 gives from two days ago to one day ago.
			Calendar startCalendar = Calendar.getInstance();
			Calendar endCalendar = Calendar.getInstance();
			switch (date) {
				// With no break, case 0 also applies case 1's shifts, so the window runs from 1005
				// days back to 1001 days ahead.
				case 0: // 不限时间，继续执行下一分支
					startCalendar.add(Calendar.DATE, -1000);
					endCalendar.add(Calendar.DATE, 1000);
				case 1:
					startCalendar.add(Calendar.DATE, -5);
					endCalendar.add(Calendar.DATE, 1);
					break;
				case 2:
					// Today is from now to one day ahead, and case 3 is from one day back to now.
					endCalendar.add(Calendar.DATE, 1);
					break;
				case 3:
					startCalendar.add(Calendar.DATE, -1);
					break;
				case 4:
					startCalendar.add(Calendar.DATE, -2);
					endCalendar.add(Calendar.DATE, -1);
					break;
				case 5:
					startCalendar.add(Calendar.DATE, -1000);
					endCalendar.add(Calendar.DATE, -5);
					break;
				default:
					break;
			}

			// Both flags are reset on every load so a filter from an earlier status does not carry
			// over. Status 0 keeps both at -1, meaning all.
			star = -1;
			replied = -1;
			switch (status) {
				case 1:
					replied = 0;
					break;
				case 2:
					replied = 1;
					break;
				case 3:
					star = 0;
					break;
				case 4:
					star = 1;
					break;
				default:
					break;
			}
			return WechatApi.getWechatReceiveMessage(activity, startCalendar.getTime(), endCalendar.getTime(), page, star, replied);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// Refreshing is finished before the result is checked, so the indicator stops on
			// failure too.
			commentList.onRefreshComplete();
			// The list is updated only when the base handling returns false; a true result skips
			// it.
			if (super.onPostExecute(result)) {
			} else {
				WechatReceiveMsgResponse response = (WechatReceiveMsgResponse) result;
				// Total is parsed from a string and used as the page limit for pull-up.
				total = Integer.parseInt(response.Total);
				// Page one replaces the list, and later pages are appended, for example page 2
				// adds its rows after page 1's.
				if (PAGE_FIRST == page) {
					msgList.clear();
				}
				if (response.WechatReceiveMsg != null && response.WechatReceiveMsg.size() > 0) {
					msgList.addAll(response.WechatReceiveMsg);
				} else {
					// An empty page turns off pull-up until the next first-page load turns it on
					// again.
					commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				adapter.notifyDataSetChanged();
			}
			return true;
		}
	}
}
