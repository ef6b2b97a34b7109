/*
 * Loads a font from the app's assets by its path and applies it to a text view, on every call.
 */
package com.android.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontsUtils
{

	public static void setTypeface(Context context, TextView tv, String fontString)
	{
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(), fontString);
		tv.setTypeface(typeFace);
	}
	
}
