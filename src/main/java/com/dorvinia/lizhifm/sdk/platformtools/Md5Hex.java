/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes the 16-byte digest as 32 lowercase hex
 * characters, two per byte.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import java.security.MessageDigest;

/**
 * 32位MD5
 */
public class Md5Hex {
	
	private static char[] hexDigits = {'0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'}; 
	/**
	    * 取得两位的十六进制数
	    *
	    * <p>Title: appendHexByte</p>
	    */
	private static void appendHexByte(byte b, StringBuilder sb){
		// The byte widens to int with its sign, so masking is needed. For 0xAB (-85), (b & 0xf0)
		// >> 4 is 10, giving 'a', and b & 0x0f is 11, giving 'b'.
		char c0 = hexDigits[(b & 0xf0) >> 4];
		char c1 = hexDigits[b & 0x0f];
		sb.append(c0);
		sb.append(c1);
	}

	/**
	    * 取得16进制字符串
	    *
	    * <p>Title: toHex</p>
	    */
	public static String toHex(byte[] bytes) {
	    return toHexRange(bytes, 0, bytes.length);
	}
	
	/**
	    * <p>Title: toHexRange</p>
	    */
	private static String toHexRange(byte[] bytes, int offset, int length) {
	    StringBuilder sb = new StringBuilder(length * 2);
	    for (int i = offset, end = offset + length; i < end; i++) {
	        appendHexByte(bytes[i], sb);
	    }
	    return sb.toString();
	}

	public static String md5(String s) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        
        // Throws the declared Exception if MD5 or the utf8 charset is unavailable; a null s throws
        // NullPointerException.
        byte tmp[] = s.getBytes("utf8");
        
        md.update(tmp); 
        
        byte md5value[] = md.digest(); // calculate md5 finger print
        String hex = toHex(md5value);  
        
        return hex;
    }
	

}
