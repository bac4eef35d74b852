package com.galtetix.talkingtom.util;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * Lower-case hex MD5 of the string's UTF-8 bytes; null (a device with no id) gives null.
	 */
	public static String getMD5Str(String str) {
		if (str == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
