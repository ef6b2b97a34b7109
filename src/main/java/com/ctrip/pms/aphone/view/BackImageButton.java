/*
 * Image button that runs the host activity's back handling when tapped, so a layout gets a working
 * back button with no extra code.
 */
package com.ctrip.pms.aphone.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class BackImageButton extends ImageButton {

    public BackImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The view's context must be an Activity, otherwise the cast throws ClassCastException on
        // click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }
}
