/*
 * Applies typefaces loaded from the app's assets to TextView widgets.
 */
package com.ctrip.pms.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 字体工具类
 * 
 * 
 */
public class FontsUtils {

	/**
	 * 设置字体
	 * 
	 * @param context
	 *            上下文
	 * @param textView
	 *            文本控件
	 * @param typeFilePath
	 *            字体文件路径
	 */
	public static void setTypeface(Context context, TextView textView,
			String typeFilePath) {
		// A new Typeface is built from the asset file on every call, with nothing cached.
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
				typeFilePath);
		textView.setTypeface(typeFace);
	}
	
	public static void supportSvg(TextView textView){
		// Uses the view's own context to reach the assets, so the caller needs no Context
		// argument.
		Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), "icon.ttf");
		textView.setTypeface(typeface);
	}
}
