/*
 * Drives the login, account switch, real-name check, score upload and quit flows. Each SDK call
 * the game makes is recorded by Matrix as an intent with a function_code, and a test answers it by
 * calling the kept callback with JSON. Calls that reach the native side are captured by
 * ShadowThreeLogin, and the user lookup after login goes to the loopback server. Callbacks post to
 * the main looper, so each answer is followed by idle(), and by awaitHttp() where an HTTP call
 * follows.
 */
package com.tencent.tmgp.wwrenyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.SocketPolicy;
import com.tencent.tmgp.wwrenyu.tool.Constants;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.ThreeLogin;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/** 360's side is played through Matrix's kept callbacks, its user API by the loopback server. */
@Config(shadows = LoginTest.ShadowThreeLogin.class)
public class LoginTest extends GameTest {

	/** Records what reaches the game's C++ side. */
	@Implements(ThreeLogin.class)
	public static class ShadowThreeLogin {
		/**
		 * Static, so entries persist between tests; tests that read it clear it first.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void p360LoginResult(String qid, String user, String token, byte state) {
			// One string per call, with the arguments in parameter order and the byte printed as a
			// number.
			calls.add(qid + "," + user + "," + token + "," + state);
		}

		@Implementation
		protected static void doQuitC() {
			calls.add("doQuitC");
		}
	}

	/**
	 * The token contains a space, so the user request must show it encoded as %20.
	 */
	private static final String TOKEN = "{\"errno\":0,\"data\":{\"access_token\":\"tok 1\"}}";

	private static int functionCode(int call) {
		// Returns 0 when the intent recorded at that index has no function_code.
		return Matrix.intents.get(call).getIntExtra("function_code", 0);
	}

	private static void answer360(int call, String data) {
		// The same callback index can be answered again and again, as the failure test does.
		Matrix.callbacks.get(call).onFinished(data);
		idle();
	}

	@Test
	public void loginFetchesTheUserAndTellsTheGame() throws Exception {
		ShadowThreeLogin.calls.clear();
		answers.put("/user/me.json", new MockResponse().setBody(
				"{\"status\":\"ok\",\"data\":{\"id\":\"42\",\"name\":\"鱼\",\"avatar\":\"a.png\",\"sex\":\"男\"}}"));
		ThreeLogin.getInstance("P360");
		// The second call, made while the first login is still pending, must start nothing, which
		// leaves one login intent with code 257.
		ThreeLogin.getInstance("P360");
		assertEquals(1, Matrix.intents.size());
		assertEquals(257, functionCode(0));

		answer360(0, TOKEN);
		// The token answer starts the user request; awaitHttp lets it finish and run its result.
		awaitHttp();
		assertEquals("/user/me.json?access_token=tok%201&fields=id,name,avatar,sex",
				request("/user/me.json").getPath());
		assertEquals("tok 1", Constants.app_360_accesstoken);
		assertEquals("42", Constants.app_360_id);
		assertEquals("鱼", Constants.app_360_name);
		assertEquals(6, Constants.platform);
		// Exactly one report reaches the native side, with state 1.
		assertEquals(List.of("42,a.png,鱼,1"), ShadowThreeLogin.calls);

		ThreeLogin.getInstance("P360");
		// Only after the callback has run does a new getInstance send a second login intent.
		assertEquals("the callback opens the way to log in again", 2, Matrix.intents.size());
	}

	@Test
	public void loginFailuresShowWhy() throws Exception {
		ShadowThreeLogin.calls.clear();
		ThreeLogin.getInstance("P360");
		// A nonzero errno shows errmsg as the toast.
		answer360(0, "{\"errno\":-1,\"errmsg\":\"用户取消\"}");
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		// errno 0 without an access_token fails before any request is made.
		answer360(0, "{\"errno\":0,\"data\":{}}");
		assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());

		// With no status/data wrapper and no avatar, the user data is refused, nothing reaches the
		// native side and the platform stays 0.
		answers.put("/user/me.json", new MockResponse().setBody("{\"id\":\"42\",\"name\":\"鱼\",\"sex\":\"男\"}"));
		answer360(0, TOKEN);
		awaitHttp();
		assertTrue("no avatar, no login", ShadowThreeLogin.calls.isEmpty());
		assertEquals(0, Constants.platform);

		// The server drops the connection, so the call fails and the failure toast is shown.
		answers.put("/user/me.json", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
		answer360(0, TOKEN);
		awaitHttp();
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowThreeLogin.calls.isEmpty());
	}

