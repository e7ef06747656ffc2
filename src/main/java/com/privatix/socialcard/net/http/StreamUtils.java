/*
 * Builds URLs from string resources and reads a stream fully into a String.
 */
package com.privatix.socialcard.net.http;

import android.content.Context;

import com.privatix.socialcard.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
	
	/**
	 * Host and path are joined with no separator.
	 */
	public static String buildUrl(Context context, int resId) {
		StringBuilder sb = new StringBuilder(context.getString(R.string.host));
		sb.append(context.getString(resId));
		return sb.toString();
	}
	
	public static String readStream(InputStream in) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(in);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Reads to the end of the stream, decodes with the platform default charset and leaves the
		// stream open.
		for (int result = bis.read(); result != -1; result = bis.read()) {
		    buf.write((byte) result);
		}
		return buf.toString();
	}

}
