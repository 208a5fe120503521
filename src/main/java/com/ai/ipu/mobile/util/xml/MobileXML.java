/*
 * Parses one XML file into a flat map whose keys are slash-joined element paths from the root and
 * whose values are lists of attribute maps in document order. The map is built on the first
 * getConfig call and cached in config; a failed parse leaves config null, so the next call tries
 * again. open chooses between the asset manager, the class loader and the file system, based on
 * the path prefix and on whether an Application exists.
 */
package com.ai.ipu.mobile.util.xml;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.util.IpuMobileException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 读取配置XML：路径以assets/开头的从应用assets读取，否则为文件路径。<br>
 * getConfig()以元素路径(如"ACTIONS/ACTION")为键，值为该路径下各元素属性表的列表
 */
public class MobileXML {
    private static final String ASSETS = "assets/";

    private final String path;
    private Map<String, Object> config;

    public MobileXML(String path) {
        this.path = path;
    }

    public Map<String, Object> getConfig() {
        if (config == null) {
            // Assigned before parsing because read adds its entries straight into config.
            config = new HashMap<String, Object>();
            InputStream in = null;
            try {
                in = open();
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                read(doc.getDocumentElement(), "");
            } catch (Exception e) {
                // Reset so that a partly filled map is never returned; the missing-resource
                // IpuMobileException from open is also wrapped here.
                config = null;
                throw new IpuMobileException("读取配置" + path + "失败", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return config;
    }

    private InputStream open() throws Exception {
        if (path.startsWith(ASSETS)) {
            // The asset manager takes names without the assets/ prefix, while the class-loader
            // fallback below uses the full path, for example assets/x.xml.
            String asset = path.substring(ASSETS.length());
            if (ApplicationManager.getApplication() != null) {
                return ApplicationManager.getContext().getAssets().open(asset);
            }
            InputStream in = MobileXML.class.getClassLoader().getResourceAsStream(path);
            if (in == null) {
                throw new IpuMobileException(path + "不存在");
            }
            return in;
        }
        return new FileInputStream(path);
    }

    @SuppressWarnings("unchecked")
    private void read(Element element, String parent) {
        // Key example: root ACTIONS gives "ACTIONS" and its child ACTION gives "ACTIONS/ACTION";
        // siblings share a key, so two ACTION elements with name=a and name=b yield [{name=a},
        // {name=b}], and a root without attributes adds one empty map.
        String key = parent.length() == 0 ? element.getTagName() : parent + "/" + element.getTagName();
        Map<String, String> attrs = new HashMap<String, String>();
        NamedNodeMap nodeMap = element.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            Node attr = nodeMap.item(i);
            attrs.put(attr.getNodeName(), attr.getNodeValue());
        }
        List<Map<String, String>> list = (List<Map<String, String>>) config.get(key);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            config.put(key, list);
        }
        list.add(attrs);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Text, comment and other non-element nodes are skipped; only child elements recurse.
            if (children.item(i) instanceof Element) {
                read((Element) children.item(i), key);
            }
        }
    }
}
