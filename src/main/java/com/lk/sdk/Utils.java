/*
 * Collects app and device details into a JSON string and hands it to a listener. check runs
 * checkData on a new thread named lk-check and calls the listener on that same thread. checkData
 * fills api_id, ext, package, version name, Android ID, model and OS release, and yields null when
 * the package lookup or a JSON put throws.
 */
package com.lk.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反刷量处理：收集本机与应用的信息，交给监听者上报
 */
public class Utils {
	private static final String TAG = "Utils";

	public interface CheckListener {
		/**
		 * Runs off the main thread, so it may do network I/O. data is null when it could not be made.
		 */
		void onFinish(String data);
	}

	public static void check(final Context context, final int api_id, final String ext, final CheckListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data = checkData(context, api_id, ext);
				Log.d(TAG, "check data:" + data);
				if (listener != null) {
					listener.onFinish(data);
				}
			}
		}, "lk-check").start();
	}

	private static String checkData(Context context, int api_id, String ext) {
		try {
			JSONObject data = new JSONObject();
			data.put("api_id", api_id);
			// A null ext becomes an empty string, so the key is still written.
			data.put("ext", ext == null ? "" : ext);
			data.put("package", context.getPackageName());
			data.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			data.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			data.put("model", Build.MODEL);
			data.put("os", Build.VERSION.RELEASE);
			return data.toString();
		} catch (JSONException | PackageManager.NameNotFoundException e) {
			Log.d(TAG, e.toString());
			return null;
		}
	}
}
