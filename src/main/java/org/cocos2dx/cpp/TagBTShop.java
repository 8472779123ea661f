/*
 * Static entry points that pass shop and message requests to the running MyGameAndroid activity,
 * which is fetched on first use and cached in gameActivity.
 */
package org.cocos2dx.cpp;

import android.content.Context;

import com.tencent.tmgp.wwrenyu.MyGameAndroid;

public class TagBTShop {

	public static TagBTShop btShop;
	
	public static MyGameAndroid gameActivity;
	protected Context context;
	public TagBTShop(Context context){
		this.context=context;
	}
	
	public static boolean isPay=false;//默认不需要支付
	
	
	public static void shop(String userName, String youXiDou){
		if (gameActivity==null){
			gameActivity=MyGameAndroid.getInstance();
		}
		gameActivity.openShopAct(userName, youXiDou);
	}
	
	
	/**
	 * Only shows the message as a toast; nothing else is done with it.
	 */
	public static void share(String message){
		if (gameActivity == null) {
			gameActivity = MyGameAndroid.getInstance();
		}
		gameActivity.showToast(message);
	}

}
