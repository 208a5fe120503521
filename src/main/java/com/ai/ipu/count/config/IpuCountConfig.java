/*
 * Builds, once and lazily, a shared static map from a configured class name to a Delegate holding
 * that class's monitor class name and its listed method names, read from count-config XML files.
 * getCountConfigMap triggers init on its first call; init opens each file, parses it through
 * loadConfig and merges the results. After the first call the map is never rebuilt, even if it
 * ended up empty.
 */
package com.ai.ipu.count.config;

import android.util.Log;
import android.util.Xml;

import com.ai.ipu.count.proxy.Delegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * IPU上报APP监控配置
 */
public class IpuCountConfig {

    private static final String TAG = "IpuCountConfig";

    // xml tag
    private static String TAG_MONITOR = "monitor";
    private static String TAG_COUNT = "count";
    private static String TAG_METHOD = "method";

    // xml attribute
    private static String ATTR_CLASS = "class";

    // config file name
    private static String DEFAULT_CONIFG_FILE = "count-config.xml";
    /**
     * Read before the default file; its entries are overwritten by any same-named class in the
     * default file.
     */
    private static String DEFINE_CONIFG_FILE = "assets/count-config.xml";
    /**
     * Null until the first getCountConfigMap call; never null afterwards.
     */
    private static Map<String, Delegate> countConfigMap;

    /**
     * Loads the assets file first and the default file second. Both are merged with putAll, so a
     * class defined in both ends up with the default file's entry. An absent assets file is
     * skipped. If the default file is absent, FileInputStream throws and init aborts;
     * getCountConfigMap then replaces everything with an empty map.
     */
    private static void init() throws Exception {
        countConfigMap = new HashMap<String, Delegate>();

        Map<String, Delegate> configMap;

        InputStream is =null;
        // 加载用户自定义配置文件
        try {
            // 先加载jar包classpath下文件
            is = IpuCountConfig.class.getClassLoader().getResourceAsStream(DEFINE_CONIFG_FILE);
            // A classpath resource takes precedence; a plain file under this relative path is
            // tried only when the resource is missing.
            if (is == null) {
                // 再加载应用程序目录下的文件
                File defineFile = new File(DEFINE_CONIFG_FILE);
                if (defineFile.exists()) {
                    is = new FileInputStream(defineFile);
                }
            }
            // Stays null when no custom file was found, so the merge below is skipped.
            configMap = is != null ? loadConfig(is) : null;
        } finally {
            if (is != null) is.close();
        }
        if(configMap != null) {
            countConfigMap.putAll(configMap);
        }

        // 加载默认的发布配置文件
        try {
            is = IpuCountConfig.class.getClassLoader().getResourceAsStream(DEFAULT_CONIFG_FILE);
            if (is == null) {
                // 再加载应用程序目录下的文件
                is = new FileInputStream(new File(DEFAULT_CONIFG_FILE));
            }
            configMap = loadConfig(is);
        } finally {
            if (is != null) is.close();
        }
        if(configMap != null) {
            countConfigMap.putAll(configMap);
        }
    }

    /**
     * Walks pull-parser events. A monitor tag sets a monitor class name that applies to every
     * count tag opened before that monitor closes. A count tag starts a Delegate, each method tag
     * inside it adds its text, and the closing count tag stores the Delegate under its class name.
     * For example <monitor class="M"><count class="A"><method>run</method></count></monitor>
     * yields A mapped to a Delegate for A and M with method run. A second count for an already
     * stored class throws, which aborts init.
     */
    private static Map<String, Delegate> loadConfig(InputStream is) throws Exception {
        Map<String, Delegate> configMap = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        String monitorClassName = null;
        Delegate delegate = null;
        String tagName = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // Created at the document start, so it exists before any count tag is checked
                    // against it.
                    configMap = new HashMap<String, Delegate>();
                    break;
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if (TAG_MONITOR.equals(tagName)) {
                        monitorClassName = parser.getAttributeValue(null, ATTR_CLASS);
                    } else if (TAG_COUNT.equals(tagName)) {
                        String className = parser.getAttributeValue(null, ATTR_CLASS);
                        if (configMap.get(className) != null) {
                            throw new XmlPullParserException("Can't define multiple class : \"" + className + "\" in " + DEFAULT_CONIFG_FILE);
                        } else {
                            delegate = new Delegate(className, monitorClassName);
                        }
                    } else if (TAG_METHOD.equals(tagName)) {
                        if (delegate != null) {
                            // Moves to the element's content so getText returns the method name;
                            // the main loop then continues from that event.
                            parser.next();
                            delegate.addMethod(parser.getText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    // Clearing the name means count tags outside any monitor get a null monitor
                    // class.
                    if (TAG_MONITOR.equals(tagName) && monitorClassName != null) {
                        monitorClassName = null;
                    } else if (TAG_COUNT.equals(tagName) && delegate != null) {
                        configMap.put(delegate.getClassName(), delegate);
                        delegate = null;
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return configMap;
    }

    public static Map<String, Delegate> getCountConfigMap() {
        if (countConfigMap == null) {
            try {
                init();
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
                // Because the map is now non-null, later calls do not retry loading, and callers
                // see no configured classes.
                countConfigMap = new HashMap<String, Delegate>();
            }
        }
        return countConfigMap;
    }

}
