/*
 * Builds an MD5 hex signature of a fixed secret plus the current time and keeps that time for the
 * caller.
 */
package com.solrorel.me.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KeyStoreUtils {
	private final static String KEYSTORE = "YOUR_KEYSTORE_SECRET";
	static long currentTimeMillis;
	
	public static String toSercertVscode() {
		return toMd5(KEYSTORE + getSystemTime());
	}
	
	private static long getSystemTime(){
		currentTimeMillis = System.currentTimeMillis();
		return currentTimeMillis;
	}
	
	/**
	 * After toSercertVscode(), returns the millisecond value that was hashed; 0 before any call.
	 */
	public static long getToMd5Time(){
		return currentTimeMillis;
	}
	
	/**
	 * Gives 32 lowercase hex characters, or "" if UTF-8 or MD5 is unavailable.
	 */
	public static String toMd5(String value){
		String key = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();  
			md.update(value.getBytes("utf-8"));  
			key = toHexString(md.digest());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}  
		
		return key;
	}
	
	private static String toHexString(byte[] b) {  
		StringBuilder sb = new StringBuilder();  
		for(int i = 0; i < b.length; i++) {  
		    int v = b[i];    
		    // Maps a signed byte to 0-255: -1 becomes 255 and prints "ff"; values under 16 get a
		    // leading zero, so 10 prints "0a".
		    if (v < 0) {
		      v += 256;
		    }
		    if (v < 16) {
				 sb.append("0"); 
			}
		    sb.append(Integer.toHexString(v));  
		}
		return sb.toString();  
	 }
}
