/*
 * Hashes bytes to 32 lowercase hex digits, two per digest byte; it returns null if the runtime has
 * no MD5.
 */
package com.tencent.tmgp.wwrenyu.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 32位小写的MD5
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				// Masking with 0xff keeps negative bytes positive, so -1 prints as "ff" and 5
				// prints as "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
