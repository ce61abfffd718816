/*
 * Loads the native library named safety when the class is first initialized and exposes static
 * native methods that each return a String. If the library cannot be loaded, the first use of this
 * class throws UnsatisfiedLinkError.
 */
package com.drarenor.screentranslation.safety;

public class Safety {

	static {
		System.loadLibrary("safety");
	}

	public static native String freeBackAppId();

	public static native String freeBackSign(String str);

	public static native String umengAppId();

	public static native String buglyAppId();

	public static native String youdaoTransAppId();

	public static native String youdaoTransSign(String str, String token);

	public static native String baiduTransAppId();

	public static native String baiduTransSign(String str, String appid);
}
