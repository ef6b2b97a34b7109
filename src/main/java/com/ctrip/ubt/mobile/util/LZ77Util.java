/*
 * Deflates a byte array at the best compression level and encodes the result as URL-safe Base64
 * with no line breaks or padding; null input or any failure gives null.
 */
package com.ctrip.ubt.mobile.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * 压缩(Deflate, LZ77)后做URL安全的Base64编码，结果可直接放进URL参数
 */
public class LZ77Util {
    private static final String LOG_TAG = "UBTMobileAgent-LZ77Util";
    private static final LZ77Util INSTANCE = new LZ77Util();

    private LZ77Util() {
    }

    public static LZ77Util getInstance() {
        return INSTANCE;
    }

    public String compress(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            deflater.setInput(data);
            deflater.finish();
            ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
            byte[] buf = new byte[1024];
            // deflate fills at most 1024 bytes per call, so this loops until all input is flushed;
            // the finish call above is what lets finished() become true.
            while (!deflater.finished()) {
                int n = deflater.deflate(buf);
                baos.write(buf, 0, n);
            }
            // Frees the deflater's native state.
            deflater.end();
            return Base64.encodeToString(baos.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, t.getMessage(), t);
            return null;
        }
    }
}
