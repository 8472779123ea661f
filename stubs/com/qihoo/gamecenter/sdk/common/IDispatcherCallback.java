/*
 * Stand-in for the 360 game SDK's callback: 360's answer, as JSON text.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
