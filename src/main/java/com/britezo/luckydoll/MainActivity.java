/*
 * Bridges a Unity game to platform services: Unity calls the public Unity2Platform_* methods, and
 * results go back as UnityPlayer.UnitySendMessage calls to the "RecvManager" object, mostly as
 * JSON strings. onCreate starts an asynchronous HMSAgent connection, initializes JPush and
 * registers a receiver for notification-opened broadcasts. Login depends on connection order:
 * Unity2Platform_Login and onConnect share isConnected and loginPending, so a login requested
 * before the connection completes is run from onConnect. The HMS floating window is shown in
 * onResume and hidden in onPause, and the receiver is unregistered in onDestroy.
 */
package com.britezo.luckydoll;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.britezo.luckydoll.huawei.MyReceiver;
import com.britezo.luckydoll.utils.DensityUtil;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements ConnectHandler, LoginHandler {  //extend UnityPlayerActivity

	// change to your appId
	String appId = "YOUR_APP_ID";
	// change to your cpId
	String cpId = "YOUR_CP_ID";

	/**
	 * Set to true only by a successful onConnect and read by Unity2Platform_Login under the same
	 * monitor.
	 */
	private boolean isConnected = false;

	/**
	 * Records a login request that arrived before the connection succeeded, so onConnect can
	 * perform it later.
	 */
	private boolean loginPending = false;

	/**
	 * Created and registered in onCreate and unregistered in onDestroy; both calls must stay
	 * paired.
	 */
	private MyReceiver receiver;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Intent currentIntent = getIntent();
		String action = currentIntent.getAction();

		// 查看签名
		try {
			getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
		} catch (Exception e) {

		}

		// Deep-link check: for a VIEW intent such as a URI ending in ?inviter=abc, logs "abc"
		// under tag Unity; without the parameter nothing is logged.
		if ("android.intent.action.VIEW".equals(action)) {
			Uri uri = currentIntent.getData();
			if (uri != null) {
				String name = uri.getQueryParameter("inviter");
				if (name != null) {
					Log.e("Unity", name);
				}
			}
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		Intent currentIntent = getIntent();
		String action = currentIntent.getAction();

		// Runs the same inviter check on every start, so a launch deep link is logged again after
		// each return to the foreground.
		if ("android.intent.action.VIEW".equals(action)) {
			Uri uri = currentIntent.getData();
			if (uri != null) {
				String name = uri.getQueryParameter("inviter");
				if (name != null) {
					Log.e("Unity", name);
				}
			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		
		// Returns before the connection exists; the outcome arrives in onConnect, which is what
		// unlocks login.
		HMSAgent.connect(this, this);
		JPushInterface.init(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		receiver = new MyReceiver();
		this.registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HMSAgent.Game.showFloatWindow(this);
	}

	@Override
	protected void onPause() {
		HMSAgent.Game.hideFloatWindow(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Synchronized with onConnect so that checking isConnected and setting loginPending cannot
	 * interleave with the connect callback and lose a request. Only the type "huawei" is acted on;
	 * any other type is ignored.
	 */
	public synchronized void Unity2Platform_Login(String type) {
		if( type.equals("huawei") ){
			if( isConnected ){
				login();
			}else{
				loginPending = true;
			}
		}
	}

	/**
	 * 连接结果回调
	 * @param rst 错误码
	 */
	@Override
	public synchronized void onConnect(int rst) {
		// On success, marks the connection ready, starts an update check whose result is ignored,
		// and runs any deferred login; result code 13 starts a new connect that reports back to
		// this same method.
		if (rst == HMSAgent.AgentResultCode.HMSAGENT_SUCCESS) {
			isConnected = true;
			// 检查更新
			HMSAgent.checkUpdate(this, new CheckUpdateHandler() {
				@Override
				public void onResult(int rst) {
				}
			});

			if (loginPending) {
				login();
			}
		}else if (rst == 13) {
			HMSAgent.connect(this, this);
		}
	}


	/**
	 * 登录入口
	 */
	private void login() {
		// The outcome is delivered to onResult or onChange below.
		HMSAgent.Game.login(this, 1);
	}

	/**
	 * 登录回调
	 * @param retCode 登录结果
	 * @param userData 登录成功后的帐号信息(登录不成功userData为null)
	 */
	@Override
	public void onResult(int retCode, GameUserData userData) {
		// Success needs both the success code and non-null userData; any other outcome schedules
		// another login 200 ms later, and each later failure schedules one more.
		if (retCode == HMSAgent.AgentResultCode.HMSAGENT_SUCCESS && userData != null) { //华为SDK登录成功最终成功状态码为0
			// A successful login whose getIsAuth() is not 1 sends nothing to Unity.
			if (userData.getIsAuth() == 1) { //如果华为SDK登录成功获取成功
				//游戏客户端通过此openId进行登录
				try {
					// Sends e.g. {"loginType":6,"openid":…,"playerLevel":…,"playerSSign":…,"ts":…}
					// to Unity for the game's own server login.
					JSONObject accountInfo = new JSONObject();
					accountInfo.put("loginType", 6);
					accountInfo.put("openid", userData.getPlayerId());
					accountInfo.put("playerLevel", userData.getPlayerLevel());
					accountInfo.put("playerSSign", userData.getGameAuthSign());
					accountInfo.put("ts", userData.getTs());

					UnityPlayer.UnitySendMessage("RecvManager", "Platform2Unity_OnGetAccountInfo", accountInfo.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// new Handler() binds to the calling thread's Looper, so this callback must arrive on
			// a thread that has one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					HMSAgent.Game.login(MainActivity.this, 1);
				}
			}, 200);
		}
	}

	/**
	 * 切换帐号回调：切换成功时调用登录
	 */
	@Override
	public void onChange() {
		// After an account switch, logs in again so Unity receives the new account's info through
		// onResult.
		login();
	}


	/**
	 * 构造调用IAP服务请求参数的方法
	 * @param payInfo
	 * @return 解析失败时为null
	 */
	private PayReq createPayReq(String payInfo) {
		// Every key is required, and sdkChannel must be an int. One missing or mistyped key
		// throws, and the method returns null instead of a partly filled request. Note the JSON
		// key "urlver" fills urlVer.
		PayReq payReq = null;
		try {
			JSONObject rootData = new JSONObject(payInfo);
			payReq = new PayReq();

			payReq.productName = rootData.getString("productName");
			payReq.productDesc = rootData.getString("productDesc");
			payReq.merchantId = rootData.getString("merchantId");
			payReq.applicationID = rootData.getString("applicationID");
			payReq.amount = rootData.getString("amount");
			payReq.requestId = rootData.getString("requestId");
			payReq.sdkChannel = rootData.getInt("sdkChannel");
			payReq.merchantName = rootData.getString("merchantName");
			payReq.serviceCatalog = rootData.getString("serviceCatalog");
			payReq.country = rootData.getString("country");
			payReq.currency = rootData.getString("currency");
			payReq.urlVer = rootData.getString("urlver");
			payReq.sign = rootData.getString("sign");

		} catch (Exception e){
			Log.e("MainActivity", "异常：" + e.getMessage());
			payReq = null;
		}
		return payReq;
	}

	/**
	 * 调用支付接口
	 * @param type
	 * @param payInfo
	 */
	public void Unity2Platform_Pay(String type, String payInfo) {
		if( type.equals("huawei") ){
			// payReq is null when payInfo fails to parse and is passed to pay as is.
			PayReq payReq = createPayReq(payInfo);

			HMSAgent.Pay.pay(payReq, new PayHandler() {
				@Override
				public void onResult(int retCode, PayResultInfo payResult) {
					// Result codes map to three outcomes: success with a non-null result, or the
					// codes -1005, 30002 or 30005, send OnPaySuccess with an empty payload; any
					// other code is sent to OnGetErrorCode as a decimal string, e.g. "-1".
					if (retCode == HMSAgent.AgentResultCode.HMSAGENT_SUCCESS && payResult != null) {
						UnityPlayer.UnitySendMessage("RecvManager", "Platform2Unity_OnPaySuccess", "");
					} else if (retCode == -1005 || retCode == 30002 || retCode == 30005) {
						UnityPlayer.UnitySendMessage("RecvManager", "Platform2Unity_OnPaySuccess", "");
					} else {
						UnityPlayer.UnitySendMessage("RecvManager", "Platform2Unity_OnGetErrorCode", ""+retCode);
					}
				}
			});
		}
	}

	/**
	 *  调用分享接口
	 * @param type
	 * @param shareInfo
	 */
	public void Unity2Platform_Share(String type, String shareInfo) {

		// "WXImage" expects {"scene":int,"imgPath":string}; "WXWebpage" expects scene, webpageUrl,
		// title and description; other types are ignored and parse errors are only logged.
		if(type.equals("WXImage")) {

			try {
				JSONObject rootData = new JSONObject(shareInfo);
				if (rootData != null) {
					Unity2Platform_Share_Image(rootData.getInt("scene"),rootData.getString("imgPath"));
				}
			}catch (Exception e){
				Log.e("MainActivity", "异常：" + e.getMessage());
			}

		}else if(type.equals("WXWebpage")){

			try {
				JSONObject rootData = new JSONObject(shareInfo);
				if (rootData != null) {
					Unity2Platform_Share_Link(rootData.getInt("scene"),rootData.getString("webpageUrl"),rootData.getString("title"),rootData.getString("description"));
				}
			}catch (Exception e){
				Log.e("MainActivity", "异常：" + e.getMessage());
			}
		}
	}

	/**
	 * 分享图片
	 * @param scene
	 * @param imgPath
	 */
	public void Unity2Platform_Share_Image(int scene,String imgPath) {

		Uri imageUri = Uri.fromFile(new File(imgPath));
		Intent shareIntent = new Intent();
		// Scene 0 selects the ShareImgUI activity of package com.tencent.mm; any other value
		// selects ShareToTimeLineUI.
		ComponentName comp = new ComponentName("com.tencent.mm", scene == 0 ? "com.tencent.mm.ui.tools.ShareImgUI" : "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		shareIntent.setComponent(comp);
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		shareIntent.setType("image/*");
		startActivity(Intent.createChooser(shareIntent, "分享图片"));
	}

	/**
	 * 分享链接（先生成短链接）
	 * @param scene
	 * @param webpageUrl
	 * @param title
	 * @param description
	 */
	public void Unity2Platform_Share_Link(int scene,String webpageUrl,String title,String description) {

		// Runs a blocking HTTP request on the calling thread; the long URL is percent-encoded,
		// e.g. "a b" becomes "a%20b".
		HttpClient httpClient = new DefaultHttpClient();
		String url = String.format("http://api.t.sina.com.cn/short_url/shorten.json?source=YOUR_APP_KEY&url_long=%s",
				Uri.encode(webpageUrl));
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Only HTTP 200 continues; the body must be a JSON array whose first object has
			// "url_short", and the shared text is the title, a space and that short URL. A non-200
			// status or any exception shares nothing and reports nothing to Unity.
			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				JSONObject jObj = new JSONArray(strResult).getJSONObject(0);
				Intent textIntent = new Intent(Intent.ACTION_SEND);
				ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
				textIntent.setComponent(comp);
				textIntent.setType("text/plain");
				textIntent.putExtra(Intent.EXTRA_TEXT, title + " " + jObj.getString("url_short"));
				startActivity(Intent.createChooser(textIntent, "分享"));
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 *  提示框
	 */
	public void Unity2Platform_Alert(String title,String message,String positiveButton,String negativeButton,final String alertId) {

		// Both buttons report {"alertId":id,"which":w} with w as a string: "-1" for the positive
		// button (DialogInterface.BUTTON_POSITIVE) and "-2" for the negative one
		// (BUTTON_NEGATIVE).
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("alertId", alertId);
					obj.put("which", "" + which);
					UnityPlayer.UnitySendMessage("RecvManager", "Platform2Unity_OnAlertResult", obj.toString());
				}catch (Exception e) {
					Log.e("MainActivity", "异常：" + e.getMessage());
				}
			}
		});
		alertDialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("alertId", alertId);
					obj.put("which", "" + which);
					UnityPlayer.UnitySendMessage("RecvManager", "Platform2Unity_OnAlertResult", obj.toString());
				}catch (Exception e) {
					Log.e("MainActivity", "异常：" + e.getMessage());
				}
			}
		});
		// Non-cancelable, so back or an outside touch cannot close the dialog without a button
		// press and its result message.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 *  提示框
	 */
	public void Unity2Platform_Alert(String title,String message,String positiveButton,final String alertId) {

		// One-button form; its only result is "which":"-1".
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("alertId", alertId);
					obj.put("which", "" + which);
					UnityPlayer.UnitySendMessage("RecvManager", "Platform2Unity_OnAlertResult", obj.toString());
				}catch (Exception e) {
					Log.e("MainActivity", "异常：" + e.getMessage());
				}
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * 更新角色信息
	 */
	public void Unity2Platform_ReportRoleInfo(String userId,String userName) {
		// Only the role field is set, from userName, and the save result is ignored.
		GamePlayerInfo gpi = new GamePlayerInfo();
		gpi.role = userName;
		HMSAgent.Game.savePlayerInfo(gpi, new SaveInfoHandler() {
			@Override
			public void onResult(int retCode) {

			}
		});
	}

	/**
	 * 获取渠道
	 * @return
	 */
	public String Unity2Platform_GetChannel() {
		// Reads the manifest meta-data entry named "Channel"; returns "" if the package lookup
		// fails and null if the entry is absent.
		String channelId = "";
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			channelId = appInfo.metaData.getString("Channel");
		} catch (PackageManager.NameNotFoundException e) {

		}
		return channelId;
	}

	/**
	 *  初始化完成后调用
	 */
	@SuppressLint("NewApi")
	public void Unity2Platform_Ready() {
		// After 3000 ms, switches the window on API 21+ to non-fullscreen with visible system UI
		// and a transparent status bar. runOnUiThread keeps the window changes on the UI thread,
		// whatever Looper the Handler was created on.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.runOnUiThread(new Runnable() {
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void run() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							MainActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
							MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
							MainActivity.this.getWindow().setStatusBarColor(Color.TRANSPARENT);
						}
					}
				});
			}
		}, 3000);
	}

	/**
	 * 微信是否安装
	 */
	private boolean checkWeixinApp(){

		return false;
	}

	/**
	 * 根据URL加载图片
	 * @param url
	 * @return
	 */
	private Bitmap loadBitmap(String url) {
		// Downloads and decodes the image; returns null on any exception or if the stream cannot
		// be decoded.
		Bitmap bitmap = null;
		try {
			URL fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 获取Bitmap字节数组，图片不超过30K
	 * @param sourceBitmap
	 * @return
	 */
	private byte[] getBitmapBytes(Bitmap sourceBitmap) {
		// Scales to an 80 dp square converted to pixels by DensityUtil.dp2px, then compresses to
		// at most 30 KB. Both bitmaps are recycled, so the caller must not use sourceBitmap
		// afterwards.
		Bitmap resourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, DensityUtil.dp2px(this, 80),
				DensityUtil.dp2px(this, 80), true);
		byte[] result = compressBitmap(resourceBitmap, 30);
		sourceBitmap.recycle();
		resourceBitmap.recycle();
		return result;
	}

	/**
	 * 压缩Bitmap，资源不超过指定的size大小（KB）
	 * @param image
	 * @param maxSize
	 * @return
	 */
	private byte[] compressBitmap(Bitmap image, int maxSize) {
		// Stream to store output
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Tries lossless PNG first; while the size is too large, re-encodes as JPEG at quality
		// 100, then 90, 80 and so on. Sizes are compared in whole KB by integer division, so
		// 31,743 bytes counts as 30 and passes a 30 KB limit.
		image.compress(Bitmap.CompressFormat.PNG ,100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > maxSize) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		return baos.toByteArray();
	}

	/**
	 * 生成唯一号
	 * @param signName
	 * @return
	 */
	private String buildTransaction(final String signName) {
		// Returns the current milliseconds, prefixed by signName when it is non-null, e.g. "img"
		// plus the millis; two calls in the same millisecond return the same string.
		return (signName == null) ? String.valueOf(System.currentTimeMillis()) : signName
				+ System.currentTimeMillis();
	}
}
