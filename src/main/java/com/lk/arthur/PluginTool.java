/*
 * Provides Android helpers for a Unity game: vibration, keep-screen-on, installed-package and
 * running-process checks, APK install, Wi-Fi MAC lookup and an MD5 over two packaged assemblies.
 * Most of the code copies APK assets to external storage. CheckFont rebuilds one font file from
 * seven asset pieces. A stepwise copy reads file and folder lists from assets, creates the
 * folders, then copies one list entry per CopyAFile call. The asset, copy and install methods read
 * mActivity without a null check, so Init must run before them; other methods use
 * UnityPlayer.currentActivity directly.
 */
package com.lk.arthur;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PluginTool {
	
	static {
		// Runs when the class is first initialized; if libplugintool cannot be loaded, the class
		// fails to load and none of its methods, Java-only ones included, can be used.
		System.loadLibrary("plugintool");
	}

	/**
	 * Hard-coded storage root; CheckFont builds paths from it instead of asking Environment for
	 * the external storage directory.
	 */
	private static String 	SDCARD_FOLDER_STRING  			= "/sdcard/";
	
	/**
	 * Set only by Init; stays null until then.
	 */
	private Activity 		mActivity;
	private Vibrator		m_Vibrator;
    /**
     * Last code returned by CheckFont, 0 before any check; it is kept so GetFontResult can report
     * it later.
     */
    private int 			m_FontResult            		= 0;
 
    //error info
    public String[] 		errorInfoStrings 				= {"", 
    														   "SD卡无法访问，游戏将退出!",
    														   "拷贝字体文件失败!", 
    														   "创建文件夹失败!" ,
    														   "创建游戏数据异常!",
    														   "您的手机SD卡至少需要20M空间才能进行游戏!"};
    public String 			alertTitle          			= "错误";
    public String			okBtnLabel						= "确定";
    
    //copy files
    List<String>			mCopyFiles						= new ArrayList<String>(128);
    /**
     * Filled from dirs.txt and files.txt by BeginCopyDataFile; mCurrCopy is the index of the next
     * mCopyFiles entry that CopyAFile will copy.
     */
    List<String>			mCopyFolders					= new ArrayList<String>(128);
    int						mCurrCopy						= 0;
    
    public void SetInfoString(int nID, String str)
    {
    	// nID must be 0 to 5 for the array as initialized; any other index throws
    	// ArrayIndexOutOfBoundsException.
    	this.errorInfoStrings[nID] = str;
    }
    public void CreateService()
    {
    	Log.d("Unity", "begin create service");
    	Intent intent = new Intent();
    	intent.setClass(UnityPlayer.currentActivity, CheckSerivice.class);
    	UnityPlayer.currentActivity.startService(intent);
    	
    	//register recever
    	DownReceiver receiver = new DownReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.lk.downinfo");
    	UnityPlayer.currentActivity.registerReceiver(receiver, filter);
    }
    public boolean Init()
    {
    	mActivity = UnityPlayer.currentActivity;
    	// The system may return null when there is no vibrator; HasViberator, Hit and HitHard all
    	// test for that.
    	m_Vibrator = (Vibrator)mActivity.getApplication( ).getSystemService( mActivity.VIBRATOR_SERVICE );
    	return true;
    }
    public boolean IsLinekong()
    {
    	boolean bIs = false;
    	// Scans every installed package for an exact match; the loop stops at the first hit.
    	List<PackageInfo> pinfo=UnityPlayer.currentActivity.getPackageManager().getInstalledPackages(0);   
    	for(int i=0;i<pinfo.size();i++)   
    	{   
    		PackageInfo tmpInfo =pinfo.get(i);   
    		if(tmpInfo.packageName.equals("com.lk.arthur"))
    		{
    			bIs = true;
    			break;
    		}
    	}  
    	return bIs;
    }
    
    public boolean  HasViberator()
    {
    	return m_Vibrator != null;
    }
    
    public void  EnableLockScreen()
    {
    	if(mActivity != null)
    	{
    		Log.d("Unity", "EnableLockScreen");
    		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
    				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    }
    
    public void Hit()
    { 
    	if(m_Vibrator != null)
    	{
    		// Pattern is {delay before start, time on} in milliseconds; a repeat index of -1 plays
    		// the pattern once.
    		long[] pattern = {0,50};
    		m_Vibrator.vibrate(pattern,-1); //vibrate for 50 milliseconds
    	}
    }
    
    public void HitHard()
    { 
    	if(m_Vibrator != null)
    	{
    		long[] pattern = {0,80};
    		m_Vibrator.vibrate(pattern,-1); //vibrate for 80 milliseconds
    	}
    }
    
    public int  GetFontResult()
    {
    	return this.m_FontResult;
    }
    private String GetErrorStack(Exception e)
    {
    	StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }
    private long  GetSDFreeSize(String cardPath)
    {  
    	// The result is available blocks times block size, i.e. space usable by the app. For
    	// example, 2000 blocks of 4096 bytes give 8,192,000 bytes.
    	StatFs statfs = new StatFs(cardPath);  
    	//获取BLOCK数量  
    	long nTotalBlocks = statfs.getBlockCount();  
    	//获取block的SIZE  
    	long nBlocSize = statfs.getBlockSize();  
    	//可使用的Block的数量  
    	long nAvailaBlock = statfs.getAvailableBlocks();  
    	//剩余空间  
    	long nFreeBlock = statfs.getFreeBlocks();  
      
    	//SD卡总容量（字节）  
    	long nSDTotalSize = nTotalBlocks * nBlocSize;  
    	//SD卡剩余空间  
    	long nSDFreeSize = nAvailaBlock * nBlocSize;  
    	return nSDFreeSize;
    }
    
    /**
     * Holds the stack trace of the last exception caught in CheckFont; a later successful check
     * does not clear it.
     */
    String errorString;   
    /**
     * Returns 0 when the font exists or was built, 1 when storage is not mounted, 3 if the folder
     * can't be made, 5 on low space, 2 for FileNotFoundException and 4 for other IOExceptions;
     * every path also stores the code in m_FontResult.
     */
    public int CheckFont(String fontname)
    {
        //sdcard file
    	int result = 0;
        String storageState = Environment.getExternalStorageState();
        
        if (!storageState.equals("mounted"))
        {
            result = 1;
        }
        else
        {
        	try
        	{
	        	File SDFile = new File(SDCARD_FOLDER_STRING);
	        	// new File("/sdcard/") prints without its trailing slash, so fontname must start
	        	// with a separator: "/fonts/a.ttf" gives folder "/sdcard/fonts" and file
	        	// "/sdcard/fonts/a.ttf". A name with no separator makes substring throw, which is
	        	// not caught here.
	        	String fontfolder = SDFile + 
	        							fontname.substring(0, fontname.lastIndexOf(File.separator)) ;
	        	File destFolder = new File(fontfolder);
	        	if(!destFolder.exists())
	        	{
	        		if(!destFolder.mkdirs())
	        		{
	        			//can't make dir
	        			return m_FontResult = 3;
	        		}
	        	}
	            String sdPath = SDFile +  fontname;        	
	            File DestFile = new File(sdPath);
	            if(!DestFile.exists())
	            {
	            	// 1024 * 1024 * 8 = 8,388,608 bytes. The 8,192,000 bytes from the example
	            	// above fall short, so the check returns 5. The space is checked only when the
	            	// font has to be built.
	            	if(GetSDFreeSize(SDFile.getPath()) < 1024 * 1024 * 8)
	            	{
	            		return m_FontResult = 5;
	            	}
	            	// Needs Init first, because the loop below reads assets through mActivity.
	            	FileOutputStream fos = new FileOutputStream(sdPath);            	
	            	byte[]	buffer = new byte[1024*1024]; //read 1MB
	            	// The font is rebuilt by joining the assets msyh0 through msyh6, in that
	            	// order. A font that fails partway is deleted, so the next check builds it again.
	            	try
	            	{
		            	for(int i = 0; i < 7; ++i)
		            	{
		            		int c;
		            		String assetnameString = "msyh" + String.valueOf(i);
		            		try (InputStream is = mActivity.getResources().getAssets().open(assetnameString))
		            		{
		                 		while((c = is.read(buffer))>0)
		                 		{
		                 			fos.write(buffer, 0, c);
		                 		}
		            		}
		            	}
	            	}
	            	catch(IOException e)
	            	{
	            		fos.close();
	            		DestFile.delete();
	            		throw e;
	            	}
	            	fos.close();
	            }
	            result = 0;
        	}
        	catch(FileNotFoundException e)
        	{
        		errorString = GetErrorStack(e);	
        		// FileNotFoundException extends IOException, so this catch must stay ahead of the
        		// general one, or code 2 would never be returned.
        		result =  2;
        	}
        	catch(IOException e)
        	{
        		errorString = GetErrorStack(e);	
        		result =  4;
        	}
        }
        return m_FontResult = result;
    }
    
    /**
     * Returns the line count of files.txt, or 0 if it can't be read. Calls add to the existing
     * lists, so a second call returns the combined total.
     */
    public int BeginCopyDataFile(String srcPath, String destPath)
    {
    	//把存档文件夹下的文件列表和对应的目录列表读出来
    	int nRet = GetDataFiles(srcPath);    		
    	// Sorting brings the numbered parts of a split file next to each other; CopyAFile depends
    	// on this because it skips one entry per part it joins.
    	Collections.sort(mCopyFiles);	
    	
    	//create dest folder
    	MakeDestFolder(destPath);
    	
    	return nRet;
    }
    public boolean DataExist(String srcPath)
    {
    	boolean bExist = false;
    	Log.d("cm", "check data" + srcPath);
    	try 
    	{
    		String[] filenames = mActivity.getResources().getAssets().list(srcPath);
    		// A missing directory and an empty one both give false, as does an IOException.
    		if(filenames.length != 0)
    		{
    			bExist = true;
    		}
    	} 
    	catch (IOException e) 
    	{
    		e.printStackTrace();
    	}
    	
    	return bExist;
    }
    public boolean FileExist(String srcPath)
    {
    	boolean bExist = false;
         
        try 
        {
			InputStream is = mActivity.getResources().getAssets().open(srcPath);
		    bExist = true;
		    is.close();
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
    	return bExist;
    }
    /**
     * Adds one entry per text line, in the platform default charset, and returns the list's whole
     * size, earlier entries included. On an IOException it returns 0 even if some lines were
     * already added.
     */
    private int GetDataFile(String srcPath, List<String> outData)
    {
    	try 
    	{
    		InputStream is = mActivity.getResources().getAssets().open(srcPath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			line = reader.readLine();
			while (line != null) 
			{
				outData.add(line);
				line = reader.readLine();
			}
			reader.close();
			is.close();
		} 
    	catch (IOException e) 
		{
			e.printStackTrace();
			return 0;
		}
    	return outData.size();
    }
    private int GetDataFiles(String srcPath) 
    {
    	// The folder count is not used; only the file count reaches the caller.
    	GetDataFile(srcPath + "/dirs.txt", mCopyFolders);
    	return GetDataFile(srcPath + "/files.txt", mCopyFiles);
    }
    private void MakeDestFolder(String destPath)
    {
    	for(int i = 0; i < mCopyFolders.size(); ++i)
    	{
    		String folder = mCopyFolders.get(i);
    		// Paths are joined without a separator, so destPath must end with "/" (or the listed
    		// folders must start with one). The result of mkdirs is not checked.
    		File f = new File(destPath + folder);
    		if(!f.exists())
    		{
    			f.mkdirs();
    		}
    	}
    }
    
    /**
     * Precondition: mCurrCopy is below mCopyFiles.size(), otherwise get throws. Returns the number
     * of entries consumed, or -1 on failure.
     */
    public int CopyAFile(String destPath)
    {
    	int nCopyNum = 0;
    	//进行拷贝
    	{
    		// Split assets are stored as "name.0", "name.1" and so on. The parts are appended in
    		// order into one file named without the suffix, and the loop continues while the asset
    		// "name.N" still opens. Each part is read by its own name; mCurrCopy moves past as many
    		// list entries as parts were joined.
    		String file = mCopyFiles.get(mCurrCopy);
    		// Example: entries "big.0", "big.1", "big.2" write destPath + "big". The call returns
    		// 3 and moves mCurrCopy forward by 3.
    		if(file.endsWith(".0"))
    		{	
    			//copy one by one
        		String realname = file.substring(0, file.length()-2);
        		try (FileOutputStream fos = new FileOutputStream(destPath + realname))
        		{
        			int backnum = 1;
        			while(true)
        			{
        				CopyIntoFile(file, fos);
        				++mCurrCopy;
        				++nCopyNum;
        				//check if it has next file
        				try
        				{
        					InputStream is = mActivity.getResources().getAssets().open(realname + "." + Integer.toString(backnum));
        					is.close();
        				}
        				catch(IOException e)
        				{
        					break;
        				}
        				file = realname + "." + Integer.toString(backnum);
       					++backnum;
        			}       			
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        			// A failure partway through a split file has already moved mCurrCopy past the
        			// parts that were copied.
        			return -1;
        		}
        	}
        	else
        	{
        		// A plain entry counts as 1 on success and -1 on failure; in both cases the cursor
        		// moves forward by one.
        		nCopyNum = CopyFile(mCopyFiles.get(mCurrCopy),destPath + mCopyFiles.get(mCurrCopy)) ? 1 : -1;
        		++mCurrCopy;
        	}
    	}
    	
    	return nCopyNum;
    }
    
    private void CopyIntoFile(String srcFile, FileOutputStream stream) throws IOException
    {
    	try (InputStream is = mActivity.getResources().getAssets().open(srcFile)) {
    		byte[]	buffer = new byte[1024*1024]; //read 1MB
   		    int c;
   		    while((c = is.read(buffer)) > 0) 
   		    {
   				stream.write(buffer, 0, c);
   		    }
       }
    }
    
    private boolean CopyFile(String srcFile, String destFile)
    {
    	 try (FileOutputStream fos = new FileOutputStream(destFile);
    			 InputStream is = mActivity.getResources().getAssets().open(srcFile)) {
    		byte[]	buffer = new byte[1024*1024]; //read 1MB
    
    		int c;
           	while((c = is.read(buffer))>0)
           	{
           		fos.write(buffer, 0, c);
           	}
           	return true;
        } catch (Exception e) 
        {
        	Log.d("cm", e.toString());
        	return false;
        }
    }
    
    public void EndCopyDataFile()
    {
    	// Drops the lists, so BeginCopyDataFile cannot run again on this instance; this call must
    	// come last in a copy session.
    	mCopyFiles = null;
    	mCopyFolders = null;
    	mCurrCopy = 0;
    }

    public int NewBeginCopyDataFile(String destPath)
    {
    	// Passes the current activity's AssetManager and destPath to the native NBeginCopyFiles
    	// and returns its result unchanged.
    	return NBeginCopyFiles(UnityPlayer.currentActivity.getAssets(), destPath);
    }
    public int NewCopyAFile()
    {
    	return NCopyAFile();
    }
    
    //安装APK
    public void InstallApk(String strPath)
    {
    	Intent intent = new Intent();  		
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setAction(Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(new File(strPath)),
    	                 "application/vnd.android.package-archive");
    	mActivity.startActivity(intent);      
    }
    public String GetMacAddress()
    {
    	 String result = "";
    	 try
    	 {
    		 WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
    	     // Any exception, including one from a missing mActivity, becomes an empty string. A
    	     // null address from WifiInfo is returned as null.
    	     WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
    	     if (info != null) 
    	     {
    	          result = info.getMacAddress();
    	         if(result != null)
    	         {
    	        	 // Removes the colons and upper-cases the hex digits, leaving a 12-character
    	        	 // string for a six-byte address.
    	        	 result = result.replace(":", "");
    	        	 result = result.toUpperCase();
    	         }
    	     }
    	     return result;
    	 }
    	 catch(Exception e)
    	{
    		 return "";
    	}
    }
 
    public void KillProcess(String proPack)
    {
    	Log.d("Unity", proPack);
		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		// Hands the package name straight to ActivityManager.restartPackage; nothing is returned
		// or checked.
		am.restartPackage(proPack);
    }
    /**
     * True only if a running process name matches processName exactly.
     */
    public boolean IsRunning(String processName)
    {
    	ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
    	List<RunningAppProcessInfo> run = am.getRunningAppProcesses();
    	for(RunningAppProcessInfo ra:run)
    	{
    		if(ra.processName.equals(processName))
    			return true;
    	}
    	return false;
     }
    /**
     * Implemented in libplugintool and bound by JNI naming, so renaming these methods or moving
     * the class breaks the binding.
     */
    public native int NBeginCopyFiles(AssetManager amgr, String destPath);
    public native int NCopyAFile();
    public native void NEndCopyFiles();
    
    
    /**
     * Asset paths of the two managed assemblies; GetAssemblyCSharpMD5 hashes them in this order.
     */
    private String assemblyCSharpDLLPathString = "bin/Data/Managed/Assembly-CSharp.dll";
    private String assemblyCSharpDLLFirstPassString = "bin/Data/Managed/Assembly-CSharp-firstpass.dll";

    public String GetAssemblyCSharpMD5()
    {
    	Activity activity = UnityPlayer.currentActivity;
    	InputStream acDllInputStream;
    	InputStream acfpDllInputStream;
		try
		{
			acDllInputStream = activity.getResources().getAssets().open(assemblyCSharpDLLPathString);
			acfpDllInputStream = activity.getResources().getAssets().open(assemblyCSharpDLLFirstPassString);
			// Both files are held fully in memory and hashed as one stream, Assembly-CSharp first.
			// Swapping the order gives a different digest, and any read or algorithm failure
			// returns "".
			ByteArrayOutputStream baOutputStream = new ByteArrayOutputStream();
		
	    	byte[]	buffer = new byte[1024*1024]; //read 1MB
	
	    	int count=0;
	    	while((count = acDllInputStream.read(buffer)) >0)
	    		baOutputStream.write(buffer,0, count);
	    	
	    	while((count = acfpDllInputStream.read(buffer)) >0)
	    		baOutputStream.write(buffer,0, count);
	    	
	    	acDllInputStream.close();
	    	acfpDllInputStream.close();
	    	byte[] outputBytes= baOutputStream.toByteArray();
	    	baOutputStream.close();
	    	
	    	MessageDigest md= MessageDigest.getInstance("MD5");
	    	md.reset();
	    	md.update(outputBytes);
	    	
	    	String s = HexEncode(md.digest());
	    	Log.i("AssemblyCSharpMD5", s);
	    	return s;
	    	
		}catch (IOException e){
			e.printStackTrace();
		}catch (NoSuchAlgorithmException e){
            e.printStackTrace();
		}
		
		return "";
    	
    }
    
    public String HexEncode (byte[] toencode) {
        StringBuilder sb= new StringBuilder(toencode.length*2);
        for (byte b:toencode) {
            // Masking with 0xf0 before the shift avoids sign extension. Byte -1 (0xFF) gives "f"
            // then "f", and 0x0A gives "0a", keeping the leading zero that Integer.toHexString(b)
            // alone would drop.
            sb.append(Integer.toHexString((b & 0xf0)>>>4));
            sb.append(Integer.toHexString(b & 0xf));
        }
        return sb.toString().toLowerCase();
    }


}
