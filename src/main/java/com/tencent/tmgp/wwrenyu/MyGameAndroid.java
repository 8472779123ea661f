/*
 * Hosts the Cocos2d-x game as an Android activity and connects it to several SDKs: Matrix for
 * login, account switching, quit, score upload and real-name checks; the QQ and WeChat APIs for
 * sharing; JPush for push tags and messages; and the gallery picker for a player avatar. onCreate
 * must run first, because it sets the static appactivity and STATIC_REF that the static helpers
 * and callbacks read. A login runs from login360 or doSdkSwitchAccount through mLoginCallback and
 * getUserInfo, which store the token and user fields in Constants and report to ThreeLogin. Later
 * calls such as doSdkAntiAddictionQuery reuse those Constants values, and that query starts the
 * play-time Timer, whose ticks reach the static handler.
 */
package com.tencent.tmgp.wwrenyu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sina.weibo.sdk.utils.LogUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.tmgp.wwrenyu.http.OkHttpUtil;
import com.tencent.tmgp.wwrenyu.tool.AutomaticUpdates;
import com.tencent.tmgp.wwrenyu.tool.Constants;
import com.tencent.tmgp.wwrenyu.tool.ExampleUtil;
import com.tencent.tmgp.wwrenyu.tool.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.cpp.SinaAccessToken;
import org.cocos2dx.cpp.TagBTShop;
import org.cocos2dx.cpp.ThreeLogin;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxBitmap;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGameAndroid extends Cocos2dxActivity {
	private IWXAPI api;
	private Tencent mTencent;
	/**
	 * True between onResume and onPause, written only by those two lifecycle methods.
	 */
	public static boolean isForeground = false;
	private String mAccessToken = null;
	/**
	 * Start of the timed session in epoch milliseconds, set when the real-name query returns
	 * status 1 or 2 and read by handler on each timer tick.
	 */
	public static long statTime;
	
	/**
	 * The only action MessageReceiver reacts to; the filter built in onCreate registers just this
	 * action.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.tencent.tmgp.wwrenyu.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Set in onCreate to the most recently created instance; showMsg, openphoto, getMachineID and
	 * getInstance all dereference it, so they need onCreate to have run.
	 */
	static MyGameAndroid appactivity;
	private MessageReceiver mMessageReceiver;
	/**
	 * Holds the application context, which outlives any single activity instance.
	 */
	static public Context STATIC_REF = null;
	public static Context getContext() {
		return STATIC_REF;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses getApplicationContext rather than this, so getContext does not hand out the
		// activity itself.
		STATIC_REF = getApplicationContext();
		//点游戏，设置常亮
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Each helper receives this activity and is kept in its own static field, where other
		// classes reach it.
		SinaAccessToken.ptest=new SinaAccessToken(this);
		ThreeLogin.threeLogin =  new ThreeLogin(this);
		AutomaticUpdates.automaticUpdates =  new AutomaticUpdates(this);
		// 初始化微信接口
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this);
		// Must be assigned before the setTags call below, which passes appactivity as its context.
		appactivity = this;
		TagBTShop.btShop = new TagBTShop(this);
		
		Matrix.init(this);// 360登陆授权SDK初始化
		
		// 极光推送
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 is the highest value the platform documents for application filters.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// Paired with unregisterReceiver in onDestroy; the receiver is an inner class and holds a
		// reference to this activity.
		registerReceiver(mMessageReceiver, filter);
		Set<String> set = new HashSet<String>();
		set.add("insidePeople");
		
		// Tags this device with the single tag insidePeople; the callback only logs the response
		// code and alias.
		JPushInterface.setTags(appactivity, set, new TagAliasCallback() {
			
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				Log.e("=====", "responseCode:"+responseCode+",alias:"+alias);
			}
		});
		// Each create resets the platform to 0; setPlatform or a successful getUserInfo overwrites
		// it later.
		Constants.platform = 0;
	}
	
	/**
	 * Builds a component-less intent with function code 516, the score turned into a decimal
	 * string (1500 becomes "1500") and an empty topnid.
	 */
	private Intent getUploadScoreIntent(long score) {
		Intent intent = new Intent();
		intent.putExtra("function_code", 516);
		intent.putExtra("score", score+"");
		intent.putExtra("topnid", "");
		return intent;
	}
	/**
	 * 360排行榜上传积分，传入参数为玩家积分
	 */
	public void doSdkUploadScore(long score){
		Log.e("=======", "------"+score);
		// Uploads only after a 360 login has set the platform; on any other platform the call just
		// logs the score.
		if (Constants.platform == Constants.PLATFORM_360) {
			Intent localIntent = getUploadScoreIntent(score);
			Matrix.execute(this, localIntent,new IDispatcherCallback() {
				
				@Override
				public void onFinished(String data) {
					Log.e("88888888888", data);
				}
			});
		}
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}
	/*
	 * 退出的操作，传递2个参数
	 * 传递1.screen_orientation游戏运行方向
	 * 传递2.退出类型的具体值为2050，此为退出类型的FunctionType值
	 */
	public void doSdkQuit(){
		//发起360sdk对应功能使用的参数配置
		Bundle localBundle = new Bundle();
		localBundle.putBoolean("screen_orientation", true);
		localBundle.putInt("function_code", 2050);
		//发起通讯
		Intent localIntent = new Intent(this, ContainerActivity.class);
		localIntent.putExtras(localBundle);
		// mQuitCallback reads the which value of the reply to decide whether the game quits.
		Matrix.invokeActivity(this, localIntent, mQuitCallback);
	}
	
	/**
	 * 获取实名注册状态
	 * 返回结果中error_code为0表示执行成功，否则显示error_msg；
	 * content中ret[0].status为实名注册状态
	 */
	public void doSdkAntiAddictionQuery(){
		Log.e("=======", "000000000000000");
		Bundle localBundle = new Bundle();
		// Both values come from getUserInfo after a 360 login, so this query only makes sense once
		// that login has completed.
		localBundle.putString("access_token", Constants.app_360_accesstoken);
		localBundle.putString("qihoo_user_id", Constants.app_360_id);
		localBundle.putInt("function_code", 2052);
		Intent localIntent = new Intent(this, ContainerActivity.class);
		localIntent.putExtras(localBundle);
		Matrix.execute(MyGameAndroid.appactivity, localIntent, new IDispatcherCallback() {
			
			@Override
			public void onFinished(String data){
				// Null or empty replies are dropped silently.
				if (!TextUtils.isEmpty(data)) {
					JSONObject jsonRes;
					
						try {
							jsonRes = new JSONObject(data);
							
							Log.e("=======", "------"+jsonRes);
							// optInt yields 0 when error_code is absent, so a reply without it
							// takes the success branch.
							int errorCode = jsonRes.optInt("error_code");
							int status;
							if (errorCode == 0) {
								// getJSONObject and getJSONArray throw instead of returning null,
								// so a missing content or ret ends in the JSONException handler,
								// not at the null checks.
								JSONObject content = jsonRes.getJSONObject("content");
								if (content != null) {
									JSONArray retDatas = content.getJSONArray("ret");
									if (retDatas != null && retDatas.length() > 0) {
										JSONObject userData = retDatas.getJSONObject(0);
										status = userData.optInt("status");
										// Status 0 offers registration and calls
										// doSdkRealNameRegister on confirm; 1 and 2 both restart
										// the clock and the timer; any other status does nothing.
										switch(status){
										case 0:
											//0：该手机绑定过身份证，但没有实名注册。
											AlertDialog alertDialog = new AlertDialog.Builder(appactivity).setMessage("还没有实名注册哦，去注册吧！！").setNegativeButton("取消",null)
													.setPositiveButton("确定",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													doSdkRealNameRegister();} }).create();
											alertDialog.show();
											break;
										case 1:
											//成年人（满18周岁）
											statTime = System.currentTimeMillis();
											anti_addiction();
											break;
										case 2:
											//未成年人
											statTime = System.currentTimeMillis();
											anti_addiction();
											break;	
										}
									}
								}
							} else {
								Toast.makeText(appactivity, jsonRes.optString("error_msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
			
				}
			}
		});
	}

	private Timer antiAddictionTimer;

	/**
	 * Each call cancels the previous Timer and starts a new one. It fires at once (delay 0) and
	 * then every 1,800,000 ms (30 minutes), until the next call or onDestroy.
	 */
	public void anti_addiction(){
		//启用定时器，30分钟执行一次;
		if (antiAddictionTimer != null) {
			antiAddictionTimer.cancel();
		}
		antiAddictionTimer = new Timer();
		// TimerTask runs on the Timer's own background thread, which is why the tick only posts a
		// message instead of touching the UI.
		antiAddictionTimer.schedule(new TimerTask(){
			@Override
			public void run() {
					handler.sendEmptyMessage(0);
			}
			
			}, 0, 1000*60*30);
		}
		/**
		 * The no-argument constructor binds this handler to the looper of the thread that
		 * initializes the class, and handleMessage runs there, where showMsg can display its
		 * Toast.
		 */
		static Handler handler = new Handler(){
		@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				long nowTime=System.currentTimeMillis();
				// Example: four hours elapsed is 14,400,000 ms, above the three-hour mark of
				// 10,800,000 but below the five-hour mark of 18,000,000, so the three-hour message
				// shows. Testing five hours first lets the larger limit win, and under three hours
				// nothing is shown, as on the first tick at delay 0.
				long cha = nowTime-statTime;
				if (cha>1000*60*60*5) {
					showMsg("您已经连续玩了超过5小时，请休息下再玩");
				} else if (cha>1000*60*60*3) {
					showMsg("您已经连续玩了超过3小时，请休息下再玩");
				}
			}
		};
		
	public static void showMsg(String msg) {
		// Shows a long toast on appactivity; reached from handler, so it runs on the handler's
		// thread.
		Toast.makeText(appactivity, msg, Toast.LENGTH_LONG).show();
		
	}

	/*
	 * 实名注册的方法，传递3个参数 
	 * 传递1.screen_orientation游戏的横竖屏display， 
	 * 传递2.qihoo_user_id，
	 * 传递3.功能类型的具体值为260
	 */
	protected void doSdkRealNameRegister() {
		Bundle localBundle = new Bundle();
		localBundle.putBoolean("screen_orientation", true);
		localBundle.putString("qihoo_user_id", Constants.app_360_id);
		localBundle.putInt("function_code", 260);
		Intent localIntent = new Intent(this, ContainerActivity.class);
		localIntent.putExtras(localBundle);
		//调用360sdk对应的功能
		Matrix.invokeActivity(this, localIntent, new IDispatcherCallback() {

			// The result string is ignored; nothing follows the registration screen.
			@Override
			public void onFinished(String data) {
			}
		});
	}
	
	/**
	 * 360登录
	 */
	public void login360(){
		//启动sdk的登录界面
		Intent loginIntent = getLoginIntent();
		// Reports to mLoginCallback, the same callback doSdkSwitchAccount uses.
		Matrix.execute(appactivity, loginIntent, mLoginCallback);
	
	}
	
	/**
	 * 360切换账号
	 */
	public void doSdkSwitchAccount() {

		// 启动切换登录界面
		Intent loginIntent = getSwitchAccountIntent();
		// Sharing mLoginCallback means a switched account goes through the same token parsing and
		// user-info fetch as a first login.
		Matrix.invokeActivity(this, loginIntent, mLoginCallback);
	}

	/**
	 * 设置登陆平台
	 * @param platform
	 */
	public void setPlatform(int platform) {
		Constants.platform = platform;
	}

	// 退出回调
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {

			// which 2 calls ThreeLogin.doQuitC; 1, any other value, or a reply that is not JSON
			// leaves the game running.
			try {
				JSONObject temp = new JSONObject(data);
				int which = temp.optInt("which");
				switch (which) {
				// 退出游戏
				case 2:
					ThreeLogin.doQuitC();
					break;
				// 不退出游戏,不做处理
				case 1:
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// 获取登录的intent，设置一些登录界面的显示，属性
	private Intent getLoginIntent() {
		// Matches getSwitchAccountIntent except for function code 257 versus 258; editing one set
		// of extras without the other makes the two screens differ.
		Intent localIntent = new Intent(appactivity, ContainerActivity.class);
		localIntent.putExtra("screen_orientation", true);
		localIntent.putExtra("function_code", 257); // FunctionCode.LOGIN
		// 是否显示关闭按钮
		localIntent.putExtra("login_show_close_icon", true);
		// 是否显示离线模式
		localIntent.putExtra("support_offline", false);
		// 是否显示自动登录开关
		localIntent.putExtra("show_autologin_switch", true);
		// 是否隐藏欢迎界面
		localIntent.putExtra("hide_wellcom", true);
		// 设置启动界面背景图
		localIntent.putExtra("ui_background_picture_in_assets",
				"login_res/login_360_bg.jpg");
		// 是否在自动登录过程中隐藏登录界面
		localIntent.putExtra("autologin_noui", false);
		// 是否在自动登录失败后进入到普通登录界面
		localIntent.putExtra("show_dlg_on_failed_autologin", true);
		return localIntent;
	}
	
	//获取切换登录的intent，设置一些登录界面的显示，属性
		private Intent getSwitchAccountIntent()
		{
			Intent localIntent = new Intent(appactivity, ContainerActivity.class);
			localIntent.putExtra("screen_orientation", true);
			//切换登录
			localIntent.putExtra("function_code", 258); 
			//是否显示关闭按钮
			localIntent.putExtra("login_show_close_icon", true);
			//是否显示离线模式
			localIntent.putExtra("support_offline", false);
			//是否显示自动登录开关
			localIntent.putExtra("show_autologin_switch", true);
			//是否隐藏欢迎界面
			localIntent.putExtra("hide_wellcom", true);
			//设置启动界面背景图
			localIntent.putExtra("ui_background_picture_in_assets", "login_res/login_360_bg.jpg");
			//是否在自动登录过程中隐藏登录界面
			localIntent.putExtra("autologin_noui", false);
			//是否在自动登录失败后进入到普通登录界面
			localIntent.putExtra("show_dlg_on_failed_autologin", true);
			return localIntent;
		}

	// 提取AccessToken的接口
	private String parseAccessTokenFromLoginResult(String token) {

		// Expects a reply shaped like {"data":{"access_token":...}}; bad JSON or a missing level
		// is caught and null is returned, which mLoginCallback treats as failure.
		String access_token = null;
		try {
			JSONObject accessTokenInfo = new JSONObject(token)
					.getJSONObject("data");
			access_token = accessTokenInfo.getString("access_token");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return access_token;
	}

	
	//登陆结果回调
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {

			// Set before the cancel check, so it becomes true even for a cancelled login.
			ThreeLogin.isFirst = true;
			if (isCancelLogin(data)) {
				return;
			}

			// 显示登录结果
			Log.e("显示一下登录结果", "mLoginCallback finished");

			// Kept in a field as well as passed on to getUserInfo.
			mAccessToken = parseAccessTokenFromLoginResult(data);
			if (!TextUtils.isEmpty(mAccessToken)) {
				Log.e("mAccessToken", "mAccessToken received");
				// 获得access_token后，用该token获得用户信息
				getUserInfo(mAccessToken);

			} else {
				Toast.makeText(MyGameAndroid.this,
						"get access_token failed!", Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * 通过access_token获取360用户信息
	 */
	private void getUserInfo(final String accessToken) {
		// Asks for only the id, name, avatar and sex fields for this token.
		String url = " https://openapi.360.cn/user/me.json?access_token="
				+ accessToken + "&fields=id,name,avatar,sex";
		Log.e("getUserInfo", "request user info");
		// Stored before the request runs, so the token stays in Constants even if the fetch fails.
		Constants.app_360_accesstoken = accessToken;
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {

				String result = response.body().string();

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonRes;
					try {

						jsonRes = new JSONObject(result);
						// Passing null as the fallback makes an absent status come back as null
						// rather than an empty string.
						String status = jsonRes.optString("status", null);

						JSONObject data = jsonRes.optJSONObject("data");

						// A reply lacking status or data is read as the user object itself, so
						// both {"status":"ok","data":{...}} and a bare {"id":...} reach the field
						// reads below.
						if (TextUtils.isEmpty(status) || data == null) {
							status = "ok";
							data = jsonRes;

						}

						if (status != null && status.equals("ok")) {
							// getString throws if any of the four fields is missing, which jumps
							// to the catch before any Constants field changes.
							String id = data.getString("id");
							String name = data.getString("name");
							String avatar = data.getString("avatar");
							String sex = data.getString("sex");
							// c is 1 only when sex equals the literal 男, otherwise 0.
							byte c = (byte) (sex.equals("男") ? 1 : 0);
							Constants.app_360_id=id;
							Constants.app_360_name=name;
							Log.e("getUserInfo", "UserInfo:"+"id:"+id+",name:"+name+",avatar"+avatar+",sex:"+sex+",c:"+c);
							Constants.platform = Constants.PLATFORM_360;//360登录
							// Runs after the Constants fields and the platform are updated, so
							// code reached from here already sees the new login.
							ThreeLogin.p360LoginResult(id,avatar,name,c );
						}

					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {

				// Any transport failure only shows a toast; the stored access token is left in
				// place.
				Util.toastMessage(MyGameAndroid.appactivity, "登录失败");
			}

		});
	}

	// 解析登录结果,判断是否为用户取消登录操作
	private boolean isCancelLogin(String token) {

		try {

			JSONObject jsonObj = new JSONObject(token);
			// errno defaults to -1 when absent, so valid JSON without errno counts as cancelled
			// and its errmsg, possibly empty, is toasted. Text that is not JSON falls into the
			// empty catch and returns false, so the caller goes on to parse it.
			int errCode = jsonObj.optInt("errno", -1);
			if (-1 == errCode) {
				String msg = jsonObj.optString("errmsg");
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				return true;
			}

		} catch (Exception e) {

		}
		return false;
	}

	private void setCustomMsg(String msg) {
		// A null message shows nothing.
		if (null != msg) {
			Toast.makeText(appactivity, msg, Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further ticks from posting to the static handler after this
		// activity is gone.
		Matrix.destroy(this);
		if (antiAddictionTimer != null) {
			antiAddictionTimer.cancel();
		}

		if (null != mMessageReceiver) {
			// Balances the registerReceiver call made in onCreate.
			unregisterReceiver(mMessageReceiver);
		}

	}

	public void openShopAct(String nicName, String youxidou) {

		// Both values go into shared Constants fields before ShopActivity is started.
		Constants.userName = nicName;

		// stringChange throws on non-numeric text, so the shop is not opened in that case.
		Constants.userYouxiDou = stringChange(youxidou);

		Intent intent = new Intent(this, ShopActivity.class);

		startActivity(intent);

	}

	public String stringChange(String oldString) {
		// Truncates toward zero to two decimals. "12.345" gives 1234.5, then 1234, then "12.34";
		// "-1.239" gives "-1.23"; "12345678" gives "12345678" (no exponent). Null or non-numeric
		// input throws.
		double d = Double.parseDouble((oldString));

		// 截断到两位小数
		d = (long) (d * 100) / 100.0;

		return BigDecimal.valueOf(d).toPlainString();
	}

	public static MyGameAndroid getInstance() {

		// Returns null until onCreate has run.
		return appactivity;
	}

	/**
	 * C++层调用的方法，用于实现customTool里面的分享,参数shareMethod为分享方式（QZone或WX）
	 */
	public void showToast(final String shareMethod) {
		// Shares rather than toasts: "QZone" shares through the QQ API, "WX" through WeChat, any
		// other value does nothing, and a null argument throws at equals.
		if (shareMethod.equals("QZone")) {
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title",
					"\u65b0\u5e74\u597d\uff0c\u8d22\u795e\u5230\uff01\u73b0\u5728\u6ce8\u518c\u7acb\u5373\u9886\u53d620000\u91d1\u5e01\uff0c\u5373\u9886\u5373\u73a9\uff0c\u4f60\u8fd8\u5728\u7b49\ufffd?\u4e48~");
			params.putString("summary",
					"\u8001\u677f\u4e0d\u5728\u9020\u53cd\u5566\uff0c\u86d9\u86d9\u5a31\u4e50\u75af\u72c2\u9001\u597d\u793c\uff0c\u9996\u6b21\u6ce8\u518c\u65e0\u9700\u5145\ufffd?\ufffd\uff0c\u7ed1\u5b9a\u624b\u673a\u5373\u53ef\u7545\u73a9\uff0c\u5feb\u6765\u4f53\u9a8c\u4e07\u70ae\u9f50\u98de\uff0c\u5f39\u65e0\u865a\u53d1\u7684\u611f\u89c9\u5427\u2026\ufffd??");
			params.putString("targetUrl",
					"http://www.game-portal.example/Mobile/wxdown?kid=507&type=android");
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls
					.add("http://www.game-portal.example//Content/images/mobile/manfish.png");
			params.putStringArrayList("imageUrl",
					imageUrls);
			// Hands the bundle to doShareToQzone, which posts the share to the main thread.
			doShareToQzone(params);
		} else if (shareMethod.equals("WX")) {
			Log.e("==========", "======weixin");
			WXWebpageObject  webpage = new WXWebpageObject (); 
			webpage.webpageUrl ="http://www.game-portal.example/Mobile/wxdown?kid=507&type=android";  
			WXMediaMessage msg = new WXMediaMessage(webpage);  
			msg.title = "\u65b0\u5e74\u597d\uff0c\u8d22\u795e\u5230\uff01\u73b0\u5728\u6ce8\u518c\u7acb\u5373\u9886\u53d620000\u91d1\u5e01\uff0c\u5373\u9886\u5373\u73a9\uff0c\u4f60\u8fd8\u5728\u7b49\ufffd?\u4e48~";  
			msg.description = "\u8001\u677f\u4e0d\u5728\u9020\u53cd\u5566\uff0c\u86d9\u86d9\u5a31\u4e50\u75af\u72c2\u9001\u597d\u793c\uff0c\u9996\u6b21\u6ce8\u518c\u65e0\u9700\u5145\ufffd?\ufffd\uff0c\u7ed1\u5b9a\u624b\u673a\u5373\u53ef\u7545\u73a9\uff0c\u5feb\u6765\u4f53\u9a8c\u4e07\u70ae\u9f50\u98de\uff0c\u5f39\u65e0\u865a\u53d1\u7684\u611f\u89c9\u5427\u2026\ufffd??";  
			// The decoded shareicon bitmap is converted to bytes for the message thumbnail.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.shareicon);
			msg.thumbData = Util.bmpToByteArray(thumb, true);  
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Gives a transaction id of webpage followed by the current millisecond clock, so each
			// share request gets a fresh id.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene =1;// 分享到朋友圈
			api.sendReq(req);
			
			
		}
	}

	/**
	 * 在主线程中执行QQ空间分享
	 * 
	 * @param params
	 *            执行 QQ空间分享需要的参数
	 */
	private void doShareToQzone(final Bundle params) {
		// Posted to the main handler so the share starts on the UI thread even when showToast is
		// called from another thread; mTencent is checked only when the runnable runs.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mTencent != null) {
					mTencent.shareToQzone(MyGameAndroid.this, params,
							qZoneShareListener);
				}
			}
		});
	}

	/**
	 * Every outcome of a Qzone share only shows a toast.
	 */
	IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Util.toastMessage(MyGameAndroid.this, "onCancel:test ");
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(MyGameAndroid.this, "onError: "
					+ e.errorMessage, "e");
		}

		@Override
		public void onComplete(Object response) {
			Util.toastMessage(MyGameAndroid.this, "onComplete: "
					+ response.toString());
		}
	};
	
	private String buildTransaction(final String type) {
		// A null type gives just the millisecond clock as text, otherwise the type with the clock
		// appended.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	// 推送消息的广播
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows a fixed toast first, then setCustomMsg shows a second one; an absent message
			// extra prints as message : null, and extras are appended only when not empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				Toast.makeText(context, "0000000000", Toast.LENGTH_LONG).show();
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + message + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCustomMsg(showMsg.toString());
			}
		}

	}

	public static String getMachineID() {
		// Each value is prefixed with "" so a null result becomes the text null and hashCode never
		// meets a null.
		TelephonyManager tm = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// The ANDROID_ID hash fills the high 64 bits of the UUID; the low 64 bits take the
		// device-id hash shifted into the upper half, combined with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * Request code that onActivityResult matches to recognize the gallery pick.
	 */
	private static final int RESULT_LOAD_IMAGE = 3000;

	public static void openphoto() {
		// LOCAL_PATH becomes the app's private files directory before the picker opens;
		// onActivityResult saves head.png there.
		appactivity.LOCAL_PATH = appactivity.getFilesDir().getPath();
		LogUtil.e("LOCAL_PATH", appactivity.LOCAL_PATH);
		Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		appactivity.startActivityForResult(picIntent, RESULT_LOAD_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick carrying data is handled; a cancelled pick or another request
		// code stops after the superclass call.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Bitmap m_UpLoadBitmap = null;
			//拿到选中图片的Uri
	         Uri selectedImage = data.getData();  
	         
			// 选中了图片  
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };  
	  
	         // 获取图片的路径  
	        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);  
	        if(cursor!=null){  
		         cursor.moveToFirst();  
		  
		         // Resolves the picked content Uri to a file path through the DATA column of the
		         // first row.
		         int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
		         String picturePath = cursor.getString(columnIndex);  
		         cursor.close();  
  
				 BitmapFactory.Options opts = new BitmapFactory.Options();
				 opts.inJustDecodeBounds = false;
				 Bitmap temp = BitmapFactory.decodeFile(picturePath, opts);
				 
				 // A decode that fails leaves outWidth and outHeight at -1, so scaling and saving
				 // are skipped.
				 if (!opts.mCancel && opts.outWidth != -1 && opts.outHeight != -1) {
				 if (null != temp) {
				 
						int w = temp.getWidth();
						int h = temp.getHeight();
						// Example: a 640x480 picture is scaled to 48x48 without keeping its aspect
						// ratio, while a 48x48 picture is copied through createBitmap unchanged.
						int nw = 48;
						int nh = 48;
						if (w == nw && h == nh) {
							m_UpLoadBitmap = Bitmap.createBitmap(temp);
						} else {
							m_UpLoadBitmap = Bitmap.createScaledBitmap(temp, nw, nh, true);
						}
				}					         
	  
                //--保存缩小图到应用目录--
    
         try
         {
	    	 // Saves as PNG; the quality value 100 does not matter for that lossless format.
	    	 File myCaptureFile = new File(LOCAL_PATH, "head.png");
	         BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
	         m_UpLoadBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);       
	         bos.flush();
	         bos.close(); 
	         Log.v("Head", "保存头像"+m_UpLoadBitmap.getByteCount());
          }
          catch(Exception e)
          {
            e.printStackTrace();
            Log.v("Head", "保存头像");
          }            

       // Pixels are read on this thread; the native UserHeadChange call is queued to the GL thread
       // with those pixels and the saved file path.
       final byte[] pixels = Cocos2dxBitmap.getTPixels(m_UpLoadBitmap);
	   Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            public void run() {
            	UserHeadChange(pixels, LOCAL_PATH+"/head.png");
            }
       });
}
				}
	         }
		
	}
	/**
	 * Implemented in native code and called only from the GL thread through queueEvent.
	 */
	public static native void UserHeadChange(byte[] pixels, String filepath) ;
	/**
	 * Null until openphoto sets it; onActivityResult builds the head.png path from it.
	 */
	public String LOCAL_PATH;
}
