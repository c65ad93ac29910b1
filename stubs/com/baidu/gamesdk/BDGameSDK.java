/*
 * Stand-in for the Baidu game SDK (sign-in, billing and ads are not rebuilt here). It logs each
 * call under the tag "BDGameSDK" and answers at once: init from its setting (an app id and key are
 * needed), login signs in a local user, pay answers unpaid. Only a test's own call sets another
 * login or pay answer, or fires the events the SDK would send: session invalid, switch account.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
	static final String TAG = "BDGameSDK";

	private static final int UNPAID = -31;

	private static int loginResult = 0;
	private static int payResult = UNPAID;
	private static int users = 0;
	private static String uid;
	private static String token;
	private static IResponse<Void> sessionInvalidListener;
	private static IResponse<Void> changeAccountListener;

	public static void initApplication(Application application) {
		Log.d(TAG, "initApplication " + application.getClass().getName());
	}

	public static void oldDKSdkSetting(String appId, String appKey) {
		Log.d(TAG, "oldDKSdkSetting " + appId);
	}

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		boolean ok = setting.appId > 0 && setting.appKey != null && !setting.appKey.isEmpty();
		Log.d(TAG, "init appId=" + setting.appId + (ok ? " success" : " failed"));
		response.onResponse(ok ? 0 : -10, ok ? "init success" : "no app id or key", null);
	}

	public static void getAnnouncementInfo(Activity activity) {
		Log.d(TAG, "getAnnouncementInfo");
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void login(IResponse<Void> response) {
		if (loginResult == 0) {
			signIn();
		}
		Log.d(TAG, "login " + loginResult + " uid=" + uid);
		response.onResponse(loginResult, "login", null);
	}

	private static void signIn() {
		uid = "local" + (++users);
		token = UUID.randomUUID().toString();
	}

	public static String getLoginUid() {
		return uid;
	}

	public static String getLoginAccessToken() {
		return token;
	}

	public static void logout() {
		Log.d(TAG, "logout " + uid);
		uid = null;
		token = null;
	}

	public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
		Log.d(TAG, "pay " + order + " -> " + payResult);
		response.onResponse(payResult, payResult == 0 ? "paid" : "not paid", order);
	}

	public static void showFloatView(Activity activity) {
		Log.d(TAG, "showFloatView");
	}

	public static void closeFloatView(Activity activity) {
		Log.d(TAG, "closeFloatView");
	}

	/** Plays the player confirming the SDK's exit page. */
	public static void gameExit(Activity activity, OnGameExitListener listener) {
		Log.d(TAG, "gameExit");
		listener.onGameExit();
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	/** For tests: the code the next logins answer (0 signs a local user in). */
	public static void setLoginResult(int code) {
		loginResult = code;
	}

	/** For tests: the code the next payments answer (0 is paid). */
	public static void setPayResult(int code) {
		payResult = code;
	}

	/** For tests: the SDK reports the session expired. */
	public static void fireSessionInvalid() {
		uid = null;
		token = null;
		sessionInvalidListener.onResponse(0, "session invalid", null);
	}

	/** For tests: the player switches account from the float view; 0 signs in another local user. */
	public static void fireSwitchAccount(int code) {
		if (code == 0) {
			signIn();
		}
		changeAccountListener.onResponse(code, "switch account", null);
	}
}
