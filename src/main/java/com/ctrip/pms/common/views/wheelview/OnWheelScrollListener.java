package com.ctrip.pms.common.views.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when wheel view gets scrolled
 * <li>The onScrollingFinished() method is called when wheel view is scrolled and stopped
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling is started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling is finished.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);

}
