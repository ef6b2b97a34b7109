/*
 * Compresses and decompresses byte arrays in memory with GZIP. Both methods log the exception
 * message and return null if any step throws, for example on null input or on data that is not in
 * GZIP format.
 */
package com.ctrip.ubt.mobile.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip压缩与解压工具
 */
public class GzipUtil {

	private static final String LOG_TAG = "UBTMobileAgent-GzipUtil";

	/**
	 * 进行Gzip压缩的方法
	 */
	public static byte[] gZipCompress(byte[] compress) {
		byte[] compressedBytes = null;
		ByteArrayOutputStream out = null;
		GZIPOutputStream gzout = null;

		try {
			out = new ByteArrayOutputStream();
			gzout = new GZIPOutputStream(out);
			gzout.write(compress);
			// finish writes the GZIP trailer; reading the buffer before it would give incomplete
			// output.
			gzout.finish();
			gzout.close();

			compressedBytes = out.toByteArray();

			out.close();
		} catch (Exception e) {
			LogCatUtil.e(LOG_TAG, e.getMessage());
		}

		return compressedBytes;
	}

	/**
	 * 解压缩方法
	 */
	public static byte[] gZipDecompress(byte[] compressedData) {
		byte[] decompressedBytes = null;
		ByteArrayInputStream in = null;
		GZIPInputStream gunzip = null;

		try {
			in = new ByteArrayInputStream(compressedData);
			gunzip = new GZIPInputStream(in);

			byte[] buffer = new byte[1024];
			int offset = -1;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The loop reads in 1024-byte chunks until read returns -1, so output of any size
			// works; 2500 bytes arrive as 1024, 1024 and 452.
			while ((offset = gunzip.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, offset);
			}
			decompressedBytes = out.toByteArray();
			out.flush();
			out.close();

			gunzip.close();
			in.close();
		} catch (Exception e) {
			LogCatUtil.e(LOG_TAG, e.getMessage());
		}

		return decompressedBytes;
	}

}
