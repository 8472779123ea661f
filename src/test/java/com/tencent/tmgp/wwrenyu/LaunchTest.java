/*
 * Checks that launching leaves the game resumed, the login platform at 0, the push tag set and the
 * game's static singletons filled, and that destroying the activity unregisters its message
 * receiver.
 */
package com.tencent.tmgp.wwrenyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.tencent.tmgp.wwrenyu.tool.AutomaticUpdates;
import com.tencent.tmgp.wwrenyu.tool.Constants;

import org.cocos2dx.cpp.SinaAccessToken;
import org.cocos2dx.cpp.TagBTShop;
import org.cocos2dx.cpp.ThreeLogin;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start: `mvn -q test -Dtest=LaunchTest` starts the game as the launcher does. */
public class LaunchTest extends GameTest {

	@Test
	public void launcherStartsTheGame() {
		System.out.println("Started " + controller.get().getClass().getName() + ", resumed: "
				+ MyGameAndroid.isForeground);
		assertSame(game, controller.get());
		assertTrue(MyGameAndroid.isForeground);
		assertEquals(0, Constants.platform);
		assertTrue(JPushInterface.tags.contains("insidePeople"));
		assertNotNull(SinaAccessToken.ptest);
		assertNotNull(ThreeLogin.threeLogin);
		assertNotNull(AutomaticUpdates.automaticUpdates);
		assertNotNull(TagBTShop.btShop);
		// Exactly one receiver for the game's message action while it runs, and none after
		// destroy.
		assertEquals(1, pushReceivers());

		controller.pause().stop().destroy();
		assertEquals(0, pushReceivers());
	}

	/**
	 * Counts the receivers that the application would deliver MESSAGE_RECEIVED_ACTION to.
	 */
	private static int pushReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(MyGameAndroid.MESSAGE_RECEIVED_ACTION)).size();
	}
}
