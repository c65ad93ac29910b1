/*
 * Static helpers for the update flow: version comparison, patch package naming, copying assets out
 * of the APK to storage, installing an APK, and file and folder helpers. Bundle names pass through
 * FixBundleName, so the filters here and the list in UpdateConfig compare names without a trailing
 * ".as".
 */
package com.cm.update;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VersionUtil
{
	/**
	 * Compares part by part as integers, with missing parts of B counting as 0, and stops at the
	 * first difference. 1.10.0 against 1.9 is larger since 10 > 9; 1.0 against 1.0.1 is false
	 * because A runs out first; equal versions give false. A non-numeric part throws
	 * NumberFormatException.
	 */
	public static boolean LargerThan(String versionA, String versionB)
	{
		boolean result = false;
		String[] sp0 = versionA.split("\\.");
		String[] sp1 = versionB.split("\\.");
		for (int i = 0; i < sp0.length; i++)
		{
			int n0 = Integer.parseInt(sp0[i]);
			int n1 = i < sp1.length ? Integer.parseInt(sp1[i]) : 0;
			if (n0 > n1)
			{
				result = true;
				break;
			}
			else if (n0 < n1)
				break;
		}
		return result;
	}

	public static String TargetPath(String from, String to)
	{
		return from + "-" + to;
	}

	/**
	 * Copies one asset to dest plus the same relative name, creating parent folders; the joined
	 * path must contain '/', which holds when dest ends with one.
	 */
	public static void ExtractToSD(ContextWrapper context, String inapk, String dest) throws IOException
	{
		AssetManager manager = context.getAssets();
		InputStream is = manager.open(inapk);
		String dest_file = dest + inapk;
		File folder = new File(dest_file.substring(0, dest_file.lastIndexOf('/')));
		if (folder.exists() == false)
			folder.mkdirs();
		FileOutputStream fos = new FileOutputStream(new File(dest_file));
		int bufSize = 1024 * 1024;
		byte[] buf = new byte[bufSize];
		while (true)
		{
			int len = is.read(buf);
			if (len == -1)
				break;
			fos.write(buf, 0, len);
		}
		is.close();
		fos.close();
	}

	/**
	 * Counts leaf assets by recursion; an entry with no children counts as one, so an empty folder
	 * also counts as one. The empty root name keeps child paths free of a leading slash.
	 */
	public static int GetAssetNumber(ContextWrapper context, String inapk) throws IOException
	{
		AssetManager manager = context.getAssets();
		int number = 0;
		String[] list = manager.list(inapk);
		if (list.length > 0)
		{
			for (int i = 0; i < list.length; i++)
			{
				if (inapk.equals(""))
					number += GetAssetNumber(context, list[i]);
				else
					number += GetAssetNumber(context, inapk + "/" + list[i]);
			}
		}
		else
			number++;
		return number;
	}

	/**
	 * Copies each bundle named in list.txt from assets/assetbundles to dest, skipping names
	 * already in filter and adding each copied one, so filter ends holding every bundle present.
	 * Progress gives the index of the copied entry out of all entries, skipped ones included in
	 * the total.
	 */
	public static void ExtractAssetToSD(ContextWrapper context, String dest, HashSet<String> filter,IExtractorCallback callback) throws IOException
	{
		AssetManager manager = context.getAssets();

		InputStream islist = manager.open(UpdateConfig.sCopyList);
		BufferedReader breader = new BufferedReader(new InputStreamReader(islist));
		List<String> names = new ArrayList<String>();
		while (true)
		{
			String l = breader.readLine();
			if (l == null)
				break;
			names.add(l);
		}
		breader.close();
		for (int i = 0; i < names.size(); i++)
		{
			String l = names.get(i);
			String fixl = FixBundleName(l);
			if (filter.contains(fixl))
				continue;
			// Each file is copied through a fresh 1 MiB buffer.
			InputStream is = manager.open("assetbundles/" + l);
			String dest_file = dest + "/" + l;
			CheckPath(dest_file.substring(0, dest_file.lastIndexOf('/')));
			FileOutputStream fos = new FileOutputStream(new File(dest_file));
			int bufSize = 1024 * 1024;
			byte[] buf = new byte[bufSize];
			while (true)
			{
				int len = is.read(buf);
				if (len == -1)
					break;
				fos.write(buf, 0, len);
			}
			is.close();
			fos.close();
			filter.add(fixl);
			if (callback != null)
				callback.ProgressCallback(i, names.size());
		}
		if (callback != null)
			callback.FinishCallback();
	}

	/**
	 * Walks the asset tree from inapk; only the top call's callback is used, since nested calls
	 * pass null.
	 */
	public static void ExtractAssetToSD(ContextWrapper context, String inapk, String dest, HashSet<String> filter, IExtractorCallback callback) throws IOException
	{
		AssetManager manager = context.getAssets();
		String[] list = manager.list(inapk);
		// The filter holds bundle names as the file list does: under assetbundles/, without ".as".
		String fixl = FixBundleName(inapk.startsWith("assetbundles/") ? inapk.substring("assetbundles/".length()) : inapk);
		if (list.length > 0)
		{
			// The callback hears of each entry of this folder, and of the finish once.
			for (int i = 0; i < list.length; i++)
			{
				if (inapk.equals(""))
					ExtractAssetToSD(context, list[i], dest, filter, null);
				else
					ExtractAssetToSD(context, inapk + "/" + list[i], dest, filter, null);
				if (callback != null)
					callback.ProgressCallback(i + 1, list.length);
			}
		}
		else if (filter.contains(fixl) == false)
		{
			InputStream is = manager.open(inapk);
			String dest_file = dest + "/" + inapk;
			CheckPath(dest_file.substring(0, dest_file.lastIndexOf('/')));
			FileOutputStream fos = new FileOutputStream(new File(dest_file));
			int bufSize = 1024 * 1024;
			byte[] buf = new byte[bufSize];
			while (true)
			{
				int len = is.read(buf);
				if (len == -1)
					break;
				fos.write(buf, 0, len);
			}
			is.close();
			fos.close();
			filter.add(fixl);
		}
		if (callback != null)
			callback.FinishCallback();
	}

	/**
	 * 安装应用程序
	 * 
	 * @param file
	 *            apk安装路径
	 */
	public static void InstallApk(String file, ContextWrapper context)
	{
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Creates every missing parent level; null is ignored.
	 */
	public static void CheckPath(String dir)
	{
		if (dir == null)
			return;
		File dirPath = new File(dir);
		if (dirPath.exists() == false)
			dirPath.mkdirs();
	}

	/**
	 * True when path, once "." and ".." are resolved, lies inside folder.
	 */
	public static boolean InFolder(String folder, String path)
	{
		return new File(path).toPath().normalize().startsWith(new File(folder).toPath().normalize());
	}

	public static boolean ExistFile(String filename)
	{
		boolean result = false;
		if (filename == null)
			return result;
		File file = new File(filename);
		if (file.isFile())
			result = true;
		return result;
	}
	
	/**
	 * Logs the message, then the stack trace of a new Throwable, which shows where PrintStack was
	 * called.
	 */
	public static void PrintStack(String info)
	{
		Log.d("Unity", info);
		Throwable ex = new Throwable();
		String stackTrace = Log.getStackTraceString(ex);
		Log.d("Unity", stackTrace);
	}
	
	/**
	 * "ui/main.as" gives "ui/main"; other names pass unchanged.
	 */
	public static String FixBundleName(String name)
	{
		if (name.endsWith(".as"))
			return name.substring(0, name.length() - 3);
		else
			return name;
	}
	
	/**
	 * Deletes children before their folder, because File.delete does not remove a folder that
	 * still has entries.
	 */
	public static void DeleteFolder(File f)
	{
		if (f.exists())
		{
			if (f.isFile() == false)
			{
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++)
					DeleteFolder(files[i]);
				f.delete();
			}
			else
				f.delete();
		}
	}
}
