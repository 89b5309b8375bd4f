/*
 * Hashes text with MD5 into lowercase hex.
 */
package com.velvafen.rental.utils;

import java.security.MessageDigest;

/**
 * MD5 加密
 */
public class MD5 {

	/** 返回字符串 UTF-8 字节的 MD5，小写十六进制 */
	public static String encryptMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte into 0-255, so %02x gives two digits, e.g. -1
				// becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