	@Test
	public void switchAccountOpens360WithTheLoginCallback() {
		// Switching sends 258 and login then sends 257, and both share one callback object, so an
		// answer to the switch is handled as a login.
		game.doSdkSwitchAccount();
		ThreeLogin.getInstance("P360");
		assertEquals(258, functionCode(0));
		assertEquals(257, functionCode(1));
		assertSame(Matrix.callbacks.get(1), Matrix.callbacks.get(0));
	}

	@Test
	public void setLoginTypeSetsThePlatform() {
		ThreeLogin.setLoginType(Constants.PLATFORM_QQ);
		assertEquals(Constants.PLATFORM_QQ, Constants.platform);
	}

	@Test
	public void afterLoginAsksRealNameAndUploadsScoreOn360Only() {
		Constants.app_360_accesstoken = "tok";
		Constants.app_360_id = "42";
		// On platform 0, as set by launch, only the real-name query (2052) goes out, carrying the
		// stored token and id; the user id is kept as text.
		ThreeLogin.doUserId(12345678, 1234);
		idle();
		assertEquals("12345678", Constants.user_id);
		assertEquals(1, Matrix.intents.size());
		assertEquals(2052, functionCode(0));
		assertEquals("tok", Matrix.intents.get(0).getStringExtra("access_token"));
		assertEquals("42", Matrix.intents.get(0).getStringExtra("qihoo_user_id"));

		ThreeLogin.setLoginType(Constants.PLATFORM_360);
		// On the 360 platform the same call adds a second real-name query and a score upload
		// (516), so intents 1 and 2 appear; the score travels as the string "1234".
		ThreeLogin.doUserId(7, 1234);
		idle();
		assertEquals(3, Matrix.intents.size());
		assertEquals(516, functionCode(2));
		assertEquals("1234", Matrix.intents.get(2).getStringExtra("score"));
	}

	@Test
	public void realNameStatusDecidesDialogOrReminder() {
		ThreeLogin.doUserId(7, 1);
		idle();
		// Status 0 asks for real-name registration through a dialog, and its positive button sends
		// 260.
		answer360(0, "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":0}]}}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(260, functionCode(1));

		// A nonzero error_code shows error_msg as the toast.
		answer360(0, "{\"error_code\":4010201,\"error_msg\":\"token过期\"}");
		assertEquals("token过期", ShadowToast.getTextOfLatestToast());

		// Status 2 starts the play-time reminder, stamping statTime with Robolectric's clock.
		Matrix.callbacks.get(0).onFinished("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":2}]}}");
		assertEquals(ShadowSystem.currentTimeMillis(), MyGameAndroid.statTime);
		// Moving the start 4 hours back makes 4 h elapsed, past the 3-hour mark, and the timer
		// thread then posts the warning.
		MyGameAndroid.statTime -= 4 * 3600 * 1000L;
		awaitMainLooperMessage();
		assertEquals("您已经连续玩了超过3小时，请休息下再玩", ShadowToast.getTextOfLatestToast());
		// Another 2 hours back makes 6 h elapsed, past the 5-hour mark; sending message 0 directly
		// checks at once instead of waiting for the timer.
		MyGameAndroid.statTime -= 2 * 3600 * 1000L;
		MyGameAndroid.handler.sendEmptyMessage(0);
		idle();
		assertEquals("您已经连续玩了超过5小时，请休息下再玩", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitEndsTheGameOnlyWhenChosen() {
		ShadowThreeLogin.calls.clear();
		ThreeLogin.doQuite();
		assertEquals(2050, functionCode(0));
		// which 1 calls nothing native; only which 2 calls doQuitC.
		answer360(0, "{\"which\":1}");
		assertTrue(ShadowThreeLogin.calls.isEmpty());
		answer360(0, "{\"which\":2}");
		assertEquals(List.of("doQuitC"), ShadowThreeLogin.calls);
	}

	/** The reminder's timer posts from its own thread. */
	private static void awaitMainLooperMessage() {
		ShadowLooper main = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 10000;
		// The main looper is paused, so a post from another thread waits in its queue; this spins
		// until one arrives or 10 seconds pass, then runs it.
		while (main.isIdle()) {
			assertFalse("the reminder posted nothing", System.currentTimeMillis() > deadline);
			Thread.yield();
		}
		idle();
	}
}
