/*
 * Turns a string into its MD5 digest as lowercase hex, giving PageCacheDao fixed-length values to
 * match on.
 */
package com.welvezo.cvp.util.cache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
	public static String md5(String param) {
		MessageDigest algorithm = null;
		try {
			algorithm = MessageDigest.getInstance("MD5");
			byte[] digest;
			digest = algorithm.digest(param.getBytes());
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				String tempStr = Integer.toHexString(0xFF & digest[i]);
				// Integer.toHexString drops leading zeros, so single-digit bytes are padded; the
				// 16 digest bytes always give 32 characters.
				if (tempStr.length() == 1) {
					buf.append("0" + tempStr);
				}else {
					buf.append(tempStr);
				}
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new RuntimeException("buhuifasheng");
		}
		
	}
}
