/*
 * Stand-in for the WeChat SDK's factory. There is no WeChat app: what it would be told, the app ids
 * registered and the requests sent, is kept here in order.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	public static final List<String> registeredAppIds = new ArrayList<String>();
	public static final List<SendMessageToWX.Req> sentRequests = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return registeredAppIds.add(id);
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Both methods always return true, as ArrayList.add does, where WeChat's sendReq
				// can return false.
				return sentRequests.add(req);
			}
		};
	}
}
