/*
 * Tests strings for blankness and declares the native entry that credits bought beans.
 */
package com.tencent.tmgp.wwrenyu.tool;

public class ExampleUtil {

	/** null, empty or blank */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 把买到的蛙豆交给游戏 */
	public static native void changeDou(int dou);
}
