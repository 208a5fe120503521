/*
 * Fixed Chinese user-facing strings for confirmations, progress waits and errors.
 * ACTION_NOT_SPECIFY and NOT_DEFINED carry identical text. DOWNLOAD_FAILED ends with a colon, so a
 * reason can be appended to it. RES_INIT, RES_PACK_DOWNLOAD and RES_PACK_UNZIP are the waiting
 * texts shown while resources are updated, downloaded and unzipped.
 */
package com.ai.ipu.mobile.util;

/**
 * 提示信息
 */
public class Messages {
    public static final String CONFIRM_CLOSE = "确定退出应用吗?";
    public static final String CONN_SERVER_FAILED = "连接服务器失败，请检查网络";
    public static final String ACTION_NOT_SPECIFY = "未定义";
    public static final String NOT_DEFINED = "未定义";
    public static final String RES_INIT = "正在更新资源，请稍候...";
    public static final String RES_PACK_DOWNLOAD = "正在下载资源包，请稍候...";
    public static final String RES_PACK_UNZIP = "正在解压资源包，请稍候...";
    public static final String NETWORK_UNSTABLE = "网络不稳定，页面加载失败";
    public static final String TRY_AGAIN = "重试";
    public static final String UPDATE_CONFIG_URL = "未配置应用更新地址";
    public static final String UPDATE_APK = "正在下载新版本";
    public static final String INSTALL_APK = "下载完成，开始安装";
    public static final String DOWNLOAD_FAILED = "下载失败：";
    public static final String EXCEPTION_PARAM = "参数异常";
    public static final String FILE_NOT_EXIST = "文件不存在";
    public static final String SMS_SUCCESS = "短信发送成功";
    public static final String NO_TEMPLATE = "页面模板未配置";
}
