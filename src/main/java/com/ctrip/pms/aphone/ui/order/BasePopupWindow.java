/*
 * Base for popups made of a title bar (left, centre and right text views) above a content area,
 * all inflated from one layout. The constructor builds and wires the views and applies the window
 * settings. It then calls the abstract config hooks so a subclass can fill the title bar and
 * content. When configAutoLight returns true, the screen is dimmed on creation and restored on
 * dismiss. Left and right taps are reported to OnDoneListener as cancel and confirm, and the
 * setters return this for chaining.
 */
package com.ctrip.pms.aphone.ui.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.utils.ScreenUtils;

public abstract class BasePopupWindow extends PopupWindow implements OnClickListener {
	public static final int DIRECTION_LEFT_TO_RIGHT = 0;
	public static final int DIRECTION_RIGHT_TO_LEFT = 1;
	public static final int DIRECTION_TOP_TO_BUTTOM = 2;
	public static final int DIRECTION_BOTTOM_TO_TOP = 3;
	private LinearLayout mRootView;
	private RelativeLayout mTitleBar;
	private TextView mLeftTv;
	private TextView mCenterTv;
	private TextView mRightTv;
	private LinearLayout mContentView;
	private Context mContext;
	private int mWidth;
	private int mHeight;
	private OnDoneListener mOnDoneListener;

	public interface OnDoneListener {
		public void onCancel(BasePopupWindow window);

		public void onConfire(BasePopupWindow window);
	}

	public BasePopupWindow setOnDoneListener(OnDoneListener doneListener) {
		mOnDoneListener = doneListener;
		return this;
	}

	public abstract void configTitleBar(RelativeLayout mTitleBar);

	public abstract void configTitleBarLeftView(TextView mLeftTv);

	public abstract void configTitleBarCenterView(TextView mCenterTv);

	public abstract void configTitleBarRightView(TextView mRightTv);

	public abstract void configContentView(LinearLayout mContentView);

	public abstract boolean configAutoLight();

	/**
	 * Defaults to a popup sized to wrap its content.
	 */
	public BasePopupWindow(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public BasePopupWindow(Context context, int width, int height) {
		super();
		mContext = context;
		mWidth = width;
		mHeight = height;
		initViews();
		initEvents();
		setContentView(mRootView);
		setWidth(mWidth);
		setHeight(mHeight);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		// Dismiss when the user touches outside the popup
		setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches arrive as ACTION_OUTSIDE because outside-touchable is set. They
				// are consumed here, and every other event is passed on.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		// These hooks run inside the superclass constructor, before the subclass's own field
		// initializers and constructor body. Overrides can rely on the views passed in but not on
		// their own fields.
		configTitleBar(mTitleBar);
		configTitleBarLeftView(mLeftTv);
		configTitleBarCenterView(mCenterTv);
		configTitleBarRightView(mRightTv);
		configContentView(mContentView);
		if (configAutoLight()) {
			// When configAutoLight returns true, context must be an Activity, or this cast throws
			// ClassCastException.
			ScreenUtils.lightOff((Activity) context);
		}

	}

	private void initViews() {
		// Inflated without a parent, so the popup's size comes from setWidth and setHeight rather
		// than the root layout params.
		mRootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.base_popupwindow_layout, null);
		mTitleBar = (RelativeLayout) mRootView.findViewById(R.id.title_bar);
		mLeftTv = (TextView) mRootView.findViewById(R.id.left_tv);
		mCenterTv = (TextView) mRootView.findViewById(R.id.center_tv);
		mRightTv = (TextView) mRootView.findViewById(R.id.right_tv);
		mContentView = (LinearLayout) mRootView.findViewById(R.id.content_layout);
	}

	private void initEvents() {
		mLeftTv.setOnClickListener(this);
		mCenterTv.setOnClickListener(this);
		mRightTv.setOnClickListener(this);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// configAutoLight is asked again at dismiss, so an override must return the same
				// value both times for lightOff and lightOn to pair.
				if (configAutoLight()) {
					ScreenUtils.lightOn((Activity) mContext);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The centre view has a click listener but no case here, so its taps do nothing; with no
		// listener set, left and right taps are ignored too.
		switch (v.getId()) {
		case R.id.left_tv:
			if (mOnDoneListener != null) {
				mOnDoneListener.onCancel(this);
			}
			break;
		case R.id.right_tv:
			if (mOnDoneListener != null) {
				mOnDoneListener.onConfire(this);
			}
			break;
		}
	}

	/**
	 * Each of the four directions sets the same Popwindow_bottom_anim style; any other value
	 * leaves the animation style as it was.
	 */
	public BasePopupWindow configPopupAnim(int popupAnimDirection, int duration) {
		switch (popupAnimDirection) {
		case DIRECTION_LEFT_TO_RIGHT:
			setAnimationStyle(R.style.Popwindow_bottom_anim);
			break;
		case DIRECTION_RIGHT_TO_LEFT:
			setAnimationStyle(R.style.Popwindow_bottom_anim);
			break;
		case DIRECTION_TOP_TO_BUTTOM:
			setAnimationStyle(R.style.Popwindow_bottom_anim);
			break;
		case DIRECTION_BOTTOM_TO_TOP:
			setAnimationStyle(R.style.Popwindow_bottom_anim);
			break;
		}
		return this;
	}
}
