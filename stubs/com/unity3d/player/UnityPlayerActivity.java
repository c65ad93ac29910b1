/*
 * Stand-in for Unity's UnityPlayerActivity (the Unity engine is not rebuilt here): it only makes
 * itself UnityPlayer.currentActivity, as the player does before the game's scripts run.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
