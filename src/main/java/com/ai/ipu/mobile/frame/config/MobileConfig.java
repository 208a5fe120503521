/*
 * Reads name/value pairs from the mobile-config XML once into a lazily created singleton and
 * exposes typed getters with defaults. The request address is built from host, path and servlet.
 * Each part first takes a value set from the page through JsMobileConfig, then the gray address
 * when gray access applies, then the XML value. The servlet has no gray override.
 */
package com.ai.ipu.mobile.frame.config;

import com.ai.ipu.mobile.frame.gray.GrayManager;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;
import com.ai.ipu.mobile.util.xml.MobileXML;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 移动端配置，读取assets/mobile-config.xml(CONFIGS/CONFIG@name,@value)。<br>
 * 请求地址 = request_host + request_path + request_servlet；页面设置的地址(JsMobileConfig)和灰度地址优先
 */
public class MobileConfig {
    private static final String XML_FILE_PATH = "assets/mobile-config.xml";
    private static final String CONFIG_PATH = "CONFIGS/CONFIG";

    /**
     * Created lazily by getInstance with a double check under the class lock.
     */
    private static MobileConfig config;

    private final Map<String, String> values = new HashMap<String, String>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    private MobileConfig() {
        List<Map> list = (List<Map>) new MobileXML(XML_FILE_PATH).getConfig().get(CONFIG_PATH);
        if (list != null) {
            for (Map item : list) {
                // A duplicate name keeps the value of the later entry.
                values.put((String) item.get("name"), (String) item.get("value"));
            }
        }
    }

    public static MobileConfig getInstance() {
        if (config == null) {
            synchronized (MobileConfig.class) {
                if (config == null) {
                    config = new MobileConfig();
                }
            }
        }
        return config;
    }

    public String getConfigValue(String key) {
        return values.get(key);
    }

    public String getConfigValue(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    private String getValue(String key) {
        // Missing keys become "", so string concatenation in the URL getters never inserts "null".
        return getConfigValue(key, "");
    }

    public String getAppPath() {
        return getValue("app_path");
    }

    public String getEncode() {
        return getConfigValue("encode", "UTF-8");
    }

    public String getRequestHost() {
        return getValue("request_host");
    }

    public String getRequestPath() {
        return getValue("request_path");
    }

    public String getRequestServlet() {
        return getValue("request_servlet");
    }

    private boolean isGray() {
        // Gray addresses are used only when the user is a gray user and gray requests are
        // currently allowed.
        return GrayManager.isGrayUser() && GrayManager.isCanReqGray();
    }

    private String getCurrRequestHost() {
        if (!TextUtils.isEmpty(JsMobileConfig.getJsReqHost())) {
            return JsMobileConfig.getJsReqHost();
        }
        // The host set from the page wins over gray and the XML value.
        return isGray() ? GrayManager.getGrayReqHost() : getRequestHost();
    }

    private String getCurrRequestPath() {
        if (!TextUtils.isEmpty(JsMobileConfig.getJsReqPath())) {
            return JsMobileConfig.getJsReqPath();
        }
        return isGray() ? GrayManager.getGrarReqPath() : getRequestPath();
    }

    private String getCurrRequestServlet() {
        if (!TextUtils.isEmpty(JsMobileConfig.getJsReqServlet())) {
            return JsMobileConfig.getJsReqServlet();
        }
        return getRequestServlet();
    }

    /** 数据请求地址 */
    public String getRequestUrl() {
        // E.g. with host "H", path "/P" and servlet "/S" and no overrides, this gives "H/P/S";
        // each part can be overridden on its own.
        return getCurrRequestHost() + getCurrRequestPath() + getCurrRequestServlet();
    }

    /** 资源未单独配置时的资源根地址 */
    public String getRequestBaseUrl() {
        return getCurrRequestHost() + getCurrRequestPath();
    }

    /** 资源根地址，未配置时为"" */
    public String getResUrl() {
        if (!TextUtils.isEmpty(JsMobileConfig.getJsResPath())) {
            // A page-set resource path is joined to the current host, which may itself be the
            // page-set or gray host.
            return getCurrRequestHost() + JsMobileConfig.getJsResPath();
        }
        if (isGray() && !TextUtils.isEmpty(GrayManager.getGrayResPath())) {
            return getCurrRequestHost() + GrayManager.getGrayResPath();
        }
        // Without a page-set or gray resource path, this falls back to the XML res_url and not to
        // getRequestBaseUrl.
        return getValue("res_url");
    }

    public String getRemoteUrl() {
        return getConfigValue("remote_url");
    }

    public String getUpdateUrl() {
        return getConfigValue("update_url");
    }

    /** 启动加载页，未配置为null */
    public String getLoadingPage() {
        return getConfigValue("loading_page");
    }

    /** 需校验MD5的资源后缀，如".js,.html" */
    public String getCheckMD5File() {
        return getConfigValue("check_md5_file");
    }

    /** 插件服务地址，未配置为null */
    public String getPluginManagerUrl() {
        return getConfigValue("plugin_manager_url");
    }

    public int getLoadurlTimeout() {
        // Defaults to 20000 when the key is missing; a non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getConfigValue("loadurl_timeout", "20000"));
    }

    public boolean isOvertimeRetry() {
        return "true".equals(getConfigValue("overtime_retry"));
    }
}
