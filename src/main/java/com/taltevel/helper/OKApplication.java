/*
 * Application subclass whose onCreate logs startup and hands the application to
 * BDGameSDK.initApplication after the framework's own setup.
 */
package com.taltevel.helper;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;
import com.taltevel.helper.utils.Logger;

public class OKApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		Logger.d("OKApplication onCreate !");
		
		// 初始化application
		BDGameSDK.initApplication(this);
	}
}
