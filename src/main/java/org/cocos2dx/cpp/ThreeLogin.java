/*
 * Static bridge from the game to MyGameAndroid for login, score upload and quit, posting each call
 * onto the UI thread. The two native methods are implemented outside Java.
 */
package org.cocos2dx.cpp;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tmgp.wwrenyu.MyGameAndroid;
import com.tencent.tmgp.wwrenyu.tool.Constants;

public class ThreeLogin {
	/**
	 * 对接sdk需要对应的条件
	 */
	public static  ThreeLogin threeLogin;
	public static  boolean isFirst=true;
	static  MyGameAndroid appActivity;
	Context context;
	public ThreeLogin(Context context){
			this.context=context;
	}
	private IWXAPI api;
	/**
	 * Returns nothing. isFirst lets the body run only once per process, and it is cleared even
	 * when strState is not "P360", so a later "P360" call no longer logs in.
	 */
	public static void getInstance(final String strState){
		appActivity=MyGameAndroid.getInstance();
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isFirst){
					if(strState.equals("P360")){
						appActivity.login360();                 
					}
					isFirst=false;
				}
			}
		});
	}
	
	public static void doUserId(final double userid, final long score){
		appActivity=MyGameAndroid.getInstance();
		appActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Casts the double id to long before storing it as text, so 10086.0 becomes
				// "10086" and any fraction is dropped.
				Constants.user_id=(long)userid+"";//用户登陆成功;
					appActivity.doSdkAntiAddictionQuery();//防沉迷的回调
					appActivity.doSdkUploadScore(score);
					
				
			}
		});
	}
	
	public static void doQuite(){//退出游戏
		appActivity=MyGameAndroid.getInstance();
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appActivity.doSdkQuit();
			}
		});
	}
	
	public static void setLoginType(int loginType){
		MyGameAndroid.getInstance().setPlatform(loginType);
	}
	
	
	
	public  native static void p360LoginResult(String qid, String user,
			String token, byte state);

	public native static void doQuitC();



}
