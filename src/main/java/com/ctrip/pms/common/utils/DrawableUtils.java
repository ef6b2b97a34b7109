package com.ctrip.pms.common.utils;

import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {

    /**
     * 特殊形状
     * @param shapeType
     * @param strokeWith you should use dip to px
     * @param strokeColor
     * @param bgColor
     * @param radius you should use dip to px
     */
    public static GradientDrawable getGradientDrawable(int shapeType, int strokeWith, int strokeColor, int bgColor, int radius){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shapeType);
        if (strokeWith != 0){
            drawable.setStroke(strokeWith, strokeColor);
        }
        drawable.setColor(bgColor);
        drawable.setCornerRadius(radius);

        return drawable;
    }
}
