/*
 * Forwards a JPush custom message to the game as a broadcast, but only while the game is in front;
 * any other action, a missing bundle, or a message that arrives in the background is dropped
 * rather than queued.
 */
package com.tencent.tmgp.wwrenyu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.tencent.tmgp.wwrenyu.MyGameAndroid;
import com.tencent.tmgp.wwrenyu.tool.ExampleUtil;

/**
 * 极光推送的自定义消息，游戏在前台时转给MyGameAndroid.MessageReceiver
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && bundle != null
				&& MyGameAndroid.isForeground) {
			Intent msgIntent = new Intent(MyGameAndroid.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MyGameAndroid.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// Blank or missing extras are left out, so the listener sees no KEY_EXTRAS at all
			// instead of an empty value.
			if (!ExampleUtil.isEmpty(extras)) {
				msgIntent.putExtra(MyGameAndroid.KEY_EXTRAS, extras);
			}
			context.sendBroadcast(msgIntent);
		}
	}
}
