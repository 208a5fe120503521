/*
 * Decides which resources need downloading by comparing a remote properties file against versions
 * recorded locally in shared preferences; the remote file maps each resource path to its file MD5.
 * getRemoteResVersions downloads that file, decrypts it when EncryptStatus flags it, and caches it
 * per app. isUpdateResource then walks the remote map and counts missing or changed files into
 * updateCount, and isDefectResFile refetches the list when a recorded file has vanished. In
 * multi-app mode every cache and preference name is keyed by the current app id, while the main
 * app uses a null id. The encryption flag reads as false until setEncryptResVersions records it.
 */
package com.ai.ipu.mobile.frame.template;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ailk.common.data.IData;
import com.wade.mobile.util.CpuArchitecture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 资源版本管理：服务端res.version.properties(路径 = 文件MD5)与本地已下载版本的比对
 */
public class ResVersionManager {
    private static final String TAG = "ResVersionManager";

    /** getVersion应答中表示资源版本文件是否加密的键 */
    public static final String ENCRYPT_RES_VERSIONS = "encryptResVersions";

    /**
     * Shared-preferences name for recorded versions; in multi-app mode it is suffixed with "_" and
     * the app id.
     */
    private static final String LOCAL_RES_VERSION = "LOCAL_RES_VERSION";
    /**
     * Leading path segment of encrypted resources; getLocalPath strips it so they map onto the
     * same local file as plain ones.
     */
    private static final String ENCRYPT_DIR = "encrypt";

    /** 服务端资源版本 */
    public static Map<String, ?> remoteResVersions;

    /** 多应用模式下各应用的服务端资源版本 */
    public static Map<String, Map> multipleRemoteResVersions = new HashMap<String, Map>();

    /** 多应用模式下各应用的本地资源版本 */
    public static Map<String, Map<String, String>> multipleLocalResVersions = new HashMap<String, Map<String, String>>();

    /** 需更新的资源数量 */
    public static int updateCount;

    /**
     * Main-app recorded versions, loaded lazily by getLocalResVersions and kept in step with
     * preferences by setLocalResVersion.
     */
    private static Map<String, String> localResVersions;

    /**
     * 从服务端获取资源版本
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Map<String, String> getRemoteResVersions() throws Exception {
        // A null id selects the main app for decryption, encryption status and the cache written
        // below.
        final String appId = MultipleManager.isMultiple() ? MultipleManager.getCurrAppId() : null;
        final boolean encrypted = EncryptStatus.isResVersionsEncrypted(appId);
        // One-element array lets the anonymous callback hand its parsed map back to this method.
        final Map<String, String>[] holder = new Map[1];
        HttpTool.DownStreamOper downStreamOper = new HttpTool.DownStreamOper() {
            public void downloading(InputStream inputStream) throws Exception {
                if (encrypted) {
                    String decryptStr = appId == null
                            ? MobileSecurity.decryptReader(new StringReader(readStream(inputStream)))
                            : MobileSecurity.decryptReader(new StringReader(readStream(inputStream)), appId);
                    // The decrypted text replaces the stream, so the properties parser reads plain
                    // text.
                    inputStream = new ByteArrayInputStream(decryptStr.getBytes());
                }
                holder[0] = (Map<String, String>) (Map) new PropertiesHelper(inputStream).getProMap();
            }
        };
        // The encrypted list is a separate file with an ".encrypt" suffix under the same base URL.
        String fileName = encrypted ? "res.version.properties.encrypt" : "res.version.properties";
        HttpTool.httpDownload(FileUtil.connectFilePath(TemplateManager.getResBaseUrl(), fileName), downStreamOper);
        // If the callback stored nothing, an empty map stands in, so the caches and callers never
        // see null.
        Map<String, String> versions = holder[0] == null ? new HashMap<String, String>() : holder[0];
        if (appId == null) {
            remoteResVersions = versions;
        } else {
            multipleRemoteResVersions.put(appId, versions);
        }
        // Until isUpdateResource narrows it, every listed resource counts as pending.
        updateCount = versions.size();
        return versions;
    }

    /**
     * 比对服务端与本地版本，记录需更新的数量(本地缺失或内容不同的文件)
     *
     * @return 有需更新的资源时为true
     */
    public static boolean isUpdateResource(Map<String, ?> remote) {
        int count = 0;
        for (Map.Entry<String, ?> entry : remote.entrySet()) {
            String path = entry.getKey();
            // Native libraries are compared only for the current CPU architecture; paths under the
            // libs path but outside that architecture's folder are skipped.
            if (path.startsWith(CpuArchitecture.LIBS_PATH) && !path.startsWith(CpuArchitecture.CPU_ARCHITECTURE_PATH)) {
                continue;
            }
            // String.valueOf lets any value type be compared with the recorded string.
            String remoteVersion = String.valueOf(entry.getValue());
            File file = new File(getLocalPath(path));
            if (!file.exists()) {
                // A missing local file is always counted, whatever version was recorded.
                count++;
            } else if (!remoteVersion.equals(getLocalResVersion(path))) {
                // 版本即文件MD5：未记录版本但内容相同的本地文件(如从assets复制的)无需更新
                if (remoteVersion.equals(md5(file))) {
                    // Recording the matching digest means the next comparison succeeds without
                    // hashing the file again.
                    setLocalResVersion(path, remoteVersion);
                } else {
                    // md5 returns null when hashing fails, which never equals the remote version,
                    // so an unreadable file is counted too.
                    count++;
                }
            }
        }
        // Replaces the count set by getRemoteResVersions with the number actually pending.
        updateCount = count;
        return count > 0;
    }

