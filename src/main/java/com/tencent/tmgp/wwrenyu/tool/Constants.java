/*
 * Holds app-wide settings and session state as static fields: server endpoints, WeChat, QQ and
 * payment identifiers, share texts and links, and numeric login platform codes. The final fields
 * are fixed at build time. The non-final ones, such as platform, user_id, userName and the 360
 * values, are plain mutable statics shared by every class that reads or writes them.
 */
package com.tencent.tmgp.wwrenyu.tool;

import com.tencent.tmgp.wwrenyu.R;

public class  Constants {

	public static int platform = 0;
	public static  String app_360_accesstoken;
	public static  String app_360_id;
	public static  String app_360_name;
	/**
	 * Both balances are kept as strings and start as "1" until assigned.
	 */
	public static  String userGold="1";
	public static  String userYouxiDou="1";
	public static final String APP_RECORD_PATH = "http://www.game-vendor.example/PCPro/APPRecord";
	
	// 微信的
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_PAY_PATH = "http://www.game-vendor.example/PCPro/APPPay";
	public static final String MCH_ID = "YOUR_MCH_ID";//商社号
	public static final String API_KEY = "YOUR_API_KEY";//商户支付密码
	
	public static String user_id;
	public static String app_name="人鱼奇缘";
	public static String userName;

	//qq分享
	public static final String SHARE_QQ_APPID = "YOUR_QQ_APP_ID";
	public static final String SHARE_TITLE="\u65b0\u5e74\u597d\uff0c\u8d22\u795e\u5230\uff01\u73b0\u5728\u6ce8\u518c\u7acb\u5373\u9886\u53d620000\u91d1\u5e01\uff0c\u5373\u9886\u5373\u73a9\uff0c\u4f60\u8fd8\u5728\u7b49\ufffd?\u4e48~";
	/**
	 * This declaration also defines SHARE_URL, the download link used with the share text.
	 */
	public static final String SHARE_DESCRIPTION="\u8001\u677f\u4e0d\u5728\u9020\u53cd\u5566\uff0c\u661f\u6cb3\u6e38\u620f\u75af\u72c2\u9001\u597d\u793c\uff0c\u9996\u6b21\u6ce8\u518c\u65e0\u9700\u5145\ufffd?\ufffd\uff0c\u7ed1\u5b9a\u624b\u673a\u5373\u53ef\u7545\u73a9\uff0c\u5feb\u6765\u4f53\u9a8c\u4e07\u70ae\u9f50\u98de\uff0c\u5f39\u65e0\u865a\u53d1\u7684\u611f\u89c9\u5427\u2026\ufffd??", SHARE_URL = "http://www.game-vendor.example/Mobile/wxdown?kid=507&type=android";
	public static final String SHARE_QZONE_IMG="http://wwww.game-vendor.example//Content/images/mobile/manfish.png";

	/**
	 * The login codes run from 1 to 7, while platform starts at 0, which matches none of them.
	 */
	public static final int PLATFORM_ACCOUNT = 0x1;//1
	public static final int PLATFORM_SINA = 0x2;//2
	public static final int PLATFORM_QQ = 0x3;//3
	public static final int PLATFORM_RENREN = 0x4;//4
	public static final int PLATFORM_VISITOR = 0x5;//5
	public static final int PLATFORM_360 = 0x6;//6
	public static final int PLATFORM_WX = 0x7;//7
	
	/**
	 * A drawable resource id from the generated R class, not an image URL like SHARE_QZONE_IMG.
	 */
	public static final int SHARE_WX_IMG=R.drawable.shareicon;
	public static String app_url="https://openapi.360.cn/status.html";
	public static String product_id="1";
	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}
}
