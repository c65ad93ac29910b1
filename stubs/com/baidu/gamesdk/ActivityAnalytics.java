/* Stand-in for the Baidu game SDK's analytics (the SDK is not to be had here): it logs each call. */
package com.baidu.gamesdk;

import android.app.Activity;
import android.util.Log;

public class ActivityAnalytics {
	public ActivityAnalytics(Activity activity) {
	}

	public void onResume() {
		Log.d(BDGameSDK.TAG, "ActivityAnalytics.onResume");
	}

	public void onPause() {
		Log.d(BDGameSDK.TAG, "ActivityAnalytics.onPause");
	}
}
