/*
 * Hashes text encoded as UTF-8 with MD5 and writes each of the 16 digest bytes as two lowercase
 * hex digits, giving a 32-character string.
 */
package com.misarel.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as lowercase hex, e.g. "abc" gives "900150983cd24fb0d6963f7d28e17f72".
 */
public class MD5 {

	public static String getDigest(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a byte such as -1 into 255, which prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
