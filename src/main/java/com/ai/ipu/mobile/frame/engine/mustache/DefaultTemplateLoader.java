/*
 * Resolves Mustache templates and partials by name. A name ending in ".html" is read as a file
 * under templateRoot, from the classpath when TemplateManager's base path starts with "assets" and
 * from the file system otherwise. It is decoded with MobileConfig's encoding and, when the server
 * setting fileEncrypt is "true", decrypted through MobileSecurity into a string. Any other name is
 * looked up in the data map, and its toString becomes the template text.
 */
package com.ai.ipu.mobile.frame.engine.mustache;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.samskivert.mustache.Mustache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

public class DefaultTemplateLoader implements Mustache.TemplateLoader {

    /**
     * Supplies the text for names that do not end in ".html", looked up with the name string as
     * the key.
     */
    private Map<?, ?> data;

    /**
     * 模板路径根节点
     */
    private String templateRoot;

    public DefaultTemplateLoader(Map<?, ?> data, String templateRoot) {
        this.data = data;
        this.templateRoot = templateRoot;
    }

    @Override
    public Reader getTemplate(String name) throws Exception {

        // A null name gives an empty template instead of an error.
        if (null == name) {
            return new StringReader("");
        }

        if (name.endsWith(".html")) {

            // 1.获取文件路径
            String pStr = FileUtil.connectFilePath(templateRoot, name);
            InputStream ins = null;

            // 2.根据打包模式，使用assets下的模板或sdcard下的模板
            //使用assets下的模板
            if (TemplateManager.getBasePath().startsWith("assets")) {
                // A classpath lookup returns null for a missing resource, so it is raised as
                // FileNotFoundException, the same exception the file-system branch throws.
                ins = DefaultTemplateLoader.class.getClassLoader().getResourceAsStream(pStr);
                if (ins == null) {
                    throw new FileNotFoundException(pStr);
                }
            } else {
                //使用sdcard下的模板
                ins = new FileInputStream(pStr);
            }

            // 3.获取字符编码
            String fEncode = MobileConfig.getInstance().getEncode();
            Reader r = new InputStreamReader(ins, fEncode);

            // 4. 判断是否采用加密文件模式
            boolean isEncryp = "true".equals(ServerConfig.getInstance().getValue("fileEncrypt"));
            if (isEncryp) {
                // In encrypted mode the decrypted text is wrapped in a StringReader; otherwise the
                // decoding reader is given to Mustache directly.
                return new StringReader(MobileSecurity.decryptReader(r));
            } else {
                return r;
            }

        } else {
            Object value = data.get(name);
            String content;

            // A missing key or null value renders as empty text; for example, "title" with no
            // entry gives "".
            if (value != null) {
                content = value.toString();
            } else {
                content = "";
            }

            return new StringReader(content);
        }
    }
}
