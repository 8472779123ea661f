/*
 * Holds a context; ptest is a static slot that launch is expected to fill.
 */
package org.cocos2dx.cpp;

import android.content.Context;

public class SinaAccessToken {

	public static SinaAccessToken ptest;
	protected Context context;

	public SinaAccessToken(Context context) {
		this.context = context;
	}
}
