/*
 * NativeActivity host that initialises the PlatformState singleton with this activity and no init
 * listener once the native activity is created, then forwards resume, pause, stop and destroy to
 * it. Each forward runs after the superclass call, so PlatformState sees each state change after
 * NativeActivity has handled it.
 */
package com.taltevel.helper;

import android.app.NativeActivity;
import android.os.Bundle;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.utils.Logger;

/**
 * NativeActivity 的包装，启动时初始化 PlatformState，并把生命周期转发给它
 */

public class OKUnityPlayerActivity extends NativeActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.d("OKUnityPlayerActivity  onCreate !");
		PlatformState.getInstance().init(this, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		PlatformState.getInstance().onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		PlatformState.getInstance().onPause();
		
	}

	@Override
	protected void onStop() {
		super.onStop();

		PlatformState.getInstance().onStop();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		PlatformState.getInstance().onDestroy();
		
	}
	
}
