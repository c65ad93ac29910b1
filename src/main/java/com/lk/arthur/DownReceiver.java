/*
 * Logs the storage details from the com.lk.downinfo broadcast under the Unity tag, and absent
 * extras print as false, null and 0.
 */
package com.lk.arthur;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 记录 CheckSerivice 发出的存储信息
 */
public class DownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Unity", "downinfo mounted=" + intent.getBooleanExtra("mounted", false) + " path="
				+ intent.getStringExtra("path") + " free=" + intent.getLongExtra("free", 0));
	}
}
