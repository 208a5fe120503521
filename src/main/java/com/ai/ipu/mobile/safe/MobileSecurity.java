/*
 * Holds one DES key per process for encrypting request data and decrypting responses, and fetches
 * and applies separate resource keys for encrypted page resources. requestEncrypt and
 * responseDecrypt call init before using the key, so the static desKey and key fields stay null
 * until the first of those calls. Resource keys come from TemplateManager for the main application
 * or a sub-application, and getResKey asks the server for one.
 */
package com.ai.ipu.mobile.safe;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.Reader;
import java.security.Key;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 移动端数据安全：加密的数据请求(会话DES密钥)与加密资源的解密(服务端下发的资源密钥)
 */
public class MobileSecurity {

    /**
     * Alphabet of 62 letters and digits; eight draws from it give 62^8, about 2.2×10^14, possible
     * key strings.
     */
    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static String desKey;
    private static Key key;

    /**
     * 生成本次会话的DES密钥(已生成则不变)
     */
    public static synchronized void init() throws Exception {
        // Later calls keep the existing key, so requests and responses for the rest of the process
        // all use the same one.
        if (desKey == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
            }
            desKey = sb.toString();
            key = DES.getKey(desKey);
        }
    }

    /**
     * 会话DES密钥，随加密请求以参数key发给服务端
     */
    public static String getDesKey() {
        // Null until init, requestEncrypt or responseDecrypt has run.
        return desKey;
    }

    public static String requestEncrypt(String data) throws Exception {
        init();
        return DES.encryptString(key, data);
    }

    public static String responseDecrypt(String data) throws Exception {
        init();
        return DES.decryptString(key, data);
    }

    /**
     * 主应用的资源密钥
     */
    public static String getResKey() throws Exception {
        return getResKey(MobileConfig.getInstance().getRequestUrl());
    }

    /**
     * 向服务端(action=getResKey)获取资源密钥，服务端未提供时为null
     *
     * @param serverUrl 数据请求地址
     */
    public static String getResKey(String serverUrl) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getResKey");
        String query = HttpTool.urlEncode(HttpTool.toQueryString(params), MobileConfig.getInstance().getEncode());
        IData result = new DataMap(HttpTool.httpRequest(serverUrl, query, "POST"));
        String resKey = result.getString("resKey");
        // An absent resKey and an empty one both come back as null.
        return resKey == null || resKey.length() == 0 ? null : resKey;
    }

    /**
     * 以主应用资源密钥解密
     */
    public static String decryptReader(Reader reader) throws Exception {
        return DES.decryptString(TemplateManager.getResKey(), read(reader));
    }

    /**
     * 以子应用资源密钥解密
     */
    public static String decryptReader(Reader reader, String appId) throws Exception {
        return DES.decryptString(TemplateManager.getResKey(appId), read(reader));
    }

    private static String read(Reader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int len;
        while ((len = reader.read(buf)) > 0) {
            sb.append(buf, 0, len);
        }
        // Trimmed so surrounding whitespace, such as a trailing newline in the resource, is not
        // passed to DES.decryptString; the reader is left open for the caller to close.
        return sb.toString().trim();
    }
}
