/*
 * Footer row for the order list that shows a progress indicator with a message, or hides itself.
 * It finds its child views once inflation finishes, so it works only when inflated from a layout
 * that holds those ids.
 */
package com.ctrip.pms.aphone.ui.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;

public class OrderListFooter extends RelativeLayout {

	private TextView msgTextView;
	private View progressView;
	View root;
	
	public OrderListFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}		
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
	
	/**
	 * Runs from onFinishInflate because the children exist only after inflation. Until then root
	 * stays null, and hide and both show methods do nothing.
	 */
	private void init(){
		root = findViewById(R.id.order_list_footer_root);
		progressView = findViewById(R.id.order_list_footer_progress);
		msgTextView = (TextView)findViewById(R.id.order_list_footer_text);
	}
	
	public void hide(){
		if(root != null){
			root.setVisibility(View.GONE);
		}
	}
	
	public void show(){
		if(root != null){
			root.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
			msgTextView.setText(R.string.load_more);
		}
	}
	
	public void show(boolean showProgress, String msg){
		if(root != null){
			root.setVisibility(View.VISIBLE);
			progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
			msgTextView.setText(msg);
		}
	}
}
