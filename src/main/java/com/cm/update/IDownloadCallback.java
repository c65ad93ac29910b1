/*
 * Calls a downloader makes: on connect, per chunk read, for progress counts and sizes, on
 * completion and on error.
 */
package com.cm.update;

public interface IDownloadCallback 
{
	public boolean ConnectCallback(WWWDownload www);
	public boolean ReadCallback(byte[] data, int data_len);
	public void ProgressCallback(int loaded, int total,long current_size, long total_size);
	public void DoneCallback(String content);
	public void ErrorCallback(String error_code, String error_message);	
}
