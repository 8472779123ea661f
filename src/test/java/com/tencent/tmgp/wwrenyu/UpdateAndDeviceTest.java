/*
 * Covers self-update, the machine ID and the avatar picker. serve() answers the version check made
 * at launch with version 12 and a download address on the loopback server. offer() and download()
 * walk through the update dialog and wait for the download, and each test sets the installed and
 * downloaded signatures to decide whether the install starts. ShadowGame records what reaches the
 * native UserHeadChange.
 */
package com.tencent.tmgp.wwrenyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.SocketPolicy;
import com.tencent.tmgp.wwrenyu.tool.AutomaticUpdates;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxBitmap;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@Config(shadows = UpdateAndDeviceTest.ShadowGame.class)
public class UpdateAndDeviceTest extends GameTest {

	/** Records what reaches the game's C++ side. */
	@Implements(MyGameAndroid.class)
	public static class ShadowGame extends ShadowActivity {
		/**
		 * Static across tests; the avatar test clears it first.
		 */
		static final List<Object[]> heads = new ArrayList<>();

		@Implementation
		protected static void UserHeadChange(byte[] pixels, String filepath) {
			heads.add(new Object[] { pixels, filepath });
		}
	}

	@Override
	protected void serve() {
		// The body holds the offered version code and the download address, comma-separated inside
		// <string>.
		answers.put("/PCPro/AppVersion",
				new MockResponse().setBody("<string>12," + server.url("/WWRenyu.apk") + "</string>"));
		answers.put("/WWRenyu.apk", new MockResponse().setBody("apk bytes"));
	}

	/** Kept in the app's own files, where no other app can swap it before the install. */
	private File apk() {
		return game.getFileStreamPath("WWRenyu.apk");
	}

	/** The installed app, and the downloaded file as the package manager reads it. */
	private void sign(byte[] installed, byte[] downloaded) {
		PackageManager pm = game.getPackageManager();
		// Sets the installed package's signature, and the signature the package manager will
		// report for the file at apk()'s path.
		shadowOf(pm).getInternalMutablePackageInfo(game.getPackageName()).signatures =
				new Signature[] { new Signature(installed) };
		PackageInfo archive = new PackageInfo();
		archive.packageName = game.getPackageName();
		archive.signatures = new Signature[] { new Signature(downloaded) };
		shadowOf(pm).setPackageArchiveInfo(apk().getAbsolutePath(), archive);
	}

	private static AlertDialog offer() {
		AutomaticUpdates.autoUpdate();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails unless the dialog shown is the update offer.
		assertEquals("发现新版本，是否更新", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Presses "更新" and waits, bounded, until the download closes its progress dialog. */
	private static void download() {
		offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		long deadline = System.currentTimeMillis() + 10000;
		// The download runs off the main thread; idle() lets its posts run until the progress
		// dialog closes, and the test fails after 10 seconds.
		while (progress.isShowing()) {
			assertTrue("the download ended", System.currentTimeMillis() < deadline);
			idle();
			Thread.yield();
		}
	}

	@Test
	public void updateSignedLikeTheAppIsInstalled() throws Exception {
		// Same signature: the file is kept, an install intent for it starts and the game finishes.
		sign(new byte[] { 1, 2 }, new byte[] { 1, 2 });
		download();
		assertEquals("apk bytes", Files.readString(apk().toPath()));
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk()), install.getData());
		assertTrue(game.isFinishing());
	}

	@Test
	public void updateSignedOtherwiseIsDeleted() {
		// Different signature: the file, downloaded once, is deleted and the game goes on without
		// installing.
		sign(new byte[] { 1, 2 }, new byte[] { 3 });
		download();
		assertEquals(1, requests.stream().filter(r -> r.getPath().equals("/WWRenyu.apk")).count());
		assertFalse(apk().exists());
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(game.isFinishing());
	}

	@Test
	public void droppedDownloadClosesTheProgressAndTheGameGoesOn() {
		answers.put("/WWRenyu.apk",
				new MockResponse().setBody("apk bytes").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
		download();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(game.isFinishing());
	}

	@Test
	public void onlyANewerVersionIsOfferedAndQuitClosesTheGame() throws Exception {
		PackageInfo installed = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
		installed.versionCode = 12;
		// getAPKVer re-reads the installed version code, so it must follow each change and come
		// before autoUpdate compares it with the offered 12.
		AutomaticUpdates.automaticUpdates.getAPKVer();
		AutomaticUpdates.autoUpdate();
		idle();
		// Installed 12 against offered 12 brings no offer; installed 11 below does.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		installed.versionCode = 11;
		AutomaticUpdates.automaticUpdates.getAPKVer();
		// The negative button closes the game.
		offer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void machineIdComesFromTheDeviceIds() {
		// Reading the device id needs READ_PHONE_STATE.
		shadowOf(game.getApplication()).grantPermissions(permission.READ_PHONE_STATE);
		TelephonyManager telephony = game.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId("860001");
		shadowOf(telephony).setSimSerialNumber("8986");
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		String id = MyGameAndroid.getMachineID();
		// The expected ID is built from hashCodes: ANDROID_ID forms the high 64 bits, and the
		// device id and SIM serial form the upper and lower halves of the low 64 bits.
		assertEquals(new UUID("a1b2".hashCode(), ((long) "860001".hashCode() << 32) | "8986".hashCode())
				.toString(), id);
		shadowOf(telephony).setDeviceId("860002");
		// The ID is computed on each call from the current values, so a new device id changes it.
		assertNotEquals(id, MyGameAndroid.getMachineID());
	}

	@Test
	public void chosenPhotoBecomesTheAvatar() throws Exception {
		ShadowGame.heads.clear();
		MyGameAndroid.openphoto();
		IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		// 3000 is the request code openphoto uses for the picker.
		assertEquals(3000, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A cancelled pick saves nothing and calls nothing native.
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowGame.heads.isEmpty());

		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri chosen = game.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		// A solid red 120 by 90 image, so the saved head is red at its centre however it was
		// scaled to 48 by 48.
		Bitmap red = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (OutputStream out = game.getContentResolver().openOutputStream(chosen)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MyGameAndroid.openphoto();
		pick = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));

		// The head is saved as head.png in the app's files, and the pixels that
		// Cocos2dxBitmap.getTPixels gives for it reach UserHeadChange together with that path.
		File head = new File(game.getFilesDir(), "head.png");
		Bitmap saved = BitmapFactory.decodeFile(head.getPath());
		assertEquals(48, saved.getWidth());
		assertEquals(48, saved.getHeight());
		assertEquals(1, ShadowGame.heads.size());
		assertEquals(head.getPath(), ShadowGame.heads.get(0)[1]);
		assertEquals(Color.RED, saved.getPixel(24, 24));
		assertArrayEquals(Cocos2dxBitmap.getTPixels(saved), (byte[]) ShadowGame.heads.get(0)[0]);
	}
}
