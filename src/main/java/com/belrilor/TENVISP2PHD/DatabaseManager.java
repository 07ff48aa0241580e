package com.belrilor.TENVISP2PHD;

public class DatabaseManager {
	/** The push (GCM) token of this phone, kept once registration has made it. */
	public static String s_GCM_token;
}
