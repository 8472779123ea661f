/*
 * Stand-in for the 360 game SDK's entry. It keeps each call's intent and callback, in order, and
 * answers nothing by itself: whoever plays 360 calls the callback of the call in question.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.ArrayList;
import java.util.List;

public class Matrix {

	public static final List<Intent> intents = new ArrayList<Intent>();
	public static final List<IDispatcherCallback> callbacks = new ArrayList<IDispatcherCallback>();

	public static void init(Context context) {
	}

	public static void destroy(Context context) {
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		intents.add(intent);
		callbacks.add(callback);
	}

	/**
	 * Recorded just like execute, so no activity is started, unlike 360's SDK.
	 */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		execute(context, intent, callback);
	}
}
