/*
 * Base class for platform adapters that turns platform SDK events into
 * UnityPlayer.UnitySendMessage calls on one named game object. setMessageObjName must run before
 * any event method, because sendMessage2Unity uses that stored name as its target. Most callbacks
 * send the subclass's getPlatform() value as payload, while the login callbacks send a JSON string
 * built from a template. onInitFinish also loads a report URL from assets and, once per install,
 * posts a result from Utils.check to that URL, leaving a private marker file after an HTTP 200.
 */
package com.lk.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台基类
 * 
 */
public abstract class BasePlatformState {
	/**
	 * Target object for every sendMessage2Unity call; it stays null until setMessageObjName runs.
	 */
	private String m_gameObjectName;
	/**
	 * Platform codes are kept as strings to match the String type that getPlatform returns.
	 */
	protected static final String Platform_test = "0";
	protected static final String Platform_lk = "10";
	protected static final String Platform_yyh = "9";
	protected static final String Platform_pptv = "11";
	protected static final String Platform_kugo = "14";
	protected static final String Platform_pps = "13";
	protected static final String Platform_gfan = "12";
	protected static final String Platform_kakao = "15";
	protected static final String Platform_hw = "17";
	protected static final String Platform_tx = "19";
	protected static final String Platform_anzhi = "1309";
	protected static final String Platform_kunlun = "20";
	
	protected static final String Platform_3g = "21";
	protected static final String Platform_sina = "22";
	protected static final String Platform_dwj = "23";
	protected static final String Platform_appstore = "26";
	protected static final String Platform_ydmm = "25";
	protected static final String Platform_wandoujia = "27";
	
	protected static final String Platform_jinshan = "28";
	protected static final String Platform_taiwan = "29";
	protected static final String Platform_lenovo = "30";
	
	protected static final String Platform_sogou = "7";
	protected static final String Platform_vivo = "31";
	protected static final String Platform_cmcc = "32";
	protected static final String Platform_cucc = "33";
	
	protected static final String Platform_appstore_hd = "40";
	
	protected static final String Platform_duoku = "1307";
	protected static final String Platform_UC = "1302";
	protected static final String Platform_360 = "1304";
	protected static final String Platform_dangle = "1303";
	protected static final String Platform_91 = "1300";
	protected static final String Platform_pp = "1301";
	protected static final String Platform_mi = "1305";
	protected static final String Platform_pada = "34";
	protected static final String Platform_oppo = "1306";
	
	
	//反刷包标示
	private final boolean ANTI_ROBOT_ENABLE = false;
	

	
	/**
	 * @param objName 发送消息对象名
	 */
	public final void setMessageObjName(String objName) {
		m_gameObjectName = objName;
	}
	
	/**
	 * @return 发送消息对象名
	 */
	public final String getObjName() {
		return m_gameObjectName;
	}
	
	/**
	 * onPayFinish maps each value to a string code for Unity.
	 */
	public enum PAY_STATUS {
		SUCCESS,
		FAILED,
		CANCEL
	}
	
	/**
	 * Supplied by each subclass; used as the payload of most callbacks and as the "gameid" field
	 * added to the check upload.
	 */
	public abstract String getPlatform();
	
	//===================================================
	private static final String TAG = "BasePlatformState";
	/**
	 * Turns on the debug logging in most callbacks; onRegisterFinish and onUserCenter never log.
	 */
	private static final Boolean isLOG = true;
	//===================================================
	private static final String ON_SDK_INIT_FINISH		= "onSdkInitFinish" ;
	private static final String ON_LOGIN_FINISH			= "onLoginFinish"  ;
	private static final String ON_LOGIN_CANCEL			= "onLoginCancel"   ;
	private static final String ON_LOGIN_FAILED			= "onLoginFailed"   ;
	private static final String ON_REGISTER_FINISH		= "onRegisterFinish";
	private static final String ON_PAY_FINISH			= "onPayFinish"     ;
	private static final String ON_LOGOUT_FINISH		= "onLogoutFinish"  ;
	private static final String ON_USERCENTER_FINISH	= "onUserCenter"    ;
	private static final String ON_LEAVE_PLATFORM_FINISH= "onLeavePlatform" ;
	private static final String ON_PRE_PAY_FINISH 		= "onPrePayFinish";
	/**
	 * Values are inserted through jsonValue so embedded quotes cannot break the JSON; time_stamp
	 * is epoch seconds written as a quoted string.
	 */
	private static final String LOGIN_MSG				= "{\"uid\":\"%s\", \"token\":\"%s\", \"time_stamp\":\"%d\"}";
	private static final String LOGIN_MSGS				= "{\"uid\":\"%s\", \"token\":\"%s\", \"time_stamp\":\"%d\", \"uname\":\"%s\"}";
	
