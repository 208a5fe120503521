/*
 * Builds paths inside the app's internal files directory, using the Context that IpuCount
 * supplies.
 */
package com.ai.ipu.count.util;

import android.content.Context;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.count.IpuCount;

public class MobileFileUtil {
    private static class instanceHolder {
        private static MobileFileUtil instance = new MobileFileUtil();
    }

    private Context context;

    private MobileFileUtil() {

    }

    public static MobileFileUtil getInstance() {
        MobileFileUtil insta = instanceHolder.instance;
        // The context is refreshed from IpuCount on every call, so the paths follow whatever
        // context IpuCount currently holds.
        insta.context = IpuCount.getContext();
        return insta;
    }
    
    /**
     * 获取沙盒根目录
     * @return 沙盒根目录绝对路径
     */
    public String getSandboxPath() {
      return context.getFilesDir().getAbsolutePath();
    }
    
    /**
     * 获取沙盒内的完整文件路径
     * 
     * @param relativePath 不带文件名的路径
     * @return 完整的文件路径
     */
    public String getDirectionInSandbox(String relativePath) {
      // FileUtil joins the sandbox root with the given relative path.
      return FileUtil.connectFilePath(getSandboxPath(), relativePath);
    }
}
