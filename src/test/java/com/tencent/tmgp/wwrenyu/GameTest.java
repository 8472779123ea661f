/*
 * Base for the Robolectric tests. Before each test it starts a loopback server, points the shared
 * OkHttp client at it, resets the static state that the libraries and game classes keep, and
 * launches the game from its launcher intent. Every HTTP call runs on a thread pool this class
 * owns, so awaitHttp can wait for all of them and then drain the main looper, where their
 * callbacks post. Subclasses fill answers, using serve() for calls made during launch, and read
 * requests back with request().
 */
package com.tencent.tmgp.wwrenyu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tmgp.wwrenyu.http.OkHttpUtil;
import com.tencent.tmgp.wwrenyu.tool.Constants;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.TagBTShop;
import org.cocos2dx.cpp.ThreeLogin;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part: starts the activity that the launcher intent of the packaged manifest names,
 * as a phone would, with the game's servers played by a MockWebServer on loopback. Each request
 * of OkHttpUtil's client goes there with its path and query kept.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/** What the servers answer, by path; any other path gets a 404. */
	protected final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
	/**
	 * Every request the server saw, in arrival order; server threads write it, hence the
	 * copy-on-write list.
	 */
	protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
	protected final MockWebServer server = new MockWebServer();
	protected ActivityController<? extends Activity> controller;
	protected MyGameAndroid game;
	private ExecutorService http;

	@Before
	public void launch() throws Exception {
		server.setDispatcher(new com.squareup.okhttp.mockwebserver.Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				requests.add(request);
				// Answers are keyed by path without the query, so "/user/me.json?access_token=x"
				// looks up "/user/me.json".
				MockResponse answer = answers.get(request.getPath().replaceAll("\\?.*", ""));
				return answer != null ? answer : new MockResponse().setResponseCode(404);
			}
		});
		server.start();
		// Runs before launch, so answers for the calls the game makes while starting are already
		// in place.
		serve();
		// The client is static and outlives each test, so the previous test's interceptor, aimed
		// at a server that is now shut down, must be removed first.
		OkHttpUtil.mOkHttpClient.interceptors().clear();
		// Rewrites only scheme, host and port, so a call meant for any host over https reaches
		// this server over http with the same path and query.
		OkHttpUtil.mOkHttpClient.interceptors().add(chain -> {
			Request request = chain.request();
			return chain.proceed(request.newBuilder().url(request.httpUrl().newBuilder().scheme("http")
					.host(server.getHostName()).port(server.getPort()).build()).build());
		});
		newHttpThreads();
		// These statics survive from one test to the next, so each is reset before the game starts
		// and records afresh.
		Matrix.intents.clear();
		Matrix.callbacks.clear();
		WXAPIFactory.registeredAppIds.clear();
		WXAPIFactory.sentRequests.clear();
		Tencent.sharedParams = null;
		JPushInterface.tags = null;
		ThreeLogin.isFirst = true;
		TagBTShop.gameActivity = null;
		Constants.platform = -1;

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.tencent.tmgp.wwrenyu");
		controller = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.create().start().resume();
		game = MyGameAndroid.getInstance();
		awaitHttp();
	}

	/** Answers that must be there before the game starts. */
	protected void serve() {
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	/** Waits until every call under way has had its answer handled, then runs what it posted. */
	protected void awaitHttp() throws InterruptedException {
		// Shutting down accepts no new work but lets running and queued calls finish, failing the
		// test after 10 seconds. A shut-down pool cannot be reused, hence the new one; idle() then
		// runs what the callbacks posted to the main thread.
		http.shutdown();
		assertTrue(http.awaitTermination(10, TimeUnit.SECONDS));
		newHttpThreads();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one request whose path starts so. */
	protected RecordedRequest request(String pathStart) {
		RecordedRequest found = null;
		for (RecordedRequest r : requests) {
			if (r.getPath().startsWith(pathStart)) {
				// A second match fails the test, so the prefix must single out exactly one
				// request.
				assertTrue("one request to " + pathStart, found == null);
				found = r;
			}
		}
		assertTrue("a request to " + pathStart, found != null);
		return found;
	}

	private void newHttpThreads() {
		http = Executors.newCachedThreadPool();
		OkHttpUtil.mOkHttpClient.setDispatcher(new Dispatcher(http));
	}
}
