/*
 * Dims or restores an activity window by changing its alpha. It can also capture the window's
 * decor view into a PNG file at Env.ShareImg_AirCheck_FilePath.
 */
package com.ctrip.pms.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenUtils {

	/**
	 * 弹窗时背景变暗
	 */
	public static void lightOff(Activity activity) {
		// The 0.7 alpha stays in place until lightOn is called on the same activity.
		setWindowAlpha(activity, 0.7f);
	}

	public static void lightOn(Activity activity) {
		setWindowAlpha(activity, 1.0f);
	}

	private static void setWindowAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 截屏并保存到 {@link Env#ShareImg_AirCheck_FilePath}
	 */
	public static void shoot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		// A decor view that has not been laid out has zero size, and createBitmap rejects zero
		// dimensions. In that case the stored screen size is used, or the display metrics if it is
		// unset.
		if (width <= 0 || height <= 0) {
			width = Env.ScreenWidth > 0 ? Env.ScreenWidth : activity.getResources().getDisplayMetrics().widthPixels;
			height = Env.ScreenHeight > 0 ? Env.ScreenHeight : activity.getResources().getDisplayMetrics().heightPixels;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream fos = null;
		try {
			File file = new File(Env.ShareImg_AirCheck_FilePath);
			// Parent directories are created first so the stream can open; an existing file is
			// overwritten.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				}
			}
		}
	}
}
