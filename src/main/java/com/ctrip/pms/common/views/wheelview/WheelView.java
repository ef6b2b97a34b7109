/*
 * Picker wheel that draws the adapter's items in rows around currentItem and moves them by drag
 * and fling. A drag adds pixels to scrollingOffset. doScroll turns each whole item height of
 * offset into a step of currentItem, wrapping on a cyclic wheel and clamping otherwise, and keeps
 * the remainder as offset. On release, a fast fling is played by the Scroller through
 * scrollRunnable; then justify animates the leftover offset to zero, and finishScrolling clears
 * the state and tells the scroll listeners. Changing listeners hear from setCurrentItem. Item
 * views are cached per row slot and handed back to the adapter for reuse.
 */
package com.ctrip.pms.common.views.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ctrip.pms.common.views.wheelview.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Numeric wheel view: draws the visible items around the current one, scrolls by drag and fling.
 */
public class WheelView extends View {

    /** Top and bottom shadows colors */
    private int[] SHADOWS_COLORS = new int[] { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };

    /**
     * Rows shown at once; the measured height is the item height times this.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * 0 means not yet measured. getItemHeight measures it lazily, and setViewAdapter resets it.
     */
    private int itemHeight = 0;
    private boolean isCyclic = false;

    private WheelViewAdapter viewAdapter;
    /**
     * Sized visibleItems / 2 * 2 + 3 by getItemView; 5 visible rows give 7 slots.
     */
    private View[] itemViews = new View[0];

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Last Scroller y applied by scrollRunnable. It is set to 0 before each fling or justify,
     * since both scrolls start at y = 0.
     */
    private int lastScrollY;
    private float lastTouchY;
    /**
     * Pixel shift of the rows from their resting place; a positive value moves them down.
     */
    private int scrollingOffset;
    private boolean isScrollingPerformed;
    /**
     * True while justify's animation runs, so that scrollRunnable ends with finishScrolling rather
     * than justifying again.
     */
    private boolean justifying;
    private int minFlingVelocity;

    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private Paint centerPaint;

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(0xFFCCCCCC);
        // The center lines are one dp thick.
        centerPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        setShadowColor(SHADOWS_COLORS[0], SHADOWS_COLORS[1], SHADOWS_COLORS[2]);
    }

    public void setInterpolator(Interpolator interpolator) {
        // Stops the current scroll first; scrollRunnable reads this field, so it would go on with
        // the new Scroller.
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Cleared so the height is measured again from the new adapter's views.
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public void setShadowColor(int start, int middle, int end) {
        SHADOWS_COLORS = new int[] { start, middle, end };
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Sets the current item; a cyclic wheel wraps the index, otherwise it is kept within the items.
     */
    public void setCurrentItem(int index) {
        int itemCount = getItemsCount();
        if (itemCount == 0) {
            return;
        }
        if (isCyclic) {
            // A cyclic wheel wraps: with 10 items, -3 becomes 7 and 12 becomes 2. Otherwise the
            // index is clamped, so 12 becomes 9.
            while (index < 0) {
                index += itemCount;
            }
            index %= itemCount;
        } else {
            index = Math.max(0, Math.min(index, itemCount - 1));
        }
        // Always drops any partial scroll. doScroll puts its remainder back right after calling
        // this.
        scrollingOffset = 0;
        // Listeners hear only of a real change, with the old and the new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private View getItemView(int slot, int index) {
        // Replaces the cache when visibleItems has changed its size. The old views are dropped.
        if (itemViews.length != visibleItems / 2 * 2 + 3) {
            itemViews = new View[visibleItems / 2 * 2 + 3];
        }
        // Hands the slot's previous view to the adapter to reuse. Callers pass an index within 0
        // to count - 1.
        View view = viewAdapter.getItem(index, itemViews[slot], null);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemViews[slot] = view;
        return view;
    }

    /**
     * Measures the current item once, with unspecified size, and caches the result. If that gives
     * 0, it returns the view height divided by visibleItems without caching it: 250 px over 5 rows
     * gives 50.
     */
    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            View view = getItemView(0, currentItem);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
        }
        if (itemHeight <= 0 && visibleItems > 0) {
            return getHeight() / visibleItems;
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the current item's natural width plus padding; height is visibleItems rows.
        // resolveSize fits both to the parent's specs.
        int width = 0;
        if (getItemsCount() > 0) {
            View view = getItemView(0, currentItem);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemCount = getItemsCount();
        int height = getItemHeight();
        if (itemCount > 0 && height > 0) {
            int width = getWidth();
            int center = getHeight() / 2;
            // One extra row on each side so rows scrolling in are already drawn: 5 visible rows
            // give half = 3, rows -3 to 3, and slots 0 to 6.
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (isCyclic) {
                    // The double modulo keeps negative indexes in range: -1 with 10 items gives 9.
                    index = ((index % itemCount) + itemCount) % itemCount;
                } else if (index < 0 || index >= itemCount) {
                    continue;
                }
                View view = getItemView(i + half, index);
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, height);
                canvas.save();
                // The top of row i is center - height / 2 + i * height + offset. With a 250 px
                // view and 50 px rows, row 0 starts at 100 and row -1 at 50.
                canvas.translate(0, center - height / 2 + i * height + scrollingOffset);
                view.draw(canvas);
                canvas.restore();
            }
            // These lines frame the center row.
            canvas.drawLine(0, center - height / 2, width, center - height / 2, centerPaint);
            canvas.drawLine(0, center + height / 2, width, center + height / 2, centerPaint);
        }
        // Shadows cover the top and bottom thirds and are drawn over the items.
        int shadowHeight = getHeight() / 3;
        topShadow.setBounds(0, 0, getWidth(), shadowHeight);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still takes the event but ignores it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            scroller.forceFinished(true);
            removeCallbacks(scrollRunnable);
            justifying = false;
            if (getParent() != null) {
                // Keeps the parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // The int cast drops fractions, and lastTouchY moves only on a whole-pixel step, so
            // slow sub-pixel moves add up.
            int distance = (int) (event.getY() - lastTouchY);
            if (distance != 0) {
                startScrolling();
                doScroll(distance);
                lastTouchY = event.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            int velocity = (int) velocityTracker.getYVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            // A tap without movement neither flings nor justifies.
            if (isScrollingPerformed) {
                lastScrollY = 0;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The fling starts at 0 with nearly unbounded limits; doScroll clamps a
                    // non-cyclic wheel at its ends.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                    postOnAnimation(scrollRunnable);
                } else {
                    justify();
                }
            }
            break;
        }
        return true;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * With 50 px rows, offset 0 and delta 30: the offset becomes 30, round(0.6) = 1, and pos =
     * currentItem - 1, so dragging down selects the previous item; the remainder is 30 - 50 = -20.
     * On a non-cyclic wheel at item 0, pos clamps to 0, count becomes 0, and the edge check below
     * drops the offset.
     */
    private void doScroll(int delta) {
        int height = getItemHeight();
        int itemCount = getItemsCount();
        if (height <= 0 || itemCount == 0) {
            return;
        }
        scrollingOffset += delta;
        int count = Math.round((float) scrollingOffset / height);
        if (count != 0) {
            int pos = currentItem - count;
            if (isCyclic) {
                pos = ((pos % itemCount) + itemCount) % itemCount;
            } else {
                pos = Math.max(0, Math.min(pos, itemCount - 1));
                count = currentItem - pos;
            }
            // Computed before setCurrentItem, which zeroes scrollingOffset.
            int offset = scrollingOffset - count * height;
            setCurrentItem(pos);
            scrollingOffset = offset;
        }
        // A non-cyclic wheel cannot be pulled past its first or last item.
        if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0)
                || (currentItem == itemCount - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    private void justify() {
        if (scrollingOffset != 0) {
            justifying = true;
            lastScrollY = 0;
            // Scrolls back by the leftover offset in 200 ms, starting from y = 0.
            scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
            postOnAnimation(scrollRunnable);
        } else {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        justifying = false;
        scrollingOffset = 0;
        invalidate();
        // Scroll listeners are told only if a scroll had started, and only once.
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Feeds the Scroller's change since the last frame into doScroll. When the scroll
            // ends, a fling goes on to justify, and a justify goes on to finishScrolling.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (justifying) {
                finishScrolling();
            } else {
                justify();
            }
        }
    };
}
