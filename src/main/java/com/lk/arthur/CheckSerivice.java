/*
 * Reads StorageList's mounted state, path and free space once per start, broadcasts them as
 * com.lk.downinfo, then stops.
 */
package com.lk.arthur;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cm.update.StorageList;

/**
 * 检查游戏下载用的存储，以 "com.lk.downinfo" 广播发出，然后停止
 */
public class CheckSerivice extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent info = new Intent("com.lk.downinfo");
		info.putExtra("mounted", StorageList.IsMounted());
		info.putExtra("path", StorageList.GetSDPath());
		info.putExtra("free", StorageList.GetStorage());
		Log.d("Unity", "check storage: " + StorageList.GetSDPath());
		sendBroadcast(info);
		// stopSelf(startId) is ignored if a newer start has arrived, and START_NOT_STICKY means
		// the service is not restarted after a kill.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
