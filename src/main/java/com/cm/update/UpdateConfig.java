/*
 * Keeps the version state of the game's local resources and decides whether resources or the APK
 * need extracting or updating. ReadVersionFromLocal fills the versions and root path from the game
 * define file packed in the APK assets and from copies on storage. ParseServerList then takes the
 * newest versions and the download server from a server list XML, and NeedUpdate and NeedUpdateApk
 * compare the two sets. The list of extracted bundles is read from and saved to version.txt under
 * the data folder. The path getters build URLs and file names from these shared fields, so they
 * give useful results only after those reads.
 */
package com.cm.update;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateConfig 
{
	/**
	 * sVersion and sFileList live under the data folder, sGameDefine and sRemoveList under the
	 * root path, and sCopyList in the APK assets.
	 */
	public final static String sVersion = "ClientVersion.txt";
	public final static String sAssetBundlePath = "assetbundles";
	public final static String sFileList = "version.txt";
	public final static String sGameDefine = "gameDefine.txt";
	public final static String sSplash = "splash.png";
	public final static String sRemoveList = "remove.txt";
	public final static String sCopyList = "list.txt";

	/**
	 * mVersion is the version on storage, mApkGameDefineVersion the one packed in the APK, and
	 * mNewVersion the target; all are compared with VersionUtil.LargerThan, so they must be
	 * dot-separated integers.
	 */
	String mVersion = "0.0.0";
	String mApkGameDefineVersion = "0.0.0";
	String mNewVersion = "0.0.0";
	String mLauncherVersion;
	String mApkVersion = null;
	String mNewApkVersion = null;
	String mApkUpdateUrl = null;
	String mRootPath = null;
	String mDownloadPath = null;
	String mServerlistPath = null;
	String mPingTai = null;
	/**
	 * Bundle names with any trailing ".as" stripped, as kept in version.txt.
	 */
	HashSet<String> mFileList = new HashSet<String>();

	public String GetRootPath()
	{
		return mRootPath;
	}

	public String GetAssetPath()
	{
		return mRootPath;
	}

	/**
	 * mRootPath is joined without a separator, so it needs a trailing slash; "/x/" gives
	 * "/x/assetbundles/".
	 */
	public String GetDataPath()
	{
		return mRootPath + sAssetBundlePath + "/";
	}
	
	public String GetSplashPath()
	{
		return mRootPath + "assets/bin/Data/";
	}

	public String GetServerlist()
	{
		return mServerlistPath;
	}

	/**
	 * Rebuilds the set from scratch; a missing file leaves it empty and only prints the trace, and
	 * read errors are logged, so callers never get an exception.
	 */
	void ReadFileList()
	{
		mFileList.clear();
		try
		{
			FileInputStream fis = new FileInputStream(GetDataPath() + sFileList);
			BufferedReader breader = new BufferedReader(new InputStreamReader(fis));
			while (true)
			{
				String l = breader.readLine();
				if (l == null)
					break;
				mFileList.add(VersionUtil.FixBundleName(l));
			}
			breader.close();
			fis.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			VersionUtil.PrintStack(e.toString());
		}
	}

	/**
	 * Names under assets are left out of the list.
	 */
	public void AddFileList(String name)
	{
		if (name.startsWith("assets"))
			return;
		String s = VersionUtil.FixBundleName(name);
		if (mFileList.contains(s) == false)
			mFileList.add(s);
	}

	public HashSet<String> GetFileList()
	{
		return mFileList;
	}

	/**
	 * Writes one name per line with no newline after the last, in HashSet order rather than
	 * insertion order; an empty set writes nothing and leaves any old file in place.
	 */
	public void SaveFileList() throws IOException
	{
		if (mFileList.size() > 0)
		{
			FileOutputStream fos = new FileOutputStream(GetDataPath() + sFileList);
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
			int i = 0;
			Iterator<String> item = mFileList.iterator();
			while (item.hasNext())
			{
				String l = item.next();
				bufferedWriter.write(l);
				if (++i == mFileList.size())
					break;
				bufferedWriter.newLine();
			}
			bufferedWriter.close();
			fos.close();
		}
	}

	class DefineValue {
		public String mVersion;
		public String mServerlist;
	}

	/**
	 * Reports an APK update as wanted whatever the context.
	 */
	public boolean IsUpdateApk(ContextWrapper context)
	{
		return true;
	}

	/**
	 * Returns true when the resources packed in the APK must be extracted to storage, and throws
	 * UpdateApkException when storage has no game define and the APK has no packed resource zip.
	 * The APK counts as full when it holds a zip named after its own define version.
	 */
	public boolean ReadVersionFromLocal(ContextWrapper context) throws IOException, PackageManager.NameNotFoundException, UpdateApkException
	{
		boolean need_extract = false;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
		mApkVersion = info.versionName;

		// 1. 检查资源包，如果有，以资源包版本为准，以ClientVersion为辅
		AssetManager manager = context.getAssets();
		InputStream isStream = manager.open(sGameDefine);
		DefineValue dfv = ReadGameDefine(isStream);
		mVersion = dfv.mVersion;
		mApkGameDefineVersion = mVersion;
		// The root path must be set here, before GetRootPath and GetDataPath are used below.
		mRootPath = StorageList.GetSDPath();
		mServerlistPath = dfv.mServerlist;

		boolean full_version = true;

		String gamedefine = GetRootPath() + sGameDefine;
		String version_file = GetDataPath() + sVersion;

		try
		{
			// The zip name comes from mApkGameDefineVersion, so this check must follow the define
			// read.
			isStream = manager.open(GetRawPakInApk());
			isStream.close();
		}
		catch (IOException e)
		{
			full_version = false;
		}

		File file_game = new File(gamedefine);
		if (file_game.exists() && file_game.isFile())
		{
			FileInputStream fis = new FileInputStream(file_game);
			// Reading the stored copy also overwrites mPingTai if it has a pingtaicode line.
			dfv = ReadGameDefine(fis);
			Log.d("Unity", "version:" + mVersion + ":" + dfv.mVersion);
			// The APK define is newer than the stored one, e.g. 1.2.0 against 1.1.5: without a
			// packed zip only the define file is copied out and the checks go on; with one, the
			// APK version becomes the target and extraction is asked for at once.
			if (VersionUtil.LargerThan(mVersion, dfv.mVersion))
			{
				if (full_version == false)
					VersionUtil.ExtractToSD(context, sGameDefine, GetAssetPath());
				else
				{
					mNewVersion = mVersion;
					return true;
				}
			}
		}
		else
		{
			// gamedefine 不存在，说明是一个新包
			if (full_version == false)
				// apk没有内置资源包
				throw new UpdateApkException();
			else
			{
				// apk有内置资源包
				need_extract = true;
				mNewVersion = mVersion;
			}
		}

		File file_version = new File(version_file);
		if (file_version.exists() && file_version.isFile())
		{
			// The stored client version replaces mVersion unless the APK is full and newer: APK
			// 1.2.0 with stored 1.1.0 asks for extraction, while stored 1.3.0 makes mVersion
			// 1.3.0.
			String client_version = ReadVersionFile(file_version);
			if (VersionUtil.LargerThan(mVersion, client_version) && full_version)
			{
				need_extract = true;
				mNewVersion = mVersion;
			}
			else
				mVersion = client_version;
		}
		return need_extract;
	}
	
	/**
	 * True when the APK assets hold the copy list; a missing asset prints its trace and gives
	 * false.
	 */
	public static boolean HasBundleData(Context context)
	{
		AssetManager assets = context.getAssets();
		try
		{
			InputStream islist = assets.open(sCopyList);
			islist.close();
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static boolean HasBundleData(Context context, String path)
	{
		AssetManager manager = context.getAssets();
		try
		{
			InputStream islist = manager.open(path);
			islist.close();
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only the first line is read; an empty file gives null.
	 */
	String ReadVersionFile(File file) throws IOException
	{
		FileInputStream fis = new FileInputStream(file);
		InputStreamReader isReader = new InputStreamReader(fis);
		BufferedReader breader = new BufferedReader(isReader);
		String s = breader.readLine();
		breader.close();
		isReader.close();
		fis.close();
		return s;
	}

	/**
	 * mkdir creates only the last folder level; the version is written with no trailing newline.
	 */
	public void SaveClientVersion() throws IOException
	{
		File destPath = new File(GetDataPath());
		if (!destPath.isDirectory())
			destPath.mkdir();
		FileOutputStream fos = new FileOutputStream(GetDataPath() + sVersion);
		OutputStreamWriter osw = new OutputStreamWriter(fos);
		osw.write(mNewVersion);
		osw.close();
		fos.close();
	}

	/**
	 * Parses key=value lines and skips lines with no "=" or with more than one. The second part of
	 * pingtaicode's colon-separated value sets mPingTai and picks which outside_serverlist_url_
	 * key is taken, so it must come before that key, and reading stops once that key is found.
	 * Keys not found leave their fields null.
	 */
	DefineValue ReadGameDefine(InputStream stream) throws IOException
	{
		DefineValue dfv = new DefineValue();

		InputStreamReader isReader = new InputStreamReader(stream);
		BufferedReader breader = new BufferedReader(isReader);
		int pingtaicode = 0;
		while (true)
		{
			String line = breader.readLine();
			if (line == null)
				break;
			String[] s = line.split("=");
			if (s.length == 2)
			{
				for (int i = 0; i < s.length; i++)
					s[i] = s[i].trim();
				if (s[0].equals("version"))
				{
					dfv.mVersion = s[1];
				}
				else if (s[0].equals("pingtaicode"))
				{
					String[] code = s[1].split(":");
					mPingTai = code[1];
					// A non-numeric code throws NumberFormatException out of this method.
					pingtaicode = Integer.parseInt(code[1]);
				}
				else if (s[0].equals("outside_serverlist_url_" + pingtaicode))
				{
					dfv.mServerlist = s[1];
					break;
				}
			}
		}
		breader.close();
		isReader.close();
		return dfv;
	}

	/**
	 * Takes the attributes of the first serverlist element and returns. lancherversion fills both
	 * mLauncherVersion and mNewApkVersion, and absent attributes give null; without such an
	 * element the fields keep their values.
	 */
	public void ParseServerList(byte[] buffer) throws XmlPullParserException, IOException
	{
		 ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
		 XmlPullParser pullParser = Xml.newPullParser();
		 pullParser.setInput(bis, "utf-8");
		 int event = pullParser.getEventType();
		 while (event != XmlPullParser.END_DOCUMENT)
		 {
			 switch (event)
			 {
			 case XmlPullParser.START_TAG:
				 {
					 String name = pullParser.getName();
					 if ("serverlist".equals(name))
					 {
						 mNewVersion = pullParser.getAttributeValue(null, "version");
						 mLauncherVersion = pullParser.getAttributeValue(null, "lancherversion");
						 mDownloadPath = pullParser.getAttributeValue(null, "updateserver");
						 mNewApkVersion = pullParser.getAttributeValue(null, "lancherversion");
						 mApkUpdateUrl = pullParser.getAttributeValue(null, "apkupdateurl");
						 return;
					 }
				 }
			 break;
			 case XmlPullParser.END_TAG:
				 break;
			 }
			 event = pullParser.next();
		 }
	}

	public boolean NeedUpdate()
	{
		// Equal versions give false; only a strictly higher target asks for an update.
		boolean bNewVersion = VersionUtil.LargerThan(mNewVersion, mVersion);
		return bNewVersion;
	}

	public boolean NeedUpdateApk()
	{
		// No launcher version from the server list means no APK update.
		if (mNewApkVersion == null)
			return false;
		boolean bNewApkVersion = VersionUtil.LargerThan(mNewApkVersion, mApkVersion);
		return bNewApkVersion;
	}

	public String GetUpdateApkUrl()
	{
		// The name is platform code, underscore, version: mPingTai "3" and version 1.0.2 give
		// 3_1.0.2.apk, fetched from the update server and saved under the root path.
		return mDownloadPath + mPingTai + "_" + mNewApkVersion + ".apk";
	}

	public String GetUpdateApkPath()
	{
		return mRootPath + mPingTai + "_" + mNewApkVersion + ".apk";
	}

	public String GetApkPath()
	{
		return mRootPath + mPingTai + "_" + mApkVersion + ".apk";
	}

	public String GetUpdatePakUrl()
	{
		// The patch zip is named from the current to the new version, e.g. 1.0.0-1.1.0.zip.
		return mDownloadPath + VersionUtil.TargetPath(mVersion, mNewVersion) + ".zip";
	}

	public String GetUpdatePak()
	{
		return GetAssetPath() + VersionUtil.TargetPath(mVersion, mNewVersion) + ".zip";
	}

	public String GetRawPak()
	{
		// Full resource zip under the root path, named by the APK's define version.
		return GetAssetPath() + mApkGameDefineVersion + ".zip";
	}

	public String GetRawPakInApk()
	{
		return mApkGameDefineVersion + ".zip";
	}
	
	public String GetVersion()
	{
		return mVersion;
	}

	public String GetApkUpdateUrl()
	{
		return mApkUpdateUrl;
	}

	/**
	 * Deletes the extracted assets, the bundle list and the client version, then resets both
	 * versions to the APK's, so later checks start from the packed resources.
	 */
	public void RemoveOldVersion()
	{
		// assets
		File oldPath = new File(GetAssetPath() + "assets");
		VersionUtil.DeleteFolder(oldPath);

		// assetbundle version
		File cversion = new File(GetDataPath() + "version.txt");
		if (cversion.isFile())
			cversion.delete();

		// client version
		cversion = new File(GetDataPath() + sVersion);
		if (cversion.isFile())
			cversion.delete();

		FixVersion();
	}
	
	void FixVersion()
	{
		mVersion = mApkGameDefineVersion;
		mNewVersion = mApkGameDefineVersion;
	}

	/**
	 * Each line of remove.txt is a path relative to the root; paths that resolve outside the root
	 * are kept, and the list itself is deleted once read.
	 */
	public void RemoveList()
	{
		try
		{
			File list = new File(GetRootPath() + sRemoveList);
			if (list.exists() == false)
				return;
			FileInputStream fis = new FileInputStream(list);
			BufferedReader breader = new BufferedReader(new InputStreamReader(fis));
			while (true)
			{
				String l = breader.readLine();
				if (l == null)
					break;
				File remove_file = new File(GetRootPath() + l);
				// only files inside the root folder are removed
				if (remove_file.exists() && VersionUtil.InFolder(GetRootPath(), remove_file.getPath()))
					remove_file.delete();
			}
			breader.close();
			fis.close();
			list.delete();
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
			VersionUtil.PrintStack(e.toString());
		}
	}

	/**
	 * Deletes the APK saved for the current version, named as in GetApkPath.
	 */
	public void RemoveApk()
	{
		File file = new File(GetApkPath());
		if (file.exists())
			file.delete();
	}
}
