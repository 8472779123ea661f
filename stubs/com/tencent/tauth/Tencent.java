/*
 * Stand-in for the QQ SDK. There is no QQ app: the last QZone share, its params and its listener,
 * is kept here, and whoever plays QQ answers through the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	public static Bundle sharedParams;
	public static IUiListener shareListener;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * The activity is unused and no QQ screen opens, unlike the QQ SDK.
	 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		sharedParams = params;
		shareListener = listener;
	}
}
