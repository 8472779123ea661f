/*
 * Stand-in for the JPush SDK. There is no push service: the tags are kept here and set at once,
 * and the custom-message broadcast is named as JPush names it.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static Set<String> tags;

	/**
	 * The callback always gets code 0, where JPush can report nonzero error codes.
	 */
	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.tags = tags;
		callback.gotResult(0, null, tags);
	}
}
