/*
 * Shows short text messages as a toast, optionally with an icon beside the text, at either the
 * bottom or the centre of the screen. The four public methods all funnel into showWithIcon,
 * passing 0 when no icon is wanted along with a placement constant. One static Toast serves every
 * call: the first call inflates its layout, and later calls only swap the icon, text and gravity
 * before showing it again, so a new message replaces the current one instead of queueing another
 * toast.
 */
package com.ctrip.pms.common.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.common.R;

public class AdvanceToast {


    /**
     * Placement codes for showWithIcon; only sPostionCenter is compared there, so any other value
     * puts the toast at the bottom.
     */
    private static int sPostionLeft = 0;
    private static int sPostionRight = 1;
    private static int sPostionTop = 2;
    private static int sPostionButton = 3;
    private static int sPostionCenter = 4;
    /**
     * Created lazily by the first showWithIcon call with that call's Context, then reused by every
     * later call.
     */
    private static Toast mLeftIconToast;
    
    
    /**
     * 在底部显示文字提示
     * @param context
     * @param msg
     */
    public static void show(Context context,String msg){
    	
    	showWithIcon(context, 0, sPostionLeft, sPostionButton, msg);
    }
    
    /**
     * 在中心显示文字提示
     * @param context
     * @param msg
     */
    public static void showAtCenter(Context context,String msg){
    	
    	showWithIcon(context, 0, sPostionLeft, sPostionCenter, msg);
    }
    
    
    /**
     * 在左边显示一个icon，，底部显示文字提示
     * @param context
     * @param drawableResource
     * @param msg
     */
    public static void showWithLeftIcon(Context context,int drawableResource,String msg){
    	showWithIcon(context, drawableResource, sPostionLeft, sPostionButton,msg);
    }
    
    
    /**
     * 在左边显示一个icon，，居中显示文字提示
     * @param context
     * @param drawableResource
     * @param msg
     */
    public static void shwoAtCenterWithLeftIcon(Context context,int drawableResource,String msg){
    	
    	showWithIcon(context, drawableResource, sPostionLeft, sPostionCenter,msg);
    }
    
	private static void showWithIcon(Context context,int drawableResource,int iconPostion, int toastPostion, String msg) {

		if (mLeftIconToast == null) {
			mLeftIconToast = new Toast(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.toast_with_left_icon_layout, null);
			ImageView leftIcon = (ImageView) view.findViewById(R.id.icon_left);
			
			// A resource id of 0 means no icon, so the image view is removed from layout and the
			// text takes its space.
			if(drawableResource==0){
				leftIcon.setVisibility(View.GONE);
			}else{
				leftIcon.setImageResource(drawableResource);
			}
			
			
			TextView textView = (TextView) view.findViewById(R.id.msg_center);
			textView.setGravity(Gravity.CENTER);
			textView.setText(msg);
			
			mLeftIconToast.setView(view);
			if (toastPostion == sPostionCenter) {
				mLeftIconToast.setGravity(Gravity.CENTER, 0, 0);
			}else{
				// Bottom placement sits 200 pixels above the bottom edge.
				mLeftIconToast.setGravity(Gravity.BOTTOM, 0, 200);
			}
			
		} else {
			ImageView leftIcon = (ImageView) mLeftIconToast.getView().findViewById(R.id.icon_left);
			TextView centerMsg = (TextView) mLeftIconToast.getView().findViewById(R.id.msg_center);
			// Visibility is set both ways because an earlier call may have hidden the icon;
			// resource 0 also clears the previous image.
			leftIcon.setImageResource(drawableResource);
			leftIcon.setVisibility(drawableResource == 0 ? View.GONE : View.VISIBLE);
			centerMsg.setText(msg);
			if (toastPostion == sPostionCenter) {
				mLeftIconToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				mLeftIconToast.setGravity(Gravity.BOTTOM, 0, 200);
			}

		}
		
		mLeftIconToast.show();
	}

}
