/*
 * Turns bitmaps into PNG bytes and shows toasts from any thread, logging each message first.
 */
package com.tencent.tmgp.wwrenyu.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class Util {

	private static final String TAG = "Util";

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect; compressing before recycling
		// matters, because a recycled bitmap has no pixels left to write.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static void toastMessage(final Activity activity, final String message) {
		toastMessage(activity, message, null);
	}

	/**
	 * 在UI线程中弹出提示，logLevel为"e"时按错误记录日志
	 */
	public static void toastMessage(final Activity activity, final String message, final String logLevel) {
		if ("e".equals(logLevel)) {
			Log.e(TAG, message);
		} else {
			Log.d(TAG, message);
		}
		// Logging runs at once on the caller's thread, and only the toast is posted to the UI
		// thread, so the log line always comes before the toast.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
