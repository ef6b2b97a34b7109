/*
 * A layout filled with small tag labels: setOrder turns each dictionary entry into a
 * white-on-sky-blue TextView showing the entry's Key and appends it to this layout.
 */
package com.ctrip.pms.aphone.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.utils.UnitConverter;

import java.util.ArrayList;

public class OrderLabel extends LinearLayout {
    public OrderLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    


    public void setOrder( ArrayList<DictionaryInfo> order ) {
        // A null or empty list returns early and leaves the current children untouched instead of
        // clearing them.
        if(order == null || order.size() == 0) {
            return;
        }
        
        // Existing children are never removed, so calling setOrder twice with two entries each
        // leaves four labels.
        for(DictionaryInfo comment : order) {
            TextView maker = new TextView(getContext());
            // Adds 3 dp of horizontal padding on each side, converted to pixels for the current
            // density, and no vertical padding. The 5 dp left margin set below separates
            // neighbouring tags.
            maker.setPadding(UnitConverter.dip2px(getContext(), 3), 0, UnitConverter.dip2px(getContext(), 3), 0);
            maker.setTextColor(Color.WHITE);
            maker.setText(comment.Key);
            maker.setGravity(Gravity.CENTER);
            maker.setBackgroundColor(getResources().getColor(R.color.ebooking_sky_blue_bg));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = UnitConverter.dip2px(getContext(), 5);
            maker.setLayoutParams(layoutParams);
            addView(maker);
        }
    }
}