    /**
     * 本地记录过的资源文件是否有缺失；有缺失时取服务端版本以便重新下载
     */
    public static boolean isDefectResFile() throws Exception {
        // Walks only paths recorded locally, so resources never downloaded cannot trigger this
        // check.
        for (String path : getLocalResVersions().keySet()) {
            if (path.startsWith(CpuArchitecture.LIBS_PATH) && !path.startsWith(CpuArchitecture.CPU_ARCHITECTURE_PATH)) {
                continue;
            }
            if (!new File(getLocalPath(path)).exists()) {
                IpuMobileLog.d(TAG, "defect resource:" + path);
                // The first missing file is enough: the remote list is fetched again and the full
                // comparison's result is returned, which also resets updateCount.
                return isUpdateResource(getRemoteResVersions());
            }
        }
        return false;
    }

    /**
     * Hex MD5 of the file, or null on any error, so callers treat it as a mismatch.
     */
    private static String md5(File file) {
        try {
            return MD5.hexDigestByFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    private static String getLocalPath(String path) {
        // For example "encrypt/js/app.js" becomes "js/app.js"; the extra character dropped is the
        // separator after the prefix.
        String relative = path.startsWith(ENCRYPT_DIR) ? path.substring(ENCRYPT_DIR.length() + 1) : path;
        return FileUtil.connectFilePath(TemplateManager.getBasePath(), relative);
    }

    public static int getUpdateCount() {
        return updateCount;
    }

    /**
     * Reads only the cache filled by an earlier getRemoteResVersions; before that call, or for an
     * unknown path, it returns null.
     */
    public static String getRemoteResVersion(String path) {
        Map<String, ?> versions = MultipleManager.isMultiple()
                ? multipleRemoteResVersions.get(MultipleManager.getCurrAppId()) : remoteResVersions;
        Object version = versions == null ? null : versions.get(path);
        return version == null ? null : version.toString();
    }

    /**
     * Synchronized so concurrent first calls load the preferences only once per app; the returned
     * map is shared and is changed by setLocalResVersion.
     */
    private static synchronized Map<String, String> getLocalResVersions() {
        if (MultipleManager.isMultiple()) {
            String appId = MultipleManager.getCurrAppId();
            Map<String, String> versions = multipleLocalResVersions.get(appId);
            if (versions == null) {
                versions = readLocal(LOCAL_RES_VERSION + "_" + appId);
                multipleLocalResVersions.put(appId, versions);
            }
            return versions;
        }
        if (localResVersions == null) {
            localResVersions = readLocal(LOCAL_RES_VERSION);
        }
        return localResVersions;
    }

    /**
     * Copies every stored preference into a new string map, turning other value types into
     * strings; a null result from SharedPrefUtil yields an empty map.
     */
    private static Map<String, String> readLocal(String name) {
        Map<String, String> versions = new HashMap<String, String>();
        Map<String, ?> stored = SharedPrefUtil.getAll(name);
        if (stored != null) {
            for (Map.Entry<String, ?> entry : stored.entrySet()) {
                versions.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return versions;
    }

    public static String getLocalResVersion(String path) {
        return getLocalResVersions().get(path);
    }

    /**
     * 记录并保存本地资源版本
     */
    public static synchronized void setLocalResVersion(String path, String version) {
        getLocalResVersions().put(path, version);
        // Must match the name used by getLocalResVersions, or the version would land in a
        // preference file that is never read back.
        String name = MultipleManager.isMultiple() ? LOCAL_RES_VERSION + "_" + MultipleManager.getCurrAppId() : LOCAL_RES_VERSION;
        SharedPrefUtil.put(name, path, version);
    }

    /**
     * 记录getVersion应答中的资源版本加密标志
     */
    public static void setEncryptResVersions(IData map) {
        // Always records the flag under the null id of the main app.
        EncryptStatus.setEncryptResVersions(map, null);
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8; the stream is not closed here.
     */
    public static String readStream(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }

    /**
     * 资源版本文件的加密状态，主应用的appId为null
     */
    public static class EncryptStatus {
        /**
         * A HashMap accepts the null key used for the main app.
         */
        private static final Map<String, Boolean> encrypted = new HashMap<String, Boolean>();

        public static boolean isResVersionsEncrypted(String appId) {
            Boolean flag = encrypted.get(appId);
            // An app with no recorded flag counts as not encrypted.
            return flag != null && flag;
        }

        public static void setEncryptResVersions(IData data, String appId) {
            // Only the exact string "true" sets the flag; any other value, or no value, records
            // false.
            encrypted.put(appId, "true".equals(data.getString(ENCRYPT_RES_VERSIONS)));
        }
    }
}
