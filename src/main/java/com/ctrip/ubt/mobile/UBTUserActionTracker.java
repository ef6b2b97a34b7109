/*
 * Turns user taps into analytics events. After a hooked Activity method runs with a MotionEvent as
 * its first argument, the tracker copies the event and passes it, with the window's decor view, to
 * a background AsyncTask. When action tracking is switched on, the task finds the innermost
 * visible view under the touch. It then builds an XPath-like string from that view's class chain,
 * its text or hint, and the coordinates. That string is sent with the current page name as a
 * "ubt.action" event, unless it is still just the bare prefix.
 */
package com.ctrip.ubt.mobile;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.fx.ubt.missile.client.MethodWrapper;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.mobile.util.TaskUtils;

import java.util.HashMap;
import java.util.Map;

public class UBTUserActionTracker implements MethodWrapper{

    /**
     * getClickXPath returns exactly this string when it finds nothing, so doInBackground treats
     * equality with it as "nothing to report".
     */
    private final static String prefixPath = "//CTRIP_ANDROID_VIEW/PhoneWindow/DecorView";
    private static final String tag = "UBTUserActionTracker";
    @Override
    public Map<String, Object> before(Object owner, Object... arguments) {
        LogCatUtil.i(tag, "invoke before method.");
        // Returning null means no inject context is built; after ignores injectContext anyway.
        return null;
    }

    @Override
    public void after(Map<String, Object> injectContext, Object result, Object owner, Object... arguments) {
        // A non-Activity owner, a non-MotionEvent first argument or an empty argument list throws
        // here. The error is caught and logged, so the hooked method's caller never sees it.
        try{
            Activity activity = (Activity) owner;
            MotionEvent event = (MotionEvent) arguments[0];
            ubtUserActionTracker(activity.getWindow().getDecorView(), event);
            
        }catch(Throwable t){
            LogCatUtil.e(tag, t.getLocalizedMessage(), t);
        }
    }

    public void ubtUserActionTracker(View view, MotionEvent event){
        try{
            // MotionEvent.obtain makes a copy because the framework may recycle the original once
            // dispatch returns, and the task reads it later on another thread.
            TaskUtils.executeAsyncTask(new TrackerTask(),new TrackerModle(view, MotionEvent.obtain(event)));
        }catch(Throwable e){
            LogCatUtil.e(tag, SystemUtil.getStackTrace(e));
        }
    }



    /**
     * Pairs the view with the copied event so both travel as the AsyncTask's single parameter.
     */
    private  static class TrackerModle{
        private View view;
        private MotionEvent event;

        private TrackerModle(View view, MotionEvent event){
            this.view = view;
            this.event = event;
        }

        public View getView() {
            return view;
        }

        public MotionEvent getMotionEvent() {
            return event;
        }
    }

    private static class TrackerTask extends AsyncTask<TrackerModle, Void, Boolean>{

        @Override
        protected Boolean doInBackground(TrackerModle... params) {
            Boolean success;
            try{
                // The tracking switch is checked on the background thread for each event.
                if(params.length >= 1 && DispatcherContext.getInstance().switchActionTrack()){
                    View v = params[0].getView();
                    MotionEvent ev = params[0].getMotionEvent();
                    Map<String,Object> map = new HashMap<String,Object>(4);
                    String path = getClickXPath(v, ev);
                    if(!prefixPath.equals(path)){
                        map.put("path", path);
                        map.put("page", getPage());
                        LogCatUtil.d(tag, map.toString());
                        UBTMobileAgent.getInstance().sendEvent("ubt.action", "", "auto", map);
                    }
                }
                // Also true when tracking is off or nothing was sent; false only when an Exception
                // escapes.
                success = true;
            }catch(Exception ex){
                success = false;
                LogCatUtil.e(tag, ex.getMessage(), ex);
            }
            return success;
        }

