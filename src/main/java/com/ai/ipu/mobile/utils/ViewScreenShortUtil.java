/*
 * Captures a view as a bitmap, writes bitmaps as PNG files and reads files back as Base64 text.
 * getViewBitmap always runs the capture on the UI thread, blocking a background caller until it is
 * done. saveViewImage chains getViewBitmap and saveBitmap. FileToBase64 stands alone and can read
 * a file that saveBitmap wrote. Errors are logged, not thrown, so callers may get null or an
 * incomplete file.
 */
package com.ai.ipu.mobile.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.ai.ipu.basic.string.Base64;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * view屏幕截屏截图工具类
 *
 */
public class ViewScreenShortUtil{
    private static String TAG = "ViewScreenShortUtil";
	
	/**
	 * 获取指定view的bitmap
	 * 
	 * @param  activity Activity
	 * @param  view  View
	 * @return Bitmap
	 */
	public static Bitmap getViewBitmap(final Activity activity, final View view){
		// The calling thread's own Thread object serves as the lock that the caller waits on and
		// the UI task notifies.
		final Thread mThread = Thread.currentThread();
		final Bitmap[] result = new Bitmap[1];
		final boolean[] done = new boolean[1];
		// A background caller must hand the capture to the UI thread and wait for its result.
		if(mThread != Looper.getMainLooper().getThread()){
			// 持锁投递，保证UI线程的notify发生在wait之后
			synchronized(mThread){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread; the bitmap is published through the one-element
						// array.
						result[0] = captureViewBitmap(view);
						synchronized(mThread){
							// The flag is set under the same lock, so a notify that comes before
							// the wait, or a spurious wakeup, cannot leave the caller stuck; the
							// loop at 112 re-checks it.
							done[0] = true;
							mThread.notify();
						}
						
					}
				});
				boolean interrupted = false;
				while(!done[0]){
					try{
						mThread.wait();
					}catch(InterruptedException e){
						IpuMobileLog.e(TAG, e.getMessage());
						// An interrupt does not end the wait, because the bitmap is still pending;
						// it is remembered and re-asserted at 121 so the caller still sees it.
						interrupted = true;
					}
				}
				if(interrupted){
					mThread.interrupt();
				}
			}
		}else{
			// Already on the UI thread, so the capture runs directly.
			result[0] = captureViewBitmap(view);
		}
		return result[0];
	}

	/**
	 * 捕捉控件截图
	 * @param currentView
	 * @return Bitmap
	 */
	private static Bitmap captureViewBitmap(View currentView) {
		currentView.setDrawingCacheEnabled(true);
		currentView.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(currentView.getDrawingCache());
		currentView.setDrawingCacheEnabled(false);
		return bitmap;
	}

	/**
	 * 截图指定view并存在指定文件
	 * @param activity Activity
	 * @param view  View
	 * @param fileName 指定文件名称
	 */
	public static void saveViewImage(Activity activity, View view,
			String fileName) {
		// A name without the .png suffix is only logged; the PNG data is still written under that
		// name.
		if (!fileName.endsWith(".png")) {
			Log.e("ViewScreenShortUtil", "file path showld end with png");
		}
		Bitmap bitMap = getViewBitmap(activity, view);
		saveBitmap(bitMap, fileName);
	}

	/**
	 * bitmap写入指定路径文件中
	 * @param bitmap Bitmap
	 * @param fileName 文件名
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName) {
		// 创建文件对象
		File file = new File(fileName);
		// A failed create is only logged; opening the stream below then tries the same path.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				IpuMobileLog.e(TAG, e.getMessage(), e);
			}
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (FileNotFoundException e) {
			Log.e("main", "file not found:" + fileName);
			IpuMobileLog.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			IpuMobileLog.e(TAG, e.getMessage(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					IpuMobileLog.e(TAG, e.getMessage(), e);
				}
			}
		}

	}
	
	/**
	 * 将文件转为base64编码
	 * @param file 待编码文件路径
	 * @return String 转码后的字符串
	 */
	public static String FileToBase64(String file) {    
		// Stays null if the file cannot be opened or read.
		String base64 = null;    
		FileInputStream in = null;
		try {  
			in = new FileInputStream(file);
			ByteArrayOutputStream outByteBuffer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];        
			// Reads in 4096-byte chunks until -1; for example, a 10000-byte file takes reads of
			// 4096, 4096 and 1808.
			for (int n = 0; (n = in.read(buffer)) != -1;) {
				outByteBuffer.write(buffer, 0, n);        
			}
			base64 = Base64.encode(outByteBuffer.toByteArray());
		} catch (FileNotFoundException e) {
			IpuMobileLog.e("ViewScreenShortUtil", e.getMessage());
		} catch (IOException e) {    
			IpuMobileLog.e("ViewScreenShortUtil", e.getMessage());
		} finally {      
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					IpuMobileLog.e("ViewScreenShortUtil", e.getMessage());
				}    
			}    
		}
        return base64;
    }    
}
