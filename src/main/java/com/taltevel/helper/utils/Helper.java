/*
 * Static helpers: 32-digit random order ids, and splash setup that shows the ok_splash drawable
 * and picks landscape only when the meta-data LK_Orientation is landscape, portrait otherwise.
 */
package com.taltevel.helper.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.lk.sdk.BasePlatformState;

import java.util.UUID;

public class Helper {

	/**
	 * 生成不重复的订单号（32 位）
	 */
	public static String getOrderId() {
		// A UUID string has 36 characters, and removing its four hyphens leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 把 drawable "ok_splash" 放进闪屏，返回闪屏的方向（meta-data LK_Orientation）；没有闪屏图时返回 -1000
	 */
	public static int loadSplashView(Activity activity, SplashView view) {
		int id = activity.getResources().getIdentifier("ok_splash", "drawable", activity.getPackageName());
		if (id == 0) {
			return -1000;
		}
		view.setImageResource(id);
		if ("landscape".equals(BasePlatformState.getMeteDataByKey(activity, "LK_Orientation"))) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
