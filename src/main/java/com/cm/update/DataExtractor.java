/*
 * Unpacks a zip archive into an asset directory on a background thread that the constructor
 * starts, reporting to an IExtractorCallback. run() counts file entries first, then copies each
 * entry to mAssetDir plus its normalized name, creating parent folders as needed. Each written
 * file triggers a progress call; any failure reports an error and stops the pass.
 */
package com.cm.update;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DataExtractor extends Thread {
	/**
	 * The thread starts before the constructor returns, so every callback arrives on this worker
	 * thread, not the caller's.
	 */
	public DataExtractor(String zip_file, String asset_dir, IExtractorCallback callback)
	{
		mZipFile  = zip_file;
		mAssetDir = asset_dir;
		mCallback = callback;
		start();
	}
	
	@Override
	public void run()
	{
		// Output paths are built by plain concatenation, so mAssetDir must end with '/'.
		VersionUtil.CheckPath(mAssetDir);
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(mZipFile);
		} catch (IOException e) {
			if(mCallback != null){
				mCallback.ErrorCallback(e.toString());
			}
			return;
		}
		
		// Directories are left out of the count so the total matches the number of
		// ProgressCallback calls.
		int totalcount = GetFileCount(zipFile);
		
	    byte[] buf = new byte[1024*32];
		int count = 0;
		
	    String zipEntryName ;  
	    Enumeration<?> entries = zipFile.entries();
	    while(entries.hasMoreElements()) {  
	        ZipEntry entry = (ZipEntry)entries.nextElement();  
	        // Backslashes become '/' so the lastIndexOf('/') lookups below find the parent folder.
	        zipEntryName = entry.getName().replace('\\', '/');
	        
	        // an entry that would leave the asset folder fails the whole pack
	        if(!VersionUtil.InFolder(mAssetDir, mAssetDir + zipEntryName)) {
	        	if(mCallback != null){
	        		mCallback.ErrorCallback("bad entry " + zipEntryName);
	        	}
	        	return;
	        }

	        // directory entry: only make sure its path exists
	        if(entry.isDirectory()) {
	           String dirstr = mAssetDir + zipEntryName;
	           // For mAssetDir "/x/" and entry "a/b/", dirstr is "/x/a/b/" and the substring
	           // "/x/a/b" is the folder itself.
	           VersionUtil.CheckPath(dirstr.substring(0, dirstr.lastIndexOf('/')));
	           continue;
	        }

	        String outputFileStr = mAssetDir + zipEntryName;
	        // For entry "a/c.bin" this creates "/x/a" before the file is opened.
	        VersionUtil.CheckPath(outputFileStr.substring(0, outputFileStr.lastIndexOf('/')));
	        
	        BufferedOutputStream bos;		        	
        	try {  		        
				bos = new BufferedOutputStream(new FileOutputStream(outputFileStr));
        	}catch(FileNotFoundException file_error)
        	{
        		file_error.printStackTrace();
        		if(mCallback !=null){
    				mCallback.ErrorCallback("create file error");
    			}
        		return;
        	}

        	// Try-with-resources closes both streams whether the copy finishes or throws.
        	try (bos; InputStream is = zipFile.getInputStream(entry)) {
				for (;;) {			    	  
		        	int len = is.read(buf);
		        	// read returns -1 at the end of the entry, which ends the copy.
		        	if (len<=0) {break;}
		        	bos.write(buf, 0, len);	        
		        }
         	}catch(IOException e) {
				e.printStackTrace();
				if(mCallback !=null){
	 				mCallback.ErrorCallback("extract file error");
	 			}
 	        	return;
			}
        	
        	if(mCallback != null){
        		// The third file of ten reports (3, 10); count only advances after a successful
        		// write.
        		mCallback.ProgressCallback(++count, totalcount);
        		if(zipEntryName.startsWith("assetbundles/")){
        			// "assetbundles/ui.ab" is reported as "ui.ab"; other entries get no per-file
        			// call.
        			zipEntryName = zipEntryName.substring("assetbundles/".length());
        			mCallback.ProgressFileCallback(zipEntryName);
        		}
        	}	        	
	    }  
		
		if(mCallback != null){
			// Reached only after every entry is written; error paths return before this, so a
			// caller sees either FinishCallback or an ErrorCallback.
			mCallback.FinishCallback();
		}
	}

	
	int GetFileCount(ZipFile zipFile)
	{
		int count = 0;
	    Enumeration<?> entries = zipFile.entries();
	    while(entries.hasMoreElements()) {  
	        ZipEntry entry = (ZipEntry)entries.nextElement();  
	        	        
	        // count files only
	        if(entry.isDirectory()) {
	           continue;
	        }
	        
	        count += 1;	              	
	    }
	    
	    return count;
	}
	
	private String mZipFile;
	private String mAssetDir;	
	private IExtractorCallback mCallback;
}
