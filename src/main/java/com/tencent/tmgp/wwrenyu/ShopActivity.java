/*
 * Sells in-game currency packs: each button picks an amount, checks that Wi-Fi or mobile data is
 * connected, records a new order with the pay server, then opens the Matrix payment screen. When
 * that screen reports back, mPayCallback sends the order number, result code and an MD5 signature
 * to the server. The server's reply is turned on a background thread into a message code for
 * handler, which shows the outcome on the UI thread and closes the activity. The amount and the
 * order number are kept in static fields between these steps.
 */
package com.tencent.tmgp.wwrenyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.tmgp.wwrenyu.http.OkHttpUtil;
import com.tencent.tmgp.wwrenyu.tool.Constants;
import com.tencent.tmgp.wwrenyu.tool.ExampleUtil;
import com.tencent.tmgp.wwrenyu.tool.MD5;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends Activity implements View.OnClickListener {
	
	private ImageView pay_gold_10 = null;
	private ImageView pay_gold_30 = null;
	private ImageView pay_gold_50 = null;
	private ImageView pay_gold_100 = null;
	private ImageView pay_gold_500 = null;
	private ImageView pay_gold_1000 = null;
	private ConnectivityManager connectivityManager;
	private NetworkInfo wifiNetInfo;
	private NetworkInfo mobNetInfo;
	private ImageView bt_bank ;
	
	private TextView youxidou;
	private String tradeName = "蛙豆";
	/**
	 * Static and overwritten on every purchase; the pay callback reads it later, so starting a
	 * second purchase before the first callback would report the newer order number.
	 */
	public static String outTradeNo ;//自定义唯一标识码

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		
		
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		pay_gold_10 = findViewById(R.id.pay_gold_10);
		pay_gold_30 = findViewById(R.id.pay_gold_30); 
		pay_gold_50 = findViewById(R.id.pay_gold_50); 
		pay_gold_100 = findViewById(R.id.pay_gold_100); 
		pay_gold_500 = findViewById(R.id.pay_gold_500); 
		pay_gold_1000 = findViewById(R.id.pay_gold_1000); 
		bt_bank = findViewById(R.id.bt_bank); 
		
		youxidou = findViewById(R.id.youxidou);
		youxidou.setText(Constants.userYouxiDou);
		
		pay_gold_10.setOnClickListener(this);
		pay_gold_30.setOnClickListener(this);
		pay_gold_50.setOnClickListener(this);
		pay_gold_100.setOnClickListener(this);
		pay_gold_500.setOnClickListener(this);
		pay_gold_1000.setOnClickListener(this);
		bt_bank.setOnClickListener(this);
	}
	
	
	
	/**
	 * Runs the whole purchase start for one pack size; nothing is sent and the pay screen is not
	 * opened when no network is connected.
	 */
	public void getPayShow(int  paygold){
		
		// Kept as a string in shared Constants because getPayIntent and the success branch of
		// handler both parse it back later.
		Constants.userGold = paygold +"";
		
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A network type counts as down when the platform returns no info for it or it is not
		// connected, so only both being down blocks the purchase.
		if ((wifiNetInfo == null || !wifiNetInfo.isConnected())
				&& (mobNetInfo == null || !mobNetInfo.isConnected())) {
			
			Toast.makeText(ShopActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			// The order number must be set before getPayIntent runs, since the intent's
			// app_order_id reads this field.
			outTradeNo =  getOutTradeNo();
			String url = "http://www.pay-server.example/PCPro/APPRecord" + 
					"?Accounts=" + Constants.userName +"&AppId=2&InMoney=" + Constants.userGold + "&PayMethod=5&SerialNumber=" + outTradeNo;
			
			Log.e("====APP_RECORD_PATH:","==" + url);
			Request request = new Request.Builder().url(url).build();
			// Sent without a callback, so the pay screen opens whether or not this record request
			// succeeds.
			OkHttpUtil.enqueue(request);
			
			Intent intent = getPayIntent();
			intent.putExtra("function_code", 1025);
			Matrix.invokeActivity(this, intent, mPayCallback);
			
		}
	}
	
	/**
	 * 360页面接口
	 * @return
	 */
	protected Intent getPayIntent() {
		Bundle bundle = new Bundle();

		// 设置窗口模式
		bundle.putBoolean("screen_orientation", true);
		bundle.putString("qihoo_user_id", Constants.app_360_id);
		
		// The amount is passed in hundredths of the pack size: a 10 pack becomes "1000".
		int gold = Integer.parseInt(Constants.userGold)*100;
		
		bundle.putString("amount", gold+"");
		bundle.putString("product_name", tradeName);
		bundle.putString("product_id",  Constants.product_id);
		bundle.putString("notify_uri", Constants.app_url);
		bundle.putString("rate", "1");
		bundle.putString("app_name", Constants.app_name);
		bundle.putString("app_user_name", Constants.app_360_name);
		bundle.putString("app_user_id", Constants.user_id);
		bundle.putString("app_ext_1", "abc");
		bundle.putString("app_ext_2", "def");
		bundle.putString("app_order_id", outTradeNo);

		// Also set on the wrapping intent in getPayShow, so the code appears both in the bundle
		// and as its own extra.
		bundle.putInt("function_code", 1025);
		
		Intent intent = new Intent();
		intent.setClass(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * 获取唯一标签值
	 * @return
	 */
	public String getOutTradeNo() {
        // The key is a 14-digit local timestamp followed by a signed random int, so it may contain
        // a minus sign and is unique only by chance within the same second.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        return key;
    }
	
	
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// An empty result returns quietly, with no toast.
			if (TextUtils.isEmpty(data)) {
				return;
			}
			// Becomes true as soon as the JSON parses, so the format-error toast appears only for
			// unparseable data, never for unknown codes.
			boolean isCallbackParseOk = false;
			try {
				JSONObject jsonRes = new JSONObject(data);
				int errorCode = jsonRes.optInt("error_code");
				isCallbackParseOk = true;
				switch (errorCode) {
				// Codes 0, -1 and 1 all go to the server as PayResult; the server's answer decides
				// what the user sees.
				case 0:
				case -1:
				case 1:
					String errorMsg = jsonRes.optString("error_msg");
					Log.e("pay_errorMsg", errorMsg);
					
					// The signature is the MD5 of the fixed key, "&" and the order number, so the
					// server can check that the order number came from this app.
					String signText = "SIGN_KEY_PLACEHOLDER&" + outTradeNo;				//参加签名 私钥 + 订单号
					String sign = MD5.getMessageDigest(signText.getBytes());
					
					String url = "http://www.pay-server.example/PCPro/APPPay" + 
							"?SerialNumber=" + outTradeNo +"&PayResult=" + errorCode + "&Sing=" + sign;
					
					Log.e("====APP_PAY_PATH:","==" + url);
					Request request = new Request.Builder().url(url).build();
					// OkHttp calls back off the UI thread, so results are passed to handler as
					// message codes rather than showing toasts here.
					OkHttpUtil.enqueue(request,new Callback() {
						public void onResponse(Response response) throws IOException {
							String resp = response.body().string();
							
							// Replies map to handler codes: "t" to 0, "s" to 1, anything else to
							// 2; a transport failure gives 3.
							if(resp.equals("t")){
								handler.sendEmptyMessage(0);
							}else if(resp.equals("s")){
								handler.sendEmptyMessage(1);
							}else{
								handler.sendEmptyMessage(2);
							}
						}
						public void onFailure(Request request, IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						}
					});
					
					break;
				// These two codes only show a toast; the server is not told, and the activity
				// stays open.
				case 4010201:
					Toast.makeText(ShopActivity.this, R.string.access_token_invalid,
							Toast.LENGTH_SHORT).show();
					break;
				case 4009911:
					Toast.makeText(ShopActivity.this, R.string.qt_invalid,
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!isCallbackParseOk) {
				Toast.makeText(
						ShopActivity.this,
						ShopActivity.this.getString(R.string.data_format_error),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each pack button passes its face value to getPayShow; the back button just closes the
		// activity.
		switch (v.getId()) {
		case R.id.pay_gold_10:
			getPayShow(10);
			break;
		case R.id.pay_gold_30:
			getPayShow(30);
			break;
		case R.id.pay_gold_50:
			getPayShow(50);
			break;
		case R.id.pay_gold_100:
			getPayShow(100);
			break;
		case R.id.pay_gold_500:
			getPayShow(500);
			break;
		case R.id.pay_gold_1000:
			getPayShow(1000);
			break;
		case R.id.bt_bank:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Runs on the looper of the thread that built the activity, so toasts and finish happen there.
	 */
	public Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplication(), "支付失败", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_LONG).show();
				// Only the "s" reply credits the purchased amount, parsed from the value stored
				// when the purchase began.
				ExampleUtil.changeDou(Integer.parseInt(Constants.userGold));
				break;
			case 2:
				Toast.makeText(getApplication(), "未知错误", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(getApplication(), "网络错误", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			// Every message, including unknown codes, closes the shop.
			finish();
		}

		
	};
	
	
}
