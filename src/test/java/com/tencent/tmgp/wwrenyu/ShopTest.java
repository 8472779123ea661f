/*
 * Checks the bean shop. TagBTShop.shop starts ShopActivity, whose pay buttons record the order
 * with the pay server and open the 360 pay screen through Matrix; on that screen's answer, the
 * shop reports the result, signed, to the pay server. The server's reply decides the toast and
 * whether beans are credited through the native changeDou, which ShadowExampleUtil records here.
 * The shop closes after each verdict.
 */
package com.tencent.tmgp.wwrenyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.SocketPolicy;
import com.tencent.tmgp.wwrenyu.tool.Constants;
import com.tencent.tmgp.wwrenyu.tool.ExampleUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.TagBTShop;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** 360's pay screen is played through Matrix's kept callback, the pay server on loopback. */
@Config(shadows = ShopTest.ShadowExampleUtil.class)
public class ShopTest extends GameTest {

	/** Records the beans handed to the game's C++ side. */
	@Implements(ExampleUtil.class)
	public static class ShadowExampleUtil {
		/**
		 * Static across tests; tests that read it clear it first.
		 */
		static final List<Integer> beans = new ArrayList<>();

		@Implementation
		protected static void changeDou(int dou) {
			beans.add(dou);
		}
	}

	private ShopActivity openShop() {
		TagBTShop.shop("fish", "12.345");
		// shop() only starts the activity: Robolectric records the intent, and the shop is then
		// built from it and set up through resume.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ShopActivity.class, started).setup().get();
	}

	@Test
	public void shopShowsTheBeansAndCloses() {
		ShopActivity shop = openShop();
		assertEquals("fish", Constants.userName);
		// The balance passed as "12.345" is shown with two decimals, as "12.34".
		assertEquals("12.34", ((TextView) shop.findViewById(R.id.youxidou)).getText().toString());
		shop.findViewById(R.id.bt_bank).performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void payWithoutNetworkSendsNothing() throws Exception {
		ShopActivity shop = openShop();
		ConnectivityManager connectivity = shop.getSystemService(ConnectivityManager.class);
		// With neither Wi-Fi nor mobile network info, the shop sees no network.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shop.findViewById(R.id.pay_gold_10).performClick();
		awaitHttp();
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertEquals(1, requests.size());
		// No pay screen opens without a network.
		assertTrue(Matrix.intents.isEmpty());
	}

	@Test
	public void paidOrderIsReportedSignedAndCredited() throws Exception {
		ShadowExampleUtil.beans.clear();
		ShopActivity shop = openShop();
		answers.put("/PCPro/APPPay", new MockResponse().setBody("s"));
		// The 50 button records the order first; awaitHttp lets that call finish before the pay
		// screen is checked.
		shop.findViewById(R.id.pay_gold_50).performClick();
		awaitHttp();
		String order = ShopActivity.outTradeNo;
		assertEquals("/PCPro/APPRecord?Accounts=fish&AppId=2&InMoney=50&PayMethod=5&SerialNumber=" + order,
				request("/PCPro/APPRecord").getPath());
		Intent pay = Matrix.intents.get(0);
		assertEquals(1025, pay.getIntExtra("function_code", 0));
		// The amount is in hundredths, so 50 becomes "5000".
		assertEquals("5000", pay.getStringExtra("amount"));
		assertEquals(order, pay.getStringExtra("app_order_id"));

		// A success answer from the pay screen sends PayResult=0 with the order to the pay server.
		Matrix.callbacks.get(0).onFinished("{\"error_code\":0}");
		awaitHttp();
		// The signature is the lowercase hex MD5 of the key, "&" and the order; %032x pads leading
		// zeros so the result is always 32 digits.
		String sign = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest(("SIGN_KEY_PLACEHOLDER&" + order).getBytes())));
		assertEquals("/PCPro/APPPay?SerialNumber=" + order + "&PayResult=0&Sing=" + sign,
				request("/PCPro/APPPay").getPath());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// A body of "s" means paid: the success toast shows, 50 beans are credited once and the
		// shop closes.
		assertEquals(List.of(50), ShadowExampleUtil.beans);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void payServerVerdictIsShownAndShopCloses() throws Exception {
		ShadowExampleUtil.beans.clear();
		// Each case holds the error_code, the pay-server body (null drops the connection) and the
		// expected toast.
		String[][] cases = { { "-1", "t", "支付失败" }, { "1", "?", "未知错误" }, { "0", null, "网络错误" } };
		for (String[] c : cases) {
			ShopActivity shop = openShop();
			answers.put("/PCPro/APPPay", c[1] == null
					? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
					: new MockResponse().setBody(c[1]));
			shop.findViewById(R.id.pay_gold_10).performClick();
			// Each pay adds a callback, so the latest one belongs to this shop.
			Matrix.callbacks.get(Matrix.callbacks.size() - 1).onFinished("{\"error_code\":" + c[0] + "}");
			awaitHttp();
			assertTrue(requests.stream().anyMatch(r -> r.getPath().startsWith("/PCPro/APPPay?SerialNumber="
					+ ShopActivity.outTradeNo + "&PayResult=" + c[0] + "&")));
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertTrue(shop.isFinishing());
		}
		// No verdict other than success credits beans.
		assertTrue(ShadowExampleUtil.beans.isEmpty());
	}

	@Test
	public void rejected360AnswersShowTheirStrings() throws Exception {
		ShopActivity shop = openShop();
		shop.findViewById(R.id.pay_gold_10).performClick();
		awaitHttp();
		// Known error codes map to their string resources and a non-JSON answer shows the data
		// format error; none of these reports to the pay server.
		Matrix.callbacks.get(0).onFinished("{\"error_code\":4010201}");
		assertEquals(shop.getString(R.string.access_token_invalid), ShadowToast.getTextOfLatestToast());
		Matrix.callbacks.get(0).onFinished("{\"error_code\":4009911}");
		assertEquals(shop.getString(R.string.qt_invalid), ShadowToast.getTextOfLatestToast());
		Matrix.callbacks.get(0).onFinished("paid");
		assertEquals(shop.getString(R.string.data_format_error), ShadowToast.getTextOfLatestToast());
		awaitHttp();
		assertTrue(requests.stream().noneMatch(r -> r.getPath().startsWith("/PCPro/APPPay")));
	}
}
