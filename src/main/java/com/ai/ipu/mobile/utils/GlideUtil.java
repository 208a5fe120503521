package com.ai.ipu.mobile.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * 
 * 图片加载工具类
 *
 */
public class GlideUtil {
	
	/**
	 * 获取File对象
	 * 
	 * @param context Context
	 * @param url 图片url
	 * @return File
	 * @throws Exception 可能抛出的异常
	 * 
	 */
    public static File getFile(final Context context, final String url) throws Exception {
        RequestManager manager;
        synchronized (GlideUtil.class) {
            manager = Glide.with(context);
        }
        return manager.downloadOnly()
                .load(url)
                .submit()
                .get();
    }
    
    /**
     * 清除磁盘缓存
     * 
     * @param context
     */
    public static void clearCache(final Context context) {
    	Glide.get(context).clearDiskCache();
    }
    
    /**
     * 使用Glide加载图片
     * 
     * @param context
     * @param imgUrl
     * @param mImageView
     */
    public static void setImageViewContent(Context context, String imgUrl, ImageView mImageView){
    	Glide.with(context).load(imgUrl).into(mImageView);
    }
}
