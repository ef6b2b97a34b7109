/*
 * An image button showing the home icon; on tap it starts HomeActivity from the view's own
 * context.
 */
package com.ctrip.pms.aphone.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.home.HomeActivity;

public class HomeButton extends ImageView {

	public HomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		setImageResource(R.drawable.home_button);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No extras or flags are set, so HomeActivity starts in its default state with
				// whatever launch behaviour its manifest entry defines.
				Intent intent = new Intent(getContext(), HomeActivity.class);
				getContext().startActivity(intent);
			}
		});
	}
}
