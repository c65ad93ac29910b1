/*
 * Callbacks that an extraction reports through: errors, count progress, per-file names and
 * completion.
 */
package com.cm.update;

public interface IExtractorCallback 
{
	public void ErrorCallback(String error_message);
	public void ProgressCallback(int current, int total);
	public void ProgressFileCallback(String file_name);
	public void FinishCallback();
}
