/*
 * Scrolls one oversized child in both directions at once. It drives a separate date-header
 * scroller and a room-column scroller so they track its offsets. Touches are intercepted once a
 * move passes the touch slop, or at once when a down lands during a fling. onTouchEvent then
 * scrolls by finger deltas and hands release velocity to an OverScroller. computeScroll advances
 * the fling. Every scroll passes through the clamped scrollTo, and onScrollChanged copies x to the
 * header and y to the column.
 */
package com.ctrip.pms.aphone.ui.room.r2d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.ctrip.pms.common.views.AdvanceHorizontalScrollView;
import com.ctrip.pms.common.views.AdvanceScrollView;

/**
 * Scrolls its child both ways and makes the date header follow its x and the room column follow its y.
 */
public class CustomScrollView extends FrameLayout {

	/**
	 * Follows only this view's horizontal offset.
	 */
	private AdvanceHorizontalScrollView mHorizontalScrollView;
	/**
	 * Follows only this view's vertical offset.
	 */
	private AdvanceScrollView mVerticalScrollView;

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private float mLastX, mLastY;
	private boolean mDragging;

	public CustomScrollView(Context context) {
		super(context);
		init(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setScrollView(AdvanceHorizontalScrollView horizontalScrollView, AdvanceScrollView verticalScrollView) {
		mHorizontalScrollView = horizontalScrollView;
		mVerticalScrollView = verticalScrollView;
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// The child is measured without limits, so it keeps its full size and can be larger than
		// this frame in both directions.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	private int getMaxScrollX() {
		// For example, a 1500-pixel-wide child in a 1000-pixel frame allows 500. A child narrower
		// than the frame allows 0.
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
	}

	private int getMaxScrollY() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return getChildCount() == 0 ? getWidth() : getChildAt(0).getWidth();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return getChildCount() == 0 ? getHeight() : getChildAt(0).getHeight();
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll, including scrollBy and fling steps, is clamped here. Overscroll never
		// reaches the linked views.
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mHorizontalScrollView != null) {
			// The header scrolls only in x and the column only in y, so each stays aligned with
			// the grid.
			mHorizontalScrollView.scrollTo(l, 0);
		}
		if (mVerticalScrollView != null) {
			mVerticalScrollView.scrollTo(0, t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			// A down during a running fling is intercepted straight away, and the fling is
			// stopped, so the touch halts the grid instead of reaching a cell.
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move beyond the slop on either axis starts a drag. Smaller moves leave the touch
			// with the children.
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop || Math.abs(ev.getY() - mLastY) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Content follows the finger. For example, a finger moving 30 pixels left gives a
			// scrollBy of +30 in x.
			scrollBy((int) (mLastX - ev.getX()), (int) (mLastY - ev.getY()));
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is measured in pixels per second, to match the fling threshold.
			mVelocityTracker.computeCurrentVelocity(1000);
			int vx = (int) mVelocityTracker.getXVelocity();
			int vy = (int) mVelocityTracker.getYVelocity();
			if (Math.abs(vx) > mMinFlingVelocity || Math.abs(vy) > mMinFlingVelocity) {
				// Velocities are negated because the scroll offset moves opposite to the finger.
				// The bounds match the clamp in scrollTo.
				mScroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, getMaxScrollX(), 0, getMaxScrollY());
				postInvalidateOnAnimation();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// The tracker is released on up and cancel, and the next event obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame moves to the scroller's position and asks for another frame until the
			// fling ends.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
