/*
 * Checks a server for a newer build of the game and, if there is one, downloads and installs it.
 * The constructor starts an asynchronous version query, whose callback fills newVerCode and
 * UPDATE_APK_URL, and reads the installed versionCode synchronously. examineUpdate must run after
 * that callback has finished, or newVerCode is still 0 and nothing happens. When the server
 * version is higher, a dialog that cannot be dismissed offers to update or quit. Updating streams
 * the APK on a worker thread into app-private storage, checks its package name and signatures
 * against the installed app, and only then starts the system installer through the Handler.
 */
package com.tencent.tmgp.wwrenyu.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.tmgp.wwrenyu.MyGameAndroid;
import com.tencent.tmgp.wwrenyu.http.OkHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AutomaticUpdates{
	/**
	 * Must be an Activity, because the quit button and update() cast it to finish it and the
	 * dialogs need a window.
	 */
	Context context;
	ProgressDialog pBar;
	public  String UPDATE_SAVENAME = "WWRenyu.apk";
	public  String UPDATE_SERVER_URL="http://www.game-vendor.example/PCPro/AppVersion?GameID=2&PlatformType=3";
	public  String UPDATE_APK_URL="";
    /**
     * Bound to the Looper of the thread that builds this object, so the dialog work posted from
     * the download thread runs there; that thread must have a Looper.
     */
    Handler handler=new Handler();
    /**
     * autoUpdate dereferences this without a null check, so it must be assigned before that call.
     */
    public static AutomaticUpdates automaticUpdates;
    /**
     * Stays 0 until the server reply is parsed and is set back to 0 on network failure, so a
     * missing reply never prompts an update.
     */
    private int newVerCode;
    private int verCode;
    public static final String TAG="AutomaticUpdates";
	
    public AutomaticUpdates(Context context){
		this.context=context;
		getServerVer();
		getAPKVer();
		
	}
    
    public static void autoUpdate(){
    	MyGameAndroid.getInstance().runOnUiThread(new Runnable() {
    		
			@Override
			public void run() {
				//自动升级
				automaticUpdates.examineUpdate();
			}
		});
    }
    
	public void examineUpdate(){
		Log.e(TAG, newVerCode+"///"+verCode);
		// Strictly greater, so an equal server version does not prompt.
		if(newVerCode>verCode){
			doNewVersionUpdate();
		}
	}
	/***
	 * 获取当前程序的版本号
	 */
	public void getAPKVer(){
		try {
			// Looks up a fixed package name; if it is not installed, the exception is printed and
			// verCode keeps 0.
			verCode= context.getPackageManager().
					getPackageInfo("com.tencent.tmgp.wwrenyu", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 服务器上的版本号
	 */
	private void getServerVer() {
		final Request request = new Request.Builder()
		.url(UPDATE_SERVER_URL)
		.build();
		
		OkHttpUtil.enqueue(request, new Callback() {
		    @Override public void onResponse(Response response) throws IOException {
		    try {
		    	String verjson =response.body().string();
			        StringBuffer sb = new StringBuffer();
			        String[] arrStr=verjson.split(">");
			        for(int i=0;i<arrStr.length;i++){
			        	sb.append(arrStr[i].substring(0,arrStr[i].indexOf("<")));
			        }
					String arr[] = sb.toString().trim().split(",");
					// Any parse failure, such as a piece without "<" or a non-numeric version,
					// lands in the catch below and is only logged.
					newVerCode = Integer.parseInt(arr[0]);
					UPDATE_APK_URL = arr[1];
					Log.e(TAG, "newVerCode:"+newVerCode+",UPDATE_APK_URL:"+UPDATE_APK_URL);
		    	} catch (Exception e) {
		    		Log.e(TAG, e.getMessage());
		    	}
		    }

			@Override public void onFailure(Request request, IOException e) {
				Log.e(TAG, "...............");
				e.printStackTrace();
				newVerCode = 0 ;
			}
		});
	}
	
	private void doNewVersionUpdate() {
		  Dialog dialog = new AlertDialog.Builder(context).setTitle("软件更新")
					.setMessage("发现新版本，是否更新")
					.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									pBar = new ProgressDialog(context);
									pBar.setMessage("正在下载...");
									// The bar is created here but shown by downFile, which relies
									// on pBar already being set.
									pBar.setCancelable(false);
									pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
									pBar.setCanceledOnTouchOutside(false);
									Log.e(TAG, UPDATE_APK_URL.trim());
									downFile(UPDATE_APK_URL.trim());
								}
							})
					.setNegativeButton("退出游戏",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((Activity)context).finish();
								}
							}).create();
			// Back key and outside taps are both disabled, so the player must either update or
			// quit.
			dialog.setCancelable(false);  
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
	}

	/*** 下载apk */
	void downFile(final String url) {
		pBar.show();
		Thread thread = new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// This is -1 when the server sends no length; the length check below then
					// skips progress updates and the bar stays at 0.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// App-private storage: no other app can replace the file between the check and the install.
						File file = context.getFileStreamPath(UPDATE_SAVENAME);
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						long count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
								// For example, 512000 of 2048000 bytes gives 100*512000/2048000 =
								// 25; the product is formed in long, so large files do not
								// overflow before the division.
								int i = (int) (100 * count / length);
								pBar.setProgress(i);
							}
						}
						is.close();
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					File apk = context.getFileStreamPath(UPDATE_SAVENAME);
					apk.setReadable(true, false);// the installer reads it; only this app writes it
					// If the archive is not this package or not signed like the installed copy,
					// the file is deleted and the bar closed on the handler thread instead of
					// installing.
					if (isSignedLikeInstalledApp(apk)) {
						down();
					} else {
						Log.e(TAG, "downloaded apk signature does not match installed app");
						apk.delete();
						handler.post(new Runnable() {
							@Override
							public void run() {
								pBar.cancel();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					pBar.cancel();// Dialog.cancel is safe from any thread
				} catch (IOException e) {
					e.printStackTrace();
					pBar.cancel();
				} finally {
					// Releases the client's connections on every path, including after an
					// exception.
					client.getConnectionManager().shutdown();
				}
			}
		};
		thread.start();
	}

	private boolean isSignedLikeInstalledApp(File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			// Returns null when the file is not a parseable APK, which counts as a mismatch.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !"com.tencent.tmgp.wwrenyu".equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo("com.tencent.tmgp.wwrenyu", PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order on both sides.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Called from the download thread, so the dialog and installer work are posted to the handler.
	 */
	public void down() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Points the installer at the same private file made world-readable after the download;
		// the activity is finished right after the intent is sent.
		intent.setDataAndType(Uri.fromFile(context.getFileStreamPath(UPDATE_SAVENAME)),"application/vnd.android.package-archive");
		context.startActivity(intent);
		 ((Activity) context).finish();
	}
	
}
