/*
 * A text view that shows the cancel string and, when tapped, asks its host activity to handle a
 * back press, so it works as a back or cancel control.
 */
package com.ctrip.pms.aphone.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;

public class BackTextButton extends TextView {

    public BackTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setText(getResources().getString(R.string.cancel));
        // The context is cast to Activity on each click, so this view must be inflated with an
        // activity context. Any other context throws ClassCastException when the view is tapped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }
}
