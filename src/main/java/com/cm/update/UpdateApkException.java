package com.cm.update;

/**
 * 新安装的 apk 既没有内置资源包，SD 卡上也没有资源，需要更新 apk
 */
public class UpdateApkException extends Exception 
{
	public UpdateApkException()
	{
		super("the apk has no raw pack and the SD card has no data");
	}
}
