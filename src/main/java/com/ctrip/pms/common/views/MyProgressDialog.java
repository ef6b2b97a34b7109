/*
 * A borderless, transparent progress dialog with an icon and an optional caption. The caption is
 * laid out relative to the icon, and the dialog refuses to show once its host activity is
 * finishing.
 */
package com.ctrip.pms.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.common.R;

public class MyProgressDialog extends Dialog {
	private Context context;
	private TextView text;
	private View icon;
	
	public MyProgressDialog(Context context) {
		super(context);
		this.context = context;
		// The title feature must be requested before setContentView, or the window would keep its
		// title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		setContentView(R.layout.my_progress_dialog);
		this.text = (TextView)findViewById(R.id.progress_text);
		this.icon = findViewById(R.id.progress_icon);
	}
	
	public enum ProgressTextPosition{
		LEFT, RIGHT, TOP, BOTTOM;
	}
	
	/**
	 * Replaces the caption's layout params, so only the chosen side's rules remain after a
	 * repeated call.
	 */
	public void setText(String text, ProgressTextPosition position){
		this.text.setVisibility(View.VISIBLE);
		this.text.setText(text);
		android.widget.RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch(position){
		case LEFT:
			param.addRule(RelativeLayout.LEFT_OF, icon.getId());
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			break;
		case TOP:
			param.addRule(RelativeLayout.ABOVE, icon.getId());
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		case RIGHT:
			param.addRule(RelativeLayout.RIGHT_OF, icon.getId());
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			break;
		case BOTTOM:
			param.addRule(RelativeLayout.BELOW, icon.getId());
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		}
		this.text.setLayoutParams(param);
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden caption takes no space next to the icon.
	 */
	public void dismissText(){
		text.setVisibility(View.GONE);
	}
	
	@Override
	public void show() {
		// The constructor's context must be an Activity, or this cast throws.
		Activity activity = (Activity) context;
		if(!activity.isFinishing()){
			super.show();
		}
	}
}
