/*
 * Chooses a storage path once at construction and keeps it in static fields that the static
 * getters read. If external storage is mounted it uses the app's external files folder; otherwise
 * it asks StorageManager for volume paths and uses the first volume plus the package name.
 * GetStorage reports free bytes there.
 */
package com.cm.update;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageList {
	
	public static boolean isMounted     = false;
	public static String mountedPathString = "";
	
	public StorageList(Activity context){
		
		if(Environment.getExternalStorageState().equals (Environment.MEDIA_MOUNTED)){
			isMounted = true;
			// The trailing '/' lets callers append file names directly.
			mountedPathString = context.getExternalFilesDir(null).getPath() + "/";
			Log.d("Unity", mountedPathString);
			return;
		}
		
		StorageManager sm = (StorageManager) context.getSystemService(context.STORAGE_SERVICE);
		
		Class<?>[] paramClasses = {};
		Method getVolumePathsMethod;
		try {
			// getVolumePaths is found by reflection; if lookup or invocation fails, the static
			// fields keep their previous values, false and "" on first use.
			getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths", paramClasses);
			String[] volumePaths = (String[]) getVolumePathsMethod.invoke(sm);
			if(volumePaths.length > 0){
				isMounted = true;
				// A volume "/mnt/sdcard" and package "com.x" give "/mnt/sdcard/com.x/".
				mountedPathString = volumePaths[0] + "/" + context.getPackageName() + "/";
				File f = new File(mountedPathString);
				if (!f.exists()){
					boolean made = f.mkdirs();
					if(!made){
						// The path stays set, but IsMounted reports false and GetStorage returns
						// 0.
						isMounted = false;
					}
				}
				Log.d("Unity", mountedPathString);
				return;
			}
			
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}
	
	public static boolean IsMounted(){
		return isMounted;
	}
	
	public static String GetSDPath(){
		return mountedPathString;
	}
	
	public static long GetStorage(){
		if(!isMounted)
			return 0;
		
		StatFs stat = new StatFs(mountedPathString);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		
		// For 1000 available blocks of 4096 bytes this gives 4,096,000; long arithmetic avoids int
		// overflow on large volumes.
		long remain = availableBlocks * blockSize; // bytes
		return remain;
	}
}