        private String getClickXPath(View root_view, MotionEvent mEvent){
            StringBuilder cxPath = new StringBuilder();
            cxPath.append(prefixPath);
            String value = "";

            try{
                int[] location = new int[2];
                int rawX = (int) mEvent.getRawX();
                int rawY = (int) mEvent.getRawY();

                // Only ACTION_UP yields a path; any other action leaves just the prefix, which
                // doInBackground then drops.
                if(mEvent.getAction() == MotionEvent.ACTION_UP){
                    View clickView = searchClickView(root_view, mEvent);

                    if(clickView != null){
                        clickView.getLocationOnScreen(location);

                        // EditText is tested first because it is itself a TextView; for it, the
                        // hint is recorded rather than the typed text.
                        if(clickView instanceof EditText){
                            value = String.valueOf(((EditText) clickView).getHint());
                        }else if(clickView instanceof TextView || clickView instanceof Button){
                            value = String.valueOf(((TextView)clickView).getText());
                        }
                        // Example: DecorView → LinearLayout → Button yields
                        // "/LinearLayout/Button". The decor view's own name is omitted because its
                        // parent is not a View, and the prefix already ends in DecorView.
                        String p = clickView.getParent() != null ? getParentView(clickView) : clickView.getClass().getSimpleName();
                        cxPath.append(p);

                        if(!TextUtils.isEmpty(value)){
                            cxPath.append(String.format("[@title=%s]", value));
                        }

                        // rx and ry are the touch offsets inside the clicked view. For a raw touch
                        // at (300,500) on a view at (100,450), rx is 200 and ry is 50.
                        String x = String.format("[@x=%d][@y=%d][@rx=%d][@ry=%d]",rawX, rawY, (rawX-location[0]),(rawY-location[1]));
                        cxPath.append(x);
                    }
                }
            }catch(Throwable e){
                LogCatUtil.e(tag, e.getMessage());
            }

            return cxPath.toString();

        }

        /**
         * Depth-first search that visits children from last index to first, so among overlapping
         * children the one drawn on top wins. It returns the deepest descendant containing the
         * point, else the view itself if it contains the point, else null.
         */
        private View searchClickView(View root_view, MotionEvent mEvent){
            View targetView = null;
            try{
                if(isInView(root_view, mEvent)){

                    if(root_view instanceof ViewGroup){
                        ViewGroup viewgroup = (ViewGroup) root_view;
                        for(int index = viewgroup.getChildCount()-1; index >= 0; index--){
                            View tempView = viewgroup.getChildAt(index);
                            targetView = searchClickView(tempView, mEvent);
                            if(targetView != null){
                                return targetView;
                            }
                        }
                    }

                    targetView = root_view;
                }
            }catch(Throwable e){
                LogCatUtil.e(tag, e.getMessage());
            }
            return targetView;
        }

        /**
         * Screen coordinates are compared with the event's raw coordinates. Edges are inclusive: a
         * view at left 100 with width 50 accepts x from 100 through 150.
         */
        private boolean isInView(View root_view, MotionEvent mEvent){
            boolean isIn = false;
            if(root_view == null || root_view.getVisibility() == View.INVISIBLE || root_view.getVisibility() == View.GONE){
                return isIn;
            }

            try{
                float rawx = mEvent.getRawX();
                float rawy = mEvent.getRawY();
                int[] location = new int[2];
                root_view.getLocationOnScreen(location);

                int left = location[0];
                int top = location[1];
                int right = left + root_view.getWidth();
                int bottom = top + root_view.getHeight();

                if(rawx >= left && rawx <= right && rawy >= top && rawy <= bottom ){
                    isIn = true;
                }
            }catch(Throwable e){
                LogCatUtil.e(tag, e.getMessage());
            }

            return isIn;
        }

        private String getParentView(View v){
            // Recursion stops at the first ancestor whose parent is not a View, contributing an
            // empty prefix there.
            if(v == null || !(v.getParent() instanceof View)) return "";
            return getParentView((View)v.getParent()) +"/"+v.getClass().getSimpleName();
        }

        private String getPage(){
            // Stays "" when the agent has no current page.
            String page = "";
            Map<String,String> currentPageInfo = UBTMobileAgent.getInstance().getCurrentPage();
            if(currentPageInfo!=null){
                page = currentPageInfo.get("page");
            }
            return page;
        }
    }

}
