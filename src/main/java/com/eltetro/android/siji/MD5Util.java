package com.eltetro.android.siji;

import android.util.Log;

import java.security.MessageDigest;

public class MD5Util {
	private static final String LOG_TAG = MD5Util.class.getSimpleName();

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits (passwords are sent this way).
	 */
	public static String MD5(String str) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] digest = messageDigest.digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, and %02x keeps the leading zero, so
				// byte 10 gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString());
			// A null str also ends here, because getBytes throws. Callers get null and must check
			// for it.
			return null;
		}
	}
}
