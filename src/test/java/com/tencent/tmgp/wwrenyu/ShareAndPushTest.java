/*
 * Checks sharing to QZone and WeChat, WeChat's registration broadcast, and JPush custom messages.
 * Tencent and WXAPIFactory keep what they were given in static fields, so the tests read the share
 * parameters and requests from there. A push is sent as the broadcast JPush would send, and the
 * game's toast shows what arrived.
 */
package com.tencent.tmgp.wwrenyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.tmgp.wwrenyu.tool.Constants;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.TagBTShop;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** QQ and WeChat are played by their stand-ins' records, JPush by its broadcast. */
public class ShareAndPushTest extends GameTest {

	@Test
	public void qzoneShareRunsOnTheMainThreadAndShowsTheAnswer() {
		TagBTShop.share("QZone");
		// share() only posts to the main thread, so nothing is set before idle().
		assertNull("posted to the main thread", Tencent.sharedParams);
		idle();
		assertEquals(1, Tencent.sharedParams.getInt("req_type"));
		assertTrue(Tencent.sharedParams.getString("title").startsWith("新年好"));
		assertTrue(Tencent.sharedParams.getString("summary").length() > 0);
		assertEquals("http://www.game-portal.example/Mobile/wxdown?kid=507&type=android",
				Tencent.sharedParams.getString("targetUrl"));
		assertEquals(1, Tencent.sharedParams.getStringArrayList("imageUrl").size());

		// Each listener callback toasts its result with a fixed prefix; the cancel text is checked
		// exactly as given.
		Tencent.shareListener.onComplete("ok");
		assertEquals("onComplete: ok", ShadowToast.getTextOfLatestToast());
		Tencent.shareListener.onError(new UiError("no QQ"));
		assertEquals("onError: no QQ", ShadowToast.getTextOfLatestToast());
		Tencent.shareListener.onCancel();
		assertEquals("onCancel:test ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatShareSendsTheWebPageToTheTimeline() {
		// The Weibo share leaves no trace in either record; only the WX share sends a request.
		TagBTShop.share("Weibo");
		TagBTShop.share("WX");
		idle();
		assertNull(Tencent.sharedParams);
		assertEquals(1, WXAPIFactory.sentRequests.size());
		SendMessageToWX.Req req = WXAPIFactory.sentRequests.get(0);
		// Scene 1 is the timeline.
		assertEquals(1, req.scene);
		assertTrue(req.transaction.startsWith("webpage"));
		assertEquals("http://www.game-portal.example/Mobile/wxdown?kid=507&type=android",
				req.message.mediaObject.webpageUrl);
		assertTrue(req.message.title.startsWith("新年好"));
		assertTrue(req.message.description.length() > 0);
		byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
		// The thumbnail is PNG bytes: it begins with the PNG signature and decodes to 32 pixels
		// wide.
		assertArrayEquals(png, Arrays.copyOf(req.message.thumbData, 4));
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(32, thumb.getWidth());
	}

	@Test
	public void wechatBroadcastRegistersTheApp() {
		game.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idle();
		assertEquals(List.of(Constants.APP_ID), WXAPIFactory.registeredAppIds);
	}

	@Test
	public void pushMessageIsShownOnlyWhileTheGameIsInFront() {
		assertTrue(JPushInterface.tags.contains("insidePeople"));
		pushCustomMessage("hello", "{\"k\":1}");
		// Non-blank extras add a second line; PushReceiver leaves empty extras out, so the toast
		// then holds only the message.
		assertEquals("message : hello\nextras : {\"k\":1}\n", ShadowToast.getTextOfLatestToast());
		pushCustomMessage("bye", "");
		assertEquals("message : bye\n", ShadowToast.getTextOfLatestToast());

		// Once paused the game is no longer in front, so the message is dropped and the latest
		// toast stays unchanged.
		controller.pause();
		pushCustomMessage("later", null);
		assertEquals("message : bye\n", ShadowToast.getTextOfLatestToast());
	}

	/** As JPush hands a custom message to the app. */
	private void pushCustomMessage(String message, String extras) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// The package as category and the app's JPush permission match how JPush sends the
		// broadcast.
		intent.addCategory(game.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		game.sendBroadcast(intent, Manifest.permission.JPUSH_MESSAGE);
		idle();
	}
}
