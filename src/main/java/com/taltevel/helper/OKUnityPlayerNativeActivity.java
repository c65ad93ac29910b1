/*
 * UnityPlayerActivity host that initialises the PlatformState singleton with this activity and a
 * null listener after Unity's onCreate has run, then forwards resume, pause, stop and destroy to
 * it, each after the superclass has done its own handling, so the platform follows Unity's
 * lifecycle.
 */
package com.taltevel.helper;

import android.os.Bundle;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayerActivity;

/**
 * UnityPlayerActivity 的包装，启动时初始化 PlatformState，并把生命周期转发给它
 */

public class OKUnityPlayerNativeActivity extends  	UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.d("OKUnityPlayerNativeActivity  onCreate !");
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
