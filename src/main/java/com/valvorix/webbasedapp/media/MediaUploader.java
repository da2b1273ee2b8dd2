/*
 * Sends a file's bytes to a server over HTTP on a background thread and reports progress and
 * completion to optional listeners. Each upload call starts a new thread. Both listeners are run
 * through the Handler given to the constructor, so they run on that handler's thread, not the
 * upload thread.
 */
package com.valvorix.webbasedapp.media;

import android.app.Activity;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaUploader 
{
	private Handler mHandler;
	private Thread mThread;


	public interface OnUploadProgressChangeListener
	{
		public void onProgressChanged(long max, long current);
	}

	private OnUploadProgressChangeListener mOnChangeListener;
	public void setOnUploadProgressChangeListener(OnUploadProgressChangeListener listener)
	{
		mOnChangeListener = listener;
	}
	/**
	 * Posts to mHandler, so setting a listener needs a non-null handler from the constructor.
	 */
	void postProgressChange(final long max, final long progress)
	{
		if(mOnChangeListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnChangeListener.onProgressChanged(max, progress);
					
				}
			});
		}
	}
	

	/////////////////////////////////////////////////////
	public interface OnUploadCompleteListener
	{
		public void onCompleted(long max, long progress);
	}
	private OnUploadCompleteListener mOnCompleteListener;
	public void setOnUploadCompleteListener(OnUploadCompleteListener listener)
	{
		mOnCompleteListener = listener;
	}
	void postProgressComplete(final long max, final long progress)
	{
		if(mOnCompleteListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnCompleteListener.onCompleted(max, progress);
					
				}
			});
		}
	}
	//////////////////////////////////////////////////////
	
	
	
	public MediaUploader(Activity activity, Handler handler)
	{
		mHandler = handler;
	}
	
	public static void startImagePicker(Activity activity, int requestCode)
	{
		MediaUtils.startImagePicker(activity, requestCode);
	}
	
	
	/**
	 * Returns at once; the file is read whole into memory, then written in 512-byte chunks. For a
	 * 1300-byte file the chunks start at 0, 512 and 1024, and the last one writes the remaining
	 * 276 bytes. Progress is posted as 0, 512 and 1024, each time before that chunk is written.
	 */
	public void upload(final String filePath, final String serverUrl)
	{
		mThread = new Thread() {
			public void run() {
				File file = new File(filePath);
				long max = file.length();
				// Holds the offset of the last chunk begun, which is what a failure reports as
				// progress.
				long uploaded = 0;
				HttpURLConnection conn = null;
				
				try {
					// read the file to byte array
					FileInputStream fileInputStream = new FileInputStream(file);
					byte[] bytes = new byte[(int)max];
					fileInputStream.read(bytes);
					
					fileInputStream.close();
					
					// connect to server
					URL url = new URL(serverUrl);
					conn = (HttpURLConnection)url.openConnection();
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					
					long progress = 0;
					final long bufferLen = 512;
					while(progress < max) {
						uploaded = progress;
						MediaUploader.this.postProgressChange(max, progress);
						if((max-progress) >= bufferLen) {
							os.write(bytes, (int)progress, (int)bufferLen);
						}
						else {
							os.write(bytes, (int)progress, (int)(bytes.length-progress));
						}
						
						progress += bufferLen;
					}
					os.flush();
					os.close();

					// Reading the response makes the request complete before success is reported.
					InputStream is = conn.getInputStream();
					is.close();
					// Completion is reported once, after the server response is read.
					MediaUploader.this.postProgressComplete(max, max);
				} 
				catch (Exception e) {
					// Failure also goes to the completion listener, carrying the offset reached
					// instead of max.
					MediaUploader.this.postProgressComplete(max, uploaded);
					e.printStackTrace();
				}
				finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			};
		};
		
		mThread.start();
	}
}
