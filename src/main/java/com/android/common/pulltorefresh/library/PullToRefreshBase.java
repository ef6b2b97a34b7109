/*
 * Stacks a header label, the subclass's scrollable view and a footer label vertically, and turns a
 * vertical drag at the content's top or bottom edge into a refresh. onInterceptTouchEvent claims
 * the gesture once it passes the touch slop in an allowed direction. onTouchEvent then sizes the
 * header or footer to half the drag, and on release either starts a refresh or hides the label
 * again. startRefreshing shows the label at full height and calls whichever listener is set. Touch
 * handling stays off until onRefreshComplete clears the refreshing state.
 */
package com.android.common.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A layout that holds a refreshable view and starts a refresh when the user pulls past its start (header) or its
 * end (footer).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在加载…";

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mHeaderShown;
	private boolean mBeingDragged;
	/**
	 * Direction of the current or last pull. It decides which label is shown and which listener
	 * method is called.
	 */
	private boolean mPullFromStart;
	private float mInitialY;
	private int mTouchSlop;
	/**
	 * Pull distance in pixels (48 dp) that a release must reach to refresh.
	 */
	private int mRefreshDistance;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = (int) (48 * context.getResources().getDisplayMetrics().density);

		mHeaderView = createLoadingView(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mFooterView = createLoadingView(context);
		// super.addView is used because this class's addView forwards children into the
		// refreshable view. Index -1 appends, giving header, content, footer. The labels start at
		// height 0 and the content takes the rest by weight 1.
		super.addView(mHeaderView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooterView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private TextView createLoadingView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xff999999);
		view.setVisibility(View.GONE);
		return view;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children from inflation or callers go into the refreshable view, so it must be a
		// ViewGroup.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final boolean isHeaderShown() {
		return mHeaderShown;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		// The two listener kinds are exclusive; setting one clears the other.
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * A programmatic refresh always uses the header and is ignored while one is already running.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			mPullFromStart = true;
			startRefreshing();
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mBeingDragged = false;
		hideLoadingView(mHeaderView);
		hideLoadingView(mFooterView);
	}

	private boolean canPullFromStart() {
		// canScrollVertically(-1) returning false means the content is at its top, so a downward
		// pull may begin.
		return (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && !mRefreshableView.canScrollVertically(-1);
	}

	private boolean canPullFromEnd() {
		return (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && !mRefreshableView.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing or disabled, every gesture goes to the child.
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			// Positive dy is a downward drag, and it must exceed the slop: with an 8 px slop, a
			// move of 9 px down qualifies.
			if (dy > mTouchSlop && canPullFromStart()) {
				mPullFromStart = true;
				mBeingDragged = true;
			} else if (dy < -mTouchSlop && canPullFromEnd()) {
				mPullFromStart = false;
				mBeingDragged = true;
			}
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		// dy is computed before the switch. On ACTION_DOWN it uses the old mInitialY and is not
		// read.
		float dy = event.getY() - mInitialY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			// Claims the gesture only when some pull is possible, so later moves arrive here.
			return canPullFromStart() || canPullFromEnd();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				// A drag that began on this view itself, without interception, is checked against
				// the slop here.
				onInterceptTouchEvent(event);
			}
			if (mBeingDragged) {
				// The label follows half the finger travel, clamped at zero. At density 2 the
				// threshold is 96 px, so 200 px down gives 100 px and the text switches to the
				// release prompt.
				int distance = (int) Math.max(0, (mPullFromStart ? dy : -dy) / 2);
				TextView view = mPullFromStart ? mHeaderView : mFooterView;
				view.setText(distance >= mRefreshDistance ? TEXT_RELEASE : TEXT_PULL);
				showLoadingView(view, distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				// Release uses the same halved distance. Reaching the threshold refreshes;
				// otherwise onRefreshComplete hides both labels.
				if ((mPullFromStart ? dy : -dy) / 2 >= mRefreshDistance) {
					startRefreshing();
				} else {
					onRefreshComplete();
				}
			}
			return true;
		}
		return false;
	}

	private void startRefreshing() {
		mRefreshing = true;
		// Records whether the header, rather than the footer, is shown; callers read this through
		// isHeaderShown.
		mHeaderShown = mPullFromStart;
		TextView view = mPullFromStart ? mHeaderView : mFooterView;
		view.setText(TEXT_REFRESHING);
		showLoadingView(view, mRefreshDistance);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mPullFromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void showLoadingView(TextView view, int height) {
		// The height is written into the layout params that init set when adding the view.
		view.getLayoutParams().height = height;
		view.setVisibility(View.VISIBLE);
		view.requestLayout();
	}

	private void hideLoadingView(TextView view) {
		view.getLayoutParams().height = 0;
		view.setVisibility(View.GONE);
	}
}
