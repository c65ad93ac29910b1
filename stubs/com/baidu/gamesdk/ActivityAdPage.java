/*
 * Stand-in for the Baidu game SDK's ad page (the SDK is not to be had here): it logs each call,
 * and close() plays the player closing the page.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.util.Log;

public class ActivityAdPage {
	public interface Listener {
		void onClose();
	}

	private final Listener listener;

	public ActivityAdPage(Activity activity, Listener listener) {
		this.listener = listener;
	}

	public void close() {
		listener.onClose();
	}

	public void onResume() {
		Log.d(BDGameSDK.TAG, "ActivityAdPage.onResume");
	}

	public void onPause() {
		Log.d(BDGameSDK.TAG, "ActivityAdPage.onPause");
	}

	public void onStop() {
		Log.d(BDGameSDK.TAG, "ActivityAdPage.onStop");
	}

	public void onDestroy() {
		Log.d(BDGameSDK.TAG, "ActivityAdPage.onDestroy");
	}
}
