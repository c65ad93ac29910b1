/*
 * Entry activity that decides which game screen to open. A relaunch with extras and exactly
 * NEW_TASK plus SINGLE_TOP flags goes straight to the configured main game activity. Any other
 * launch shows the splash view from Helper.loadSplashView for two seconds, or skips it, and then
 * opens the CMCC entry activity if its string resource exists, else the game class activity.
 * Target class names come from string resources looked up by name, and the activity finishes
 * itself after each redirect.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.taltevel.helper.utils.Define;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.SplashView;

public class OKGameLauncherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Logger.d("OKGameLauncherActivity intent=" + intent);
		Logger.d("intent.getFlags=" + intent.getFlags() + "   intent.getExtras=" + intent.getExtras());
		Bundle bundle = intent.getExtras();

		// 带参数重新启动时，直接转到配置的游戏主界面，不再显示闪屏
		if ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP) == intent.getFlags() && null != bundle) {
			// getIdentifier returns 0 when no string resource of that name exists, so 0 means the
			// config has no such entry.
			if (0 != getResId(Define.gameMainName)) {
				String game_main_class = getString(getResId(Define.gameMainName));
				if (!TextUtils.isEmpty(game_main_class)) {
					intent.setClassName(this, game_main_class);
					// REORDER_TO_FRONT replaces all the incoming flags and brings an existing
					// instance of the game activity forward instead of stacking a new one; the
					// extras travel with it.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					Logger.d("startActivity: " + game_main_class);
				} else {
					Logger.e("Please configured GameMainActivity tag in the config.xml !");
				}
			} else {
				Logger.e("Need GameMainActivity tag in the config.xml template !");
			}
			finish();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
			SplashView view = new SplashView(this);
			int orientation = Helper.loadSplashView(this, view);
			// A return of -1000 skips the splash: no content view is set and the next activity
			// opens at once.
			if (orientation == -1000) {
				if (0 != getResId(Define.cmccEnterName)) {
					switchCMCCView();
				} else {
					switch2NextView();
				}
			} else {
				setRequestedOrientation(orientation);
				setContentView(view);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (0 != getResId(Define.cmccEnterName)) {
							switchCMCCView();
						} else {
							switch2NextView();
						}
					}
				}, 2000);
			}
		}
	}

	private void switch2NextView() {
		String launcherClassName = getString(getResources().getIdentifier(new String(Define.gameClassName), "string", getPackageName()));

		Intent localIntent = getIntent();
		// A launcher intent is swapped for an empty one so its MAIN action is not forwarded; other
		// intents keep their action and extras.
		if (localIntent.toString().contains("act=android.intent.action.MAIN")) {
			localIntent = new Intent();
		}
		// 设置要加载的activity
		localIntent.setClassName(getPackageName(), launcherClassName);
		startActivity(localIntent);
		finish();
	}
	
	private void switchCMCCView() {
		String activityClass = getString(getResources().getIdentifier(new String(Define.cmccEnterName), "string", getPackageName()));
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), activityClass);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Logger.d("onNewIntent: " + intent);
	}

	private int getResId(byte[] val) {
		return getResources().getIdentifier(new String(val), "string", getPackageName());
	}

	/**
	 * 获得系统主版本号
	 */
	public static int getSDKVersionNumber() {
		// Takes the digits before the first dot of the release string, e.g. "4.4.2" gives 4 and
		// "9" gives 9; a non-numeric prefix gives 0.
		int sdkVersion = 0;
		try {
			String release = Build.VERSION.RELEASE;
			int dot = release.indexOf('.');
			sdkVersion = Integer.valueOf(dot < 0 ? release : release.substring(0, dot));
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}
}
