/*
 * Builds rounded, state-dependent backgrounds and themed text colors for views, all driven by one
 * shared theme color held in a process-wide singleton. Callers get the instance and call init
 * first: it stores the application context that dpToPx later reads through getDisplayMetrics2, and
 * calling dpToPx before init throws a NullPointerException on the null context. Background methods
 * give pressed and focused states a colour darkened with darken, and install the result through
 * setBackgroundCompat.
 */
package com.qihoo.updatesdk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class StyleHelper {
	private static StyleHelper instance = new StyleHelper();
	/**
	 * Static and filled lazily on the first dpToPx call, then reused for every later conversion.
	 */
	public static DisplayMetrics displayMetrics = null;

	private Context appContext;

	public int themeColor = Color.parseColor("#0A93DB");

	public static StyleHelper getInstance() {
		return instance;
	}

	public void init(Context context, int _themeColor) {
		appContext = context.getApplicationContext();
		// -1 means keep the default. Since -1 equals 0xFFFFFFFF, opaque white passed here also
		// leaves the default in place.
		if (_themeColor != -1){
			themeColor = _themeColor;
		}
	}

	public void setRoundBackground(View view, float rtl, float rtr,
                                   float rbr, float rbl) {
		// Each corner appears twice because the radii are x,y pairs in the order top-left,
		// top-right, bottom-right, bottom-left. The values are used as pixels, without dp
		// conversion.
		float[] outerR = new float[] { rtl, rtl, rtr, rtr, rbr, rbr, rbl, rbl };

		StateListDrawable buttonbg = new StateListDrawable();

		RoundRectShape rrshape = null;
		rrshape = new RoundRectShape(outerR, null, null);

		RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(themeColor);
		gd.setCornerRadii(outerR);
		gd.setStroke(dpToPx(1), themeColor);

		ShapeDrawable d;

		// The pressed and focused fill is a darkened theme colour with no stroke, while the normal
		// state keeps a 1dp stroke in the theme colour.
		d = new ShapeDrawable(rrshape);
		d.getPaint().setColor(darken(themeColor));
		// StateListDrawable uses the first entry whose states all match. The pressed and focused
		// entries must come before the enabled one, and the empty set, which matches anything,
		// must come last.
		buttonbg.addState(
				new int[] { android.R.attr.state_enabled,
						android.R.attr.state_focused }, d);
		buttonbg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, d);
		buttonbg.addState(new int[] { android.R.attr.state_focused }, d);
		buttonbg.addState(new int[] { android.R.attr.state_pressed }, d);
		buttonbg.addState(new int[] { android.R.attr.state_enabled }, gd);
		buttonbg.addState(new int[] {}, gd);

		setBackgroundCompat(view, buttonbg);
	}

	public void setButtonStyle(Button btn, float rtl, float rtr,
							   float rbr, float rbl) {
		float[] outerR = new float[] { rtl, rtl, rtr, rtr, rbr, rbr, rbl, rbl };

		StateListDrawable buttonbg = new StateListDrawable();

		RoundRectShape rrshape = null;
		rrshape = new RoundRectShape(outerR, null, null);

		RoundRectShape rrshape2 = null;
		rrshape2 = new RoundRectShape(outerR, null, null);

		GradientDrawable gd = new GradientDrawable();
		// Outlined style: white fill with a theme-colour border, and a darkened white when pressed
		// or focused.
		gd.setColor(0xFFFFFFFF);
		gd.setCornerRadii(outerR);
		gd.setStroke(dpToPx(1), themeColor);

		GradientDrawable pressGd = new GradientDrawable();
		pressGd.setColor(darken(0xFFFFFFFF));
		pressGd.setCornerRadii(outerR);
		pressGd.setStroke(dpToPx(1), themeColor);


		buttonbg.addState(
				new int[] { android.R.attr.state_enabled,
						android.R.attr.state_focused }, pressGd);
		buttonbg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressGd);
		buttonbg.addState(new int[] { android.R.attr.state_focused }, pressGd);
		buttonbg.addState(new int[] { android.R.attr.state_pressed }, pressGd);
		buttonbg.addState(new int[] { android.R.attr.state_enabled }, gd);
		buttonbg.addState(new int[] {}, gd);

		setBackgroundCompat(btn, buttonbg);
		btn.setTextColor(themeColor);
	}

    public void setRoundBackgroundColor(View view, int color, float rtl,
			float rtr, float rbr, float rbl) {
		float[] outerR = new float[] { rtl, rtl, rtr, rtr, rbr, rbr, rbl, rbl };

		StateListDrawable buttonbg = new StateListDrawable();

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color);
		gd.setCornerRadii(outerR);

		// Only one catch-all state is added, so the view shows no pressed or focused feedback.
		buttonbg.addState(new int[] {}, gd);
		setBackgroundCompat(view, buttonbg);
	}

	public void setImageStateColor(ImageView image, int c){
		StateListDrawable buttonbg = new StateListDrawable();

		SolidColorDrawable gd = new SolidColorDrawable();
		gd.setFillColor(c);

		SolidColorDrawable gd2 = new SolidColorDrawable();
		gd2.setFillColor(darken(c));

		buttonbg.addState(
				new int[] { android.R.attr.state_enabled,
						android.R.attr.state_focused }, gd2);
		buttonbg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, gd2);
		buttonbg.addState(new int[] { android.R.attr.state_focused }, gd2);
		buttonbg.addState(new int[] { android.R.attr.state_pressed }, gd2);
		buttonbg.addState(new int[] { android.R.attr.state_enabled }, gd);
		buttonbg.addState(new int[] {}, gd);

		// The state list becomes the image content, not the view background.
		image.setImageDrawable(buttonbg);
	}

	public void setTextThemeColor(TextView text) {
		text.setTextColor(themeColor);
	}

	public void lightenTextColor(TextView text) {
		text.setTextColor(lighten(text.getCurrentTextColor()));
	}

	/**
	 * Sets the background, choosing the new method if available.
	 *
	 * @param v
	 *            View
	 * @param d
	 *            Drawable
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackgroundCompat(final View v, final Drawable d) {
		// setBackground exists only from API 16. Older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackgroundDrawable(d);
		} else {
			v.setBackground(d);
		}
	}

	public int darken(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		// Lowers the HSV value (brightness) by 0.2, for example 0.86 to 0.66. HSVToColor(float[])
		// returns an opaque colour, so the input's alpha is dropped.
		hsv[2] = hsv[2] - 0.2f;
		return Color.HSVToColor(hsv);
	}
	public int lighten(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		// Raises the HSV value by 0.2. The result is opaque in the same way as darken.
		hsv[2] = hsv[2] + 0.2f;
		return Color.HSVToColor(hsv);
	}

	public int dpToPx(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For 1dp, density 1.5 gives
		// 1.5+0.5=2, and density 2.0 gives 2.5, which truncates to 2.
		return (int) (getDisplayMetrics2().density * dp + 0.5f);
	}

	public DisplayMetrics getDisplayMetrics2() {
		if (displayMetrics == null) {
			// Read once from the context set by init. Later changes to the display metrics are not
			// picked up.
			displayMetrics = appContext.getResources().getDisplayMetrics();
		}
		return displayMetrics;
	}
}
