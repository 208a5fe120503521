/*
 * Loads plugin descriptors from an XML file, turning each plugin element's attributes into a
 * DynamicPlugin keyed by its name attribute. The file is looked up on the class path first and
 * then as a filesystem path. It is parsed once, on first demand, and the result is cached in a
 * static volatile field that all callers share. getAllCountConfig does the lazy, double-checked
 * initialization, and getCountConfig wraps it, turning any failure into a logged warning and a
 * null result.
 */
package com.ai.ipu.mobile.dynamic;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 动态插件配置
 *
 */
public class DynamicPluginConfig {
    private static final String TAG = "DynamicPluginConfig";

    /**
     * Cached name-to-plugin map; volatile so that the unlocked read in getAllCountConfig sees a
     * map fully built by another thread.
     */
    private static volatile HashMap<String, DynamicPlugin> countConfigMap;

    private static String ATTR_NAME = "name";

    private static String ATTR_DESC = "desc";

    private static String ATTR_PATH = "path";

    private static String ATTR_CLASS = "class";

    private static String ATTR_METHOD = "method";

    private static String ATTR_VERSION = "version";

    private static String ATTR_TYPE = "type";

    private static String ATTR_STAGE = "stage";

    /**
     * Resource name passed to the class loader and, if that finds nothing, used as a file path by
     * parse.
     */
    private static String DYNAMIC_PLUGIN_FILE = "";

    private static String TAG_ELEMENT = "plugin";


    /**
     * Pull-parses event by event: START_DOCUMENT creates the map, a plugin start tag builds a
     * pending item from its attributes, and the matching end tag stores it by name and clears it.
     * Duplicate names overwrite, so the last one wins; a plugin with no name attribute lands under
     * the null key.
     */
    private static void parse() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        //先从类路径读取，找不到再从文件读取
        String path = DYNAMIC_PLUGIN_FILE;
        // A null stream means the class path has no such resource; FileInputStream then throws
        // FileNotFoundException if the file is missing too, and that reaches the caller.
        InputStream countins = DynamicPluginConfig.class.getClassLoader().getResourceAsStream(path);
        if (countins == null) {
            countins = new FileInputStream(new File(path));
        }
        try {
        //设置解析内容
        parser.setInput(countins, "UTF-8");
        DynamicPlugin item = null;
        HashMap<String, DynamicPlugin> map = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    map = new HashMap<>();
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (TAG_ELEMENT.equals(name)) {
                        name = parser.getAttributeValue(null, ATTR_NAME);
                        String desc = parser.getAttributeValue(null, ATTR_DESC);
                        String p = parser.getAttributeValue(null, ATTR_PATH);
                        String clas = parser.getAttributeValue(null, ATTR_CLASS);
                        String method = parser.getAttributeValue(null, ATTR_METHOD);
                        String version = parser.getAttributeValue(null, ATTR_VERSION);
                        String type = parser.getAttributeValue(null, ATTR_TYPE);
                        String stage = parser.getAttributeValue(null, ATTR_STAGE);

                        item = new DynamicPlugin(name, desc, p, clas, method, version, type, stage);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (TAG_ELEMENT.equals(name)) {
                        if (item != null)
                            map.put(item.getName(), item);
                        item = null;
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        // The map is published only after the whole document parses, so a parse error leaves the
        // cache null and the next call tries again.
        countConfigMap = map;
        } finally {
            countins.close();
        }
    }

    public static HashMap<String, DynamicPlugin> getAllCountConfig() throws Exception {
        if (countConfigMap == null) {
            synchronized (DynamicPluginConfig.class) {
                // The second check inside the lock stops two threads that both saw null from
                // parsing twice.
                if (countConfigMap == null) {
                    parse();
                }
            }
        }
        return countConfigMap;
    }

    /**
     * Returns null both when biz is not configured and when loading failed; a failure is only
     * logged.
     */
    public static DynamicPlugin getCountConfig(String biz) {
        try {
            DynamicPlugin cc = getAllCountConfig().get(biz);
            return cc;
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
            return null;
        }
    }
}
