/*
 * Sends every HTTP call through one static client, asynchronously on its dispatcher's threads;
 * because the client is public, its interceptors and dispatcher can be swapped, as the tests do.
 */
package com.tencent.tmgp.wwrenyu.http;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * One OkHttpClient for the whole app.
 */
public class OkHttpUtil {

	public static final OkHttpClient mOkHttpClient = new OkHttpClient();

	public static void enqueue(Request request, Callback responseCallback) {
		mOkHttpClient.newCall(request).enqueue(responseCallback);
	}

	/**
	 * 不关心返回结果的请求
	 */
	public static void enqueue(Request request) {
		enqueue(request, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				// Closing the body releases the connection even though nobody reads the answer.
				response.body().close();
			}

			// Failures are dropped, so the caller never learns of them.
			@Override
			public void onFailure(Request request, IOException e) {
			}
		});
	}
}
