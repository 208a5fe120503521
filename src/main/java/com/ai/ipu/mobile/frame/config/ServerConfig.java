/*
 * Loads the server-delivered name/value config from the config folder of the current resource
 * directory. It also supplies configPath, which the data and page config classes use to locate
 * their own XML files. The instance is rebuilt whenever the resolved path differs from the one it
 * was loaded from.
 */
package com.ai.ipu.mobile.frame.config;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.util.xml.MobileXML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务端下发的应用配置(indexPage、fileEncrypt等)，随资源放在&lt;资源目录&gt;/config/server-config.xml：
 * CONFIGS/CONFIG@name,@value
 */
public class ServerConfig {
    private static ServerConfig config;
    /**
     * Path the cached instance was read from; compared on each getInstance call to detect a change
     * of resource directory.
     */
    private static String loadedFrom;

    private final Map<String, String> values = new HashMap<String, String>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ServerConfig(String path) {
        List<Map> list = (List<Map>) new MobileXML(path).getConfig().get("CONFIGS/CONFIG");
        if (list != null) {
            for (Map item : list) {
                values.put((String) item.get("name"), (String) item.get("value"));
            }
        }
    }

    /**
     * 资源目录下的配置文件路径
     */
    static String configPath(String fileName) {
        // Joins the template base path, "config" and the file name; this is the path that depends
        // on the current resource directory.
        return FileUtil.connectFilePath(FileUtil.connectFilePath(TemplateManager.getBasePath(), "config"), fileName);
    }

    public static ServerConfig getInstance() throws Exception {
        // Resolved on every call, outside the lock, so each call sees the current base path.
        String path = configPath("server-config.xml");
        synchronized (ServerConfig.class) {
            // 资源目录变化(多应用切换)后重新读取
            if (config == null || !path.equals(loadedFrom)) {
                config = new ServerConfig(path);
                loadedFrom = path;
            }
        }
        return config;
    }

    public String getValue(String key) throws Exception {
        return values.get(key);
    }
}
