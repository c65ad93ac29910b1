/*
 * Integer codes for update steps and outcomes: server list and package downloads, APK download,
 * extraction progress and errors, and copying to SD storage.
 */
package com.cm.update;

public interface IOperateResult {	
	
	public static final int DownloadServerListing	= 0;
	public static final int DownloadServerListOK 	= 1;		
	public static final int DownloadPackageing 		= 2;
	public static final int DownloadPackageOK 		= 3;
	
	public static final int DownloadApkOK 			= 4;
	
	public static final int Extracting 				= 5;	
	public static final int ExtracingFile 			= 6;
	public static final int ExtractOK 				= 7;
	public static final int ExtractZipError 		= 8;
	public static final int DownloadError 			= 9;

	public static final int Apk2SDError = 10;
	public static final int Apk2SDOK = 11;

	public static final int ExtrackBundleOK = 12;


	/**
	 * These reuse the values 0 and 1, so they form a separate set and must not be compared against
	 * the status codes above.
	 */
	public static final int ExtractRawPak = 0;
	public static final int ExtractUpdatePak = 1;
}
