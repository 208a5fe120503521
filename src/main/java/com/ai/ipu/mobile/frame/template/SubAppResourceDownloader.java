/*
 * Keeps one sub-application's resource files on the device in step with the version list its
 * server publishes. The constructor builds the request URL and the local base directory from the
 * sub-app's config. getRemoteResVersions first asks the server whether that list is encrypted,
 * then downloads and parses it into a shared per-sub-app map. isRemoteResourceVersionsChanged
 * compares the list against files on disk and recorded local versions. downloadResource copies
 * bundled assets on a first run, then fetches each missing or outdated file and records its
 * version in memory and in shared preferences, while another thread may call setPaused or stop
 * between files.
 */
package com.ai.ipu.mobile.frame.template;

import android.util.Log;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.app.AppRecord;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.gray.GrayManager;
import com.ai.ipu.mobile.frame.multiple.MultipleAppConfig;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;
import com.ai.ipu.mobile.res.assets.IAssetsFileOperation;
import com.ai.ipu.mobile.res.assets.impl.AssetsRecursion;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.IpuMobileException;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ailk.common.data.impl.DataMap;
import com.wade.mobile.util.CpuArchitecture;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SubAppResourceDownloader {
    private static final String TAG = "SubAppResourceDownloader";
    private static final String ENCRYPT_DIR = "encrypt";
    /**
     * Default time a pausing caller waits for the download thread to reach a pause point: 5 * 60
     * is 300 seconds, which setPaused passes on as 300000 ms.
     */
    public final static int DEFAULT_WAIT_PAUSE_TIMEOUT_SECONDS = 5 * 60;

    private final String subAppId;
    private final MultipleAppConfig subAppConfig;
    private String serverUrl;
    private final String subAppBasePath;

    /**
     * totalCount is the number of remote entries. completeCount counts entries that were skipped
     * as other-CPU libraries, were already current, or were downloaded. downloadCount counts
     * actual downloads only. Failed and rejected entries add to neither.
     */
    private int totalCount;
    private int completeCount;
    private int downloadCount;
    private ArrayList<String[]> failedList;
    /**
     * Pause handshake state, guarded by this object's monitor. paused blocks the loop in
     * checkPause, countDownLatch is released when the loop blocks or a run ends, and finished
     * tells setPaused there is nothing to wait for.
     */
    private boolean paused = false;
    private boolean isStop;
    private String resBaseUrl;
    /**
     * Local version map loaded lazily by getLocalResVersion and kept for this downloader's life.
     */
    private Map<String, ?> localResVersions;
    private CountDownLatch countDownLatch;
    private boolean finished;

    public SubAppResourceDownloader(String subAppId) {
        Log.d(TAG, "SubAppResourceDownloader: " + subAppId);
        this.subAppId = subAppId;
        subAppConfig = MultipleManager.getAppConfig(subAppId);
        if (subAppConfig == null) {
            throw new IpuMobileException("子应用未初始化");
        }

        String requestHost = subAppConfig.getRequestHost();
        String requestServlet = subAppConfig.getRequestServlet();
        // Version queries go to host + path + servlet, while resource files are fetched from the
        // base URL built without the servlet part.
        serverUrl = requestHost + subAppConfig.getRequestPath() + requestServlet;
        subAppBasePath = AppInfoUtil.getSdcardPath() + File.separator + subAppConfig.getAppPath();
    }

    /**
     * 获取配置里的资源访问URL
     */
    public String getConfigResBaseUrl() {
        if (GrayManager.isSubGrayUser() && subAppConfig.isUseGray()) {
            Log.d(TAG, "getConfigResBaseUrl: isGrayUser");
            return subAppConfig.getGrayResBaseUrl();
        } else {
            return subAppConfig.getResBaseUrl();
        }
    }

    /**
     * 获取资源访问URL
     */
    public String getResBaseUrl() {
        // Resolved once and cached. When the config gives no resource URL, it falls back to host
        // plus path, using the gray host and path for gray users of a gray-enabled sub-app.
        if (resBaseUrl == null) {
            resBaseUrl = getConfigResBaseUrl();
            if (StringUtil.isEmpty(resBaseUrl)) {
                Log.d(TAG, "getResBaseUrl: no config url");
                if (GrayManager.isSubGrayUser() && subAppConfig.isUseGray()) {
                    resBaseUrl = subAppConfig.getGrayRequestHost() + subAppConfig.getGrayRequestPath();
                    Log.d(TAG, "getResBaseUrl: gray: " + resBaseUrl);
                } else {
                    resBaseUrl = subAppConfig.getRequestHost() + subAppConfig.getRequestPath();
                    Log.d(TAG, "getResBaseUrl: " + resBaseUrl);
                }
            }
        }
        return resBaseUrl;
    }

    /**
     * 从服务器获得资源版本信息
     *
     * @return Map<String, Object>
     */
    public Map<String, ?> getRemoteResVersions() throws Exception {
        // Must run first, because it sets the encryption flag that decides both the file name
        // requested and whether the callback decrypts the stream.
        checkEncrypted();

        HttpTool.DownStreamOper downStreamOper = new HttpTool.DownStreamOper() {
            public void downloading(InputStream inputStream) throws Exception {
                // An encrypted list is read whole, decrypted with the sub-app's key, and
                // re-wrapped as a byte stream, so the properties parser below always sees plain
                // text.
                if (ResVersionManager.EncryptStatus.isResVersionsEncrypted(subAppId)) {
                    String encryptStr = ResVersionManager.readStream(inputStream);
                    StringReader reader = new StringReader(encryptStr);

                    String decryptStr = MobileSecurity.decryptReader(reader, subAppId);
                    inputStream = new ByteArrayInputStream(decryptStr.getBytes());
                }

                Map resVersions = new PropertiesHelper(inputStream).getProMap();
                // The parsed map is published in the shared per-sub-app map, and that entry is
                // what this method returns once the download completes.
                ResVersionManager.multipleRemoteResVersions.put(subAppId, resVersions);
            }
        };
        String fileName = ResVersionManager.EncryptStatus.isResVersionsEncrypted(subAppId) ? "res.version.properties.encrypt" : "res.version.properties";
        String downloadUrl = FileUtil.connectFilePath(getResBaseUrl(), fileName);
        HttpTool.httpDownload(downloadUrl, downStreamOper);
        return ResVersionManager.multipleRemoteResVersions.get(subAppId);
    }

    private void checkEncrypted() throws Exception {
        // 判断服务器资源版本是否加密
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getVersion");
        String str = HttpTool.urlEncode(HttpTool.toQueryString(params), "UTF-8");
        // Posts action=getVersion to the servlet URL. The response text becomes a DataMap from
        // which this sub-app's encryption status is recorded.
        String result = HttpTool.httpRequest(serverUrl, str, "POST");
        DataMap data = new DataMap(result);
        ResVersionManager.EncryptStatus.setEncryptResVersions(data, subAppId);

        if (ResVersionManager.EncryptStatus.isResVersionsEncrypted(subAppId)) {
            // The resource key is stored for this sub-app only when the server returns one.
            String key = MobileSecurity.getResKey(serverUrl);
            if (key != null) {
                // 保存key
                TemplateManager.initResKey(key, subAppId);
            }
        }
    }

    /**
     * 检查资源版本是否有更新
     */
    public boolean isRemoteResourceVersionsChanged() throws Exception {
        IpuMobileLog.d(TAG, "isRemoteResourceVersionsChanged: ");

        Map<String, ?> newResVersions = getRemoteResVersions();

        // Returns true at the first entry that is missing on disk or whose recorded version
        // differs. Library entries for other CPU architectures are ignored.
        for (String fileName : newResVersions.keySet()) {
            String resVersion = newResVersions.get(fileName).toString();

            // 只针对当前cpu加载对应的so
            if (fileName.startsWith(CpuArchitecture.LIBS_PATH) &&
                    !fileName.startsWith(CpuArchitecture.CPU_ARCHITECTURE_PATH)) {
                continue;
            }

            String filePath;
            if (fileName.startsWith(ENCRYPT_DIR)) {
                // Drops the first eight characters, "encrypt" plus the separator after it, so
                // "encrypt/a.js" is stored as "a.js" under the base directory.
                filePath = FileUtil.connectFilePath(subAppBasePath, fileName.substring(8));
            } else {
                filePath = FileUtil.connectFilePath(subAppBasePath, fileName);
            }
            // getLocalResVersion returns the text "null" for a file with no recorded version, so
            // such a file counts as changed.
            if (new File(filePath).exists() && resVersion.equals(getLocalResVersion(fileName))) {
                IpuMobileLog.d(TAG, "already exist: " + filePath);
                continue;
            }
            // 如果发现资源不存在，或者版本不相同，返回true表示需要更新
            IpuMobileLog.d(TAG, "isRemoteResourceVersionsChanged: true " + subAppId);
            return true;
        }
        IpuMobileLog.d(TAG, "isRemoteResourceVersionsChanged: false");
        return false;
    }

    /**
     * 下载所有的资源
     */
    public void downloadResource() throws Exception {
        // Reset under the lock so that a concurrent setPaused(true) knows a run is active and
        // waits for it.
        synchronized (this) {
            finished = false;
        }
        try {
            copyAssetsResources();

            Map<String, ?> resVersions = getRemoteResVersions();

            totalCount = resVersions.size();
            for (String fileName : resVersions.keySet()) {
                // Pause is honoured before each file. Stop and interruption are checked only
                // between files, so a file already being fetched completes first.
                checkPause();
                if (isStop || Thread.currentThread().isInterrupted()) {
                    break;
                }

                String fileVersion = resVersions.get(fileName).toString();
                downloadPath(fileName, fileVersion);
            }
        } finally {
            // Runs even when an exception escapes, so a caller blocked in setPaused is always
            // released when the run ends.
            synchronized (this) {
                finished = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                    countDownLatch = null;
                }
            }
        }
    }

    private void checkPause() throws InterruptedException {
        synchronized (this) {
            // While paused, it first releases a caller waiting in setPaused, then waits on this
            // monitor until setPaused(false) calls notify. The loop re-checks the flag after each
            // wakeup.
            while (paused) {
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                    countDownLatch = null;
                }
                wait();
            }
        }
    }

    private void downloadPath(String fileName, String fileVersion) {

        // 只针对当前cpu加载对应的so
        if (fileName.startsWith(CpuArchitecture.LIBS_PATH) &&
                !fileName.startsWith(CpuArchitecture.CPU_ARCHITECTURE_PATH)) {
            // Libraries for other CPU architectures are not fetched, but their version is still
            // recorded and they count as complete.
            setLocalResVersion(fileName, fileVersion);
            completeCount++;
            return;
        }

        String filePath;
        if (fileName.startsWith(ENCRYPT_DIR)) {
            filePath = FileUtil.connectFilePath(subAppBasePath, fileName.substring(8));
        } else {
            filePath = FileUtil.connectFilePath(subAppBasePath, fileName);
        }
        // Entries whose resolved path leaves the sub-app directory are logged and dropped, without
        // being counted or added to failedList.
        if (!isInsideBasePath(filePath)) {
            IpuMobileLog.e(TAG, "invalid resource path:" + fileName);
            return;
        }
        // Files already present with the same recorded version count as complete without a
        // download.
        if (new File(filePath).exists() && fileVersion.equals(getLocalResVersion(fileName))) {
            Log.d(TAG, "already exist: " + filePath);
            completeCount++;
            return;
        }

        // Parent directory of the target, created before the download writes into it.
        String dirPath = filePath.substring(0, filePath.lastIndexOf(Constant.FILE_SEPARATOR));
        if (!FileUtil.checkDir(dirPath)) {
            FileUtil.createDir(dirPath);
        }

        String downloadUrl = FileUtil.connectFilePath(getResBaseUrl(), fileName);

        try {
            HttpTool.httpDownload(downloadUrl, filePath);
            IpuMobileLog.d(TAG, "download resource successful:" + filePath);
            // The version is recorded only after a successful download, so a failed file keeps its
            // old version and still looks outdated on the next check.
            setLocalResVersion(fileName, fileVersion);
            downloadCount++;
            completeCount++;
        } catch (Exception e) {
            IpuMobileLog.e(TAG, "download resource failed:" + filePath);
            // Created lazily, so getFailedList returns null when nothing has failed. Each entry
            // holds the URL and the target path.
            if (failedList == null) {
                failedList = new ArrayList<String[]>();
            }
            String[] arr = new String[]{downloadUrl, filePath};
            failedList.add(arr);
        }
    }

    private boolean isInsideBasePath(String filePath) {
        try {
            String base = new File(subAppBasePath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Appending the separator rejects the base directory itself and any sibling sharing
            // its prefix. For example, base /sdcard/app accepts /sdcard/app/a.js but rejects
            // /sdcard/app2/a.js, and rejects "../x", which resolves to /sdcard/x.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void setLocalResVersion(String fileName, String fileVersion) {
        // Updates the shared in-memory map and persists the same pair in a preferences file named
        // per sub-app.
        Map<String, String> resVersions = ResVersionManager.multipleLocalResVersions.get(subAppId);
        if (resVersions == null) {
            resVersions = new HashMap<String, String>();
            ResVersionManager.multipleLocalResVersions.put(subAppId, resVersions);
        }
        resVersions.put(fileName, fileVersion);

        //保存到本地
        SharedPrefUtil.put("LOCAL_RES_VERSION_" + subAppId, fileName, fileVersion);
    }

    private String getLocalResVersion(String fileName) {
        // Looks in the shared in-memory map first and falls back to the persisted preferences. A
        // failed read is ignored and leaves an empty map.
        if (localResVersions == null) {
            localResVersions = ResVersionManager.multipleLocalResVersions.get(subAppId);
            if (localResVersions == null) {
                //读取本地
                try {
                    localResVersions = SharedPrefUtil.getAll("LOCAL_RES_VERSION_" + subAppId);
                } catch (Exception ignored) {
                }
            }
        }

        if (localResVersions == null) {
            localResVersions = new HashMap<>();
        }
        // String.valueOf turns a missing entry into the text "null" rather than a null reference.
        return String.valueOf(localResVersions.get(fileName));
    }

    public void stop() {
        // Only the download loop reads this flag, between files, and nothing resets it.
        isStop = true;
    }


    public ArrayList<String[]> getFailedList() {
        return failedList;
    }

    /**
     * 暂停下载，超时时间{@link #DEFAULT_WAIT_PAUSE_TIMEOUT_SECONDS}
     */
    public void setPaused(boolean paused) {
        // 300 seconds times 1000 gives a 300000 ms wait.
        setPaused(paused, DEFAULT_WAIT_PAUSE_TIMEOUT_SECONDS * 1000);
    }

    public void setPaused(boolean paused, int waitTimeoutMillis) {
        CountDownLatch latch = null;
        synchronized (this) {
            // Repeating the current state does nothing, so no second latch is created and no extra
            // notify is sent.
            if (this.paused == paused) {
                return;
            }
            this.paused = paused;
            if (paused) {
                // 如果是已启动的应用，等待暂停信号，以后进入的应用直接接受暂停请求不需要等待暂停信号
                if (subAppId.equals(MultipleManager.getCurrAppId()) && !finished) {
                    latch = countDownLatch = new CountDownLatch(1);
                }
            } else {
                notify();
            }
        }
        // The wait happens outside the lock so the download thread can take the monitor to count
        // down. The wait ends after the timeout even if no pause point was reached.
        if (latch != null) {
            try {
                latch.await(waitTimeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public String getSubAppId() {
        return subAppId;
    }

    public void copyAssetsResources() {
        // Copying happens only while AppRecord reports a first run for this sub-app.
        if (AppRecord.isFirst(subAppId)) {
            try {
                Log.d(TAG, "copyAssetsResources: ");
                copyAssetsDirAndSetVersion(subAppConfig.getAppPath(), subAppBasePath);
                // Reached only when copying succeeded, because an exception skips straight to the
                // log below.
                AppRecord.dirtyFirst(subAppId);
                Log.d(TAG, "copyAssetsResources end");
            } catch (Exception e) {
                IpuMobileLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 将assets目录的内容复制到子应用目录，并记录各文件的资源版本
     */
    private void copyAssetsDirAndSetVersion(String assetsDir, final String targetDir) throws Exception {
        File file = new File(targetDir);
        // A directory that cannot be created is only logged, and copying still proceeds.
        if (!file.exists() && !file.mkdirs()) {
            IpuMobileLog.e(TAG, "cannot create directory : " + targetDir);
        }
        AssetsRecursion jsr = new AssetsRecursion(new IAssetsFileOperation() {

            public void fileDo(final InputStream stream, String path) throws Exception {
                File descFile = new File(targetDir, path);

                // Uses the canonical path, and creates its parent directory before the file is
                // written.
                String descFilePath = descFile.getCanonicalPath();
                String descDir = descFilePath.substring(0, descFilePath.lastIndexOf(File.separator));
                FileUtil.createDir(descDir);
                OutputStream os = new FileOutputStream(descFile);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = stream.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    IpuMobileLog.d(TAG, "copy resource : " + descFile);
                } finally {
                    os.close();
                }

                if (descFile.exists()) {
                    // The copied file's MD5 digest is recorded as its local version under its
                    // asset-relative path, so later version checks compare remote versions against
                    // that digest.
                    String md5 = MD5.hexDigestByFilePath(descFilePath);
                    setLocalResVersion(path, md5);
                }
            }

            public boolean fileFliter(String path) throws Exception {
                // Accepts every asset file, so the whole directory is copied.
                return true;
            }
        });
        jsr.recursion(assetsDir);
    }
}