	/**
	 * Static default, overwritten by initCheckUrl when the asset config has "check_url"; being
	 * static, the value is shared by all instances.
	 */
	private static String mCheckUrl = "http://activation.example/tempSdkApi/activation.php";
	
	/**
	 * 从assets中的配置文件读取上报地址
	 */
	private final void initCheckUrl() {
		// With no current activity there are no assets to read, and the default URL stays in
		// place.
		if(UnityPlayer.currentActivity != null) {
			AssetManager assetManager = UnityPlayer.currentActivity.getResources().getAssets();
			InputStream inputStream = null;
			try {
				inputStream = assetManager.open("lk-platform-config");
				if(inputStream != null) {
					String configInfo = "";
					byte[] buffer = new byte[1024];
					int count = 0;
					
					// Reads in 1024-byte chunks and decodes each chunk to UTF-8 before appending
					// it to the string.
					while ((count = inputStream.read(buffer)) > 0) {
						configInfo += new String(buffer, 0, count, "UTF-8");
					}
					JSONObject configJson = new JSONObject(configInfo);
					// getString throws JSONException if the key is missing; that is caught below,
					// so mCheckUrl keeps its previous value.
					mCheckUrl = configJson.getString("check_url");
					Log.d(TAG, "Fetch check url:" + mCheckUrl);
				}
			} catch(IOException ioException) {
				Log.d(TAG, ioException.toString());
			} catch (JSONException e) {
				Log.d(TAG, e.toString());
			} finally {
				try {
					if(inputStream != null) {
        				inputStream.close();
					}
				} catch(IOException e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 首次运行时上报校验结果，成功后写入本地标记文件
	 */
	private final void check() {
		if(UnityPlayer.currentActivity != null) {
			File file = UnityPlayer.currentActivity.getFileStreamPath("lk-check-config");
			// The marker file is written only after a successful upload, so its presence skips the
			// whole check on later inits.
			if(!file.exists()) {
				String ext = null;
				Log.d(TAG, ext+":"+UnityPlayer.currentActivity);
				Utils.check(UnityPlayer.currentActivity, -1161903906, ext, new Utils.CheckListener() {
					
					@Override
					public void onFinish(String data) {
						// Nothing is sent if the callback delivers null.
						if(null != data) {
							String postData = data;
							try {
								JSONObject checkObject = new JSONObject(data);
								checkObject.put("gameid", getPlatform());
								postData = checkObject.toString();
							} catch (Exception e) {
								Log.d(TAG, "Check():json object error!");
							}
							try {
								URL url = new URL(mCheckUrl);
								HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
								httpConn.setDoOutput(true);
								httpConn.setDoInput(true);
								httpConn.setUseCaches(false);
								httpConn.setRequestMethod("POST");
								byte[] buffer = postData.getBytes("UTF-8");
								httpConn.setRequestProperty("Content-length", "" +  buffer.length);
								httpConn.setRequestProperty("Content-Type", "text/plain");
								httpConn.setRequestProperty("Connection", "Keep-Alive");
								httpConn.setRequestProperty("Charset", "UTF-8");
								OutputStream outputStream = httpConn.getOutputStream();
								outputStream.write(buffer);
								outputStream.close();
								
								int statusCode = httpConn.getResponseCode();
								// Only HTTP 200 writes the marker; any other status or an
								// IOException leaves it absent, so the next onInitFinish tries
								// again.
								if(HttpURLConnection.HTTP_OK == statusCode) {
									Log.d(TAG, "upload check result successful!");
									try {
										FileOutputStream fouts = UnityPlayer.currentActivity.openFileOutput("lk-check-config", Context.MODE_PRIVATE);
										String str = "init";
										fouts.write(str.getBytes("UTF-8"));
										fouts.close();
									} catch(Exception e2) {
										Log.d(TAG, e2.toString());
									}
								} else {
									Log.d(TAG, "upload check result failed!" + statusCode);
								}
							} catch (MalformedURLException e) {
								Log.d(TAG, "Check result MalformedURLException:" + e.toString());
							} catch (IOException e) {
								Log.d(TAG, "Check result IOException:" + e.toString());
							}
						}
					}
				});
			}
		}
		
	}
	
	/**
	 * 发送消息给Unity
	 * @param func 函数名
	 * @param msg 对应解析的JSON字符串
	 */
	private final void sendMessage2Unity(String func, String msg) { 
		// UnitySendMessage gets an empty string instead of null, for example when onPrePayFinish
		// is passed null.
		if(msg == null) {
			msg = "";
		}
		UnityPlayer.UnitySendMessage(m_gameObjectName, func, msg);
	}
	
	/**
	 * A value as it stands between the quotes of a JSON string, with quotes, backslashes and
	 * control characters escaped.
	 */
	private static String jsonValue(String value) {
		// JSONObject.quote wraps the escaped text in quotes and substring drops them, e.g. a"b
		// becomes a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}
	
	/**
	 * 初始化完成
	 */
	public final void onInitFinish() {
		if(isLOG) Log.d(TAG, "初始化开始");
		// Unity is told about init completion before the report URL is loaded and the check runs.
		sendMessage2Unity(ON_SDK_INIT_FINISH, getPlatform());
		// Must come before check(), which posts to whatever mCheckUrl holds at that time.
		initCheckUrl();
		check();
	}
	
	/**
	 * 登录完成
	 * @param uid 用户ID
	 * @param token 用户身份标志
	 */
	@SuppressLint("DefaultLocale")
	public final void onLoginFinish(String uid, String token) {
		if(uid == null) {
			uid = "";
		}
		if(token == null) {
			token = "";
		}
		// Null uid or token becomes an empty string. Milliseconds are divided by 1000 and cast to
		// int, so 1000000500 ms gives time_stamp "1000000".
		String msg = String.format(LOGIN_MSG, jsonValue(uid), jsonValue(token), (int)(System.currentTimeMillis() / 1000));
		if(isLOG) Log.d(TAG, "onLoginFinish---" + msg);
		sendMessage2Unity(ON_LOGIN_FINISH, msg);
	}
	
	/**
	 * 登录完成
	 * @param uid 用户ID
	 * @param token 用户身份标志
	 * @param uname 用户名
	 */
	@SuppressLint("DefaultLocale")
	public final void onLoginFinish(String uid, String token, String uname) {
		if(uid == null) {
			uid = "";
		}
		if(token == null) {
			token = "";
		}
		if(uname == null) {
			uname = "";
		}
		// Same as the two-argument version, with a fourth "uname" field that is also escaped.
		String msg = String.format(LOGIN_MSGS, jsonValue(uid), jsonValue(token), (int)(System.currentTimeMillis() / 1000), jsonValue(uname));
		if(isLOG) Log.d(TAG, "onLoginFinish---" + msg);
		sendMessage2Unity(ON_LOGIN_FINISH, msg);
	}
	
	/**
	 * 登录取消
	 */
	public final void onLoginCancel() {
		if(isLOG) Log.d(TAG, "-----onLoginCancel---");
		sendMessage2Unity(ON_LOGIN_CANCEL, getPlatform());
	}
	
	/**
	 * 登录失败
	 */
	public final void onLoginFailed() {
		if(isLOG) Log.d(TAG, "-----onLoginFailed---");
		sendMessage2Unity(ON_LOGIN_FAILED, getPlatform());
	}
	
	/**
	 * 账号注册结果通知
	 */
	public final void onRegisterFinish() {
		sendMessage2Unity(ON_REGISTER_FINISH, getPlatform());
	}
	
	/**
	 * Forwards the caller's string unchanged; unlike the other callbacks it does not send
	 * getPlatform().
	 */
	public final void onPrePayFinish(String msg) {
		if (isLOG) Log.d(TAG, "-----onProPayFinish-----" + msg);
		sendMessage2Unity(ON_PRE_PAY_FINISH, msg);
	}
	
	/**
	 * 支付结果
	 * @param code 支付结果通知码
	 */
	public final void onPayFinish(PAY_STATUS code) {
		// SUCCESS gives "0", FAILED "1" and CANCEL "-1"; a null code matches neither comparison
		// and is also sent as "0".
		String payCode = "0";
		if(code == PAY_STATUS.FAILED) {
			payCode = "1";
		} else if(code == PAY_STATUS.CANCEL) {
			payCode = "-1";
		}
		if(isLOG) Log.d(TAG, "-----onPayFinish---" + payCode);
		sendMessage2Unity(ON_PAY_FINISH, payCode);
	}
	
	/**
	 * 通知游戏用户要离开平台
	 */
	public final void onLeavePlatform() {
		if(isLOG) Log.d(TAG, "-----onLeavePlatform---");
		sendMessage2Unity(ON_LEAVE_PLATFORM_FINISH, getPlatform());
	}
	
	/**
	 * 完成打开平台的接口调用
	 */
	public final void onUserCenter() {
		sendMessage2Unity(ON_USERCENTER_FINISH, getPlatform());
	}
	
	/**
	 * 退出
	 */
	public final void onLogoutFinish() {
		if(isLOG) Log.d(TAG, "-----onLogoutFinish---");
		sendMessage2Unity(ON_LOGOUT_FINISH, getPlatform());
	}
	
	/**
	 * Reads a manifest meta-data value as a string, e.g. integer 123 gives "123". Returns "" when
	 * there is no meta-data bundle, the key is absent or the package is not found.
	 */
	public static String getMeteDataByKey(Context context, String key) {
		try {
		  ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		  if (appInfo.metaData != null) {
			Object value = appInfo.metaData.get(key);
			return (value == null) ? "" : value.toString();
		  }
		} catch(PackageManager.NameNotFoundException e) {
		  e.printStackTrace();
		}
		return "";
	}
}
