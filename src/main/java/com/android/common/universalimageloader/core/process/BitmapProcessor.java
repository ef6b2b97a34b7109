package com.android.common.universalimageloader.core.process;

import android.graphics.Bitmap;

/**
 * Allows to post-process {@link Bitmap}.
 */
public interface BitmapProcessor {
	/**
	 * Process incoming {@link Bitmap}
	 * 
	 * @param bitmap
	 *            original {@link Bitmap}
	 * @return processed {@link Bitmap}
	 */
	Bitmap process(Bitmap bitmap);
}
