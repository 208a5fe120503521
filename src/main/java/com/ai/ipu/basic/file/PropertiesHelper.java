/*
 * Reads a properties stream once, decoding it as UTF-8 through a Reader rather than the ISO-8859-1
 * that Properties.load assumes for a raw stream, and answers lookups from that in-memory copy.
 */
package com.ai.ipu.basic.file;

import com.ai.ipu.basic.util.IpuBaseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * properties读取(UTF-8)
 */
public class PropertiesHelper {

    private Properties properties = new Properties();

    public PropertiesHelper(InputStream in) {
        try {
            // The stream is not closed here; the caller keeps ownership of it.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            // The constructor declares no checked exception, so a read failure reaches the caller
            // as an unchecked IpuBaseException.
            throw new IpuBaseException("读取配置失败", e);
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public Map<String, String> getProMap() {
        Map<String, String> map = new HashMap<>();
        // Only entries whose key and value are both Strings are copied. Each call builds a new
        // HashMap, so changing it does not affect the loaded properties.
        for (String key : properties.stringPropertyNames()) {
            map.put(key, properties.getProperty(key));
        }
        return map;
    }
}
