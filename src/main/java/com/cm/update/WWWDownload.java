/*
 * Downloads one URL on its own thread, which the constructor starts, and reports each step to an
 * IDownloadCallback: errors, the connection, each chunk read, progress and completion. A positive
 * continue offset asks the server for the rest of the resource with a Range header and is added to
 * both the written count and the total. A ReadCallback that returns false stops the transfer and
 * is reported as an error.
 */
package com.cm.update;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class WWWDownload extends Thread
{
	public WWWDownload(String url, IDownloadCallback callback)
	{
		mUrl = url;
		mCallBack = callback;
		this.start();
	}
	
	public void SetContinue(int _continue)
	{
		mContinue = _continue;
	}

	@Override
	public void run()
	{
		URLConnection connection;
		try
		{
			connection = new URL(mUrl).openConnection();
		}
		catch (MalformedURLException e)
		{
			if (mCallBack != null)
				mCallBack.ErrorCallback(mUrl, e.toString());
			return;
		}
		catch (IOException e)
		{
			if (mCallBack != null)
				mCallBack.ErrorCallback(mUrl, e.toString());
			return;
		}
		// ConnectCallback gets the thread before the Range check, so it can call SetContinue to
		// resume, or return false to stop without an error.
		if (mCallBack != null && mCallBack.ConnectCallback(this) == false)
			return;
		if (mContinue > 0)
		{
			String sProperty = "bytes=" + mContinue + "-";
			connection.setRequestProperty("RANGE",sProperty);
		}
		// The content length covers only the remaining part, so the offset is added: offset 1000
		// with 4000 left gives 5000; an unknown length counts as 0.
		int file_size = connection.getContentLength() > 0 ? connection.getContentLength() : 0;
		file_size += mContinue;
		int iWriten = mContinue;
		int iBufferSize = 32 * 1024;
		try
		{
			long iStartTime = System.currentTimeMillis();//获得开始时间
			byte[] b = new byte[iBufferSize];
			InputStream is = connection.getInputStream();
			int iRead = 0;
			// The first ReadCallback gets a length of 0 before any read, and the -1 that ends the
			// loop is never passed on; with no callback nothing is read.
			if (mCallBack != null)
				while (iRead != -1)
				{
					if (mCallBack.ReadCallback(b, iRead) == false)
					{
						mCallBack.ErrorCallback(mUrl, mUrl + " aborted");
						return;
					}
					iWriten += iRead;
					mCallBack.ProgressCallback(iWriten, file_size, System.currentTimeMillis(), iStartTime);
					iRead = is.read(b);
				}
		}
		catch (Exception e)
		{
			VersionUtil.PrintStack(e.toString());
			if (mCallBack != null)
				mCallBack.ErrorCallback(mUrl, e.toString());
			return;
		}
		if (mCallBack != null)
		{
			Log.d("Unity", "down:" + iWriten + " total:" + file_size);
			// Reports the written count as the total too, so progress ends complete.
			mCallBack.ProgressCallback(iWriten, iWriten, 0L, 0L);
			mCallBack.DoneCallback(mUrl);
		}
	}
	
	private String mUrl;
	private IDownloadCallback mCallBack;
	private int mContinue;
}
