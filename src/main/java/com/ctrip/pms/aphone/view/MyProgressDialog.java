/*
 * A progress dialog with no title and a transparent window background, showing an icon and an
 * optional caption. setText makes the caption visible and places it on any side of the icon;
 * dismissText hides it again. show does nothing while the owning Activity is finishing.
 */
package com.ctrip.pms.aphone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;

public class MyProgressDialog extends Dialog {
	public static enum ProgressTextPosition {
		LEFT, RIGHT, TOP, BOTTOM
	}

	private TextView text;
	private View icon;
	/**
	 * Kept for show, which casts it to Activity, so the dialog must be created with an Activity
	 * context.
	 */
	private Context context;

	public MyProgressDialog(Context context) {
		super(context);
		this.context = context;
		// Must run before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.my_progress_dialog);
		text = (TextView) findViewById(R.id.progress_text);
		icon = findViewById(R.id.progress_icon);
	}

	public void setText(String text, ProgressTextPosition position) {
		this.text.setVisibility(View.VISIBLE);
		this.text.setText(text);
		// New params on every call, so rules from an earlier position do not linger; e.g. LEFT
		// then TOP leaves only ABOVE and CENTER_HORIZONTAL.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch (position) {
			case LEFT:
				params.addRule(RelativeLayout.LEFT_OF, icon.getId());
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case TOP:
				params.addRule(RelativeLayout.ABOVE, icon.getId());
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case RIGHT:
				params.addRule(RelativeLayout.RIGHT_OF, icon.getId());
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case BOTTOM:
				params.addRule(RelativeLayout.BELOW, icon.getId());
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
		}
		this.text.setLayoutParams(params);
	}

	public void dismissText() {
		text.setVisibility(View.GONE);
	}

	@Override
	public void show() {
		Activity activity = (Activity) context;
		// Skipping show on a finishing activity avoids attaching a window to an activity that is
		// going away.
		if (!activity.isFinishing()) {
			super.show();
		}
	}
}
