/*
 * Exposes network, SMS, Bluetooth sharing, browser and file transfer operations as plugin calls,
 * each taking a JSONArray of arguments and reporting its result through the inherited callback.
 * Business requests go through transPostData, which builds the action/key/data form and encrypts
 * the data when ServerDataConfig flags the action. The matching requestBizData variants decrypt
 * the reply for those same actions. storageDataByThread fetches a reply in the background and
 * stores it in BusinessCache under its action name, and the next dataRequest or
 * dataRequestWithHost for that action returns the stored reply once and removes it instead of
 * calling the server. Slow work runs on a plain thread, an IpuThread or an AsyncTask, and the
 * AsyncTask paths call back only when they have a non-null result.
 */
package com.ai.ipu.mobile.plugin;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.app.ApkUtil;
import com.ai.ipu.mobile.common.bluetooth.activity.ShareByBluetoothActivity;
import com.ai.ipu.bluetooth.listener.OnOpenBluetoothListener;
import com.ai.ipu.mobile.common.bluetooth.util.BluetoothTool;
import com.ai.ipu.mobile.common.sms.listener.OnSmsReceiveListener;
import com.ai.ipu.mobile.common.sms.util.SmsTool;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.ai.ipu.mobile.util.BizManager;
import com.ai.ipu.mobile.util.BusinessCache;
import com.ai.ipu.mobile.util.DirectionUtil;
import com.ai.ipu.mobile.util.HttpPostMultForm;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;
import com.ai.ipu.mobile.util.http.UnirestUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MobileNetWork extends Plugin {

    /**
     * Resolves relative download paths in downloadWithServlet. It is built once per plugin
     * instance from the inherited context.
     */
    private DirectionUtil directionUtil = DirectionUtil.getInstance(context);

    /**
     * True while an SMS listener registered by this plugin is waiting for its first matching
     * message. It blocks registering a second listener, and the listener clears it after it
     * delivers a message.
     */
    private boolean hasSetSmsListener;

    public MobileNetWork(IIpuMobile ipuh) {
        super(ipuh);
    }

    public void setSmsListener(JSONArray args) throws Exception {
        String telPhones = args.getString(0);
        setSmsListener(telPhones);
    }

    /**
     * A null or empty argument leaves the set null, which lets messages from any sender through. A
     * JSON array string such as ["10086","10010"] adds each entry, and any other string is taken
     * as one number.
     */
    public void setSmsListener(String telPhones) throws Exception {
        HashSet<String> _telSet = null;
        if (!isNull(telPhones)) {
            _telSet = new HashSet<String>();
            if (StringUtil.isJSONArray(telPhones)) {
                JSONArray telPhoneJsonArr = new JSONArray(telPhones);
                for (int i = 0; i < telPhoneJsonArr.length(); i++) {
                    String tel = telPhoneJsonArr.getString(i);
                    _telSet.add(tel);
                }
            } else {
                _telSet.add(telPhones);
            }
        }
        final HashSet<String> finalTelSet = _telSet;
        // While a listener is pending, a later call registers nothing, so its new number filter
        // has no effect until a message has been delivered.
        if (!hasSetSmsListener) {
            SmsTool.setSmsListener(context, new OnSmsReceiveListener() {
                @Override
                public boolean onSmsReceive(String msg, String phone, long time) {
                    // Returning false tells SmsTool the message was not handled here, so messages
                    // from unlisted senders are skipped and the listener stays pending.
                    if (finalTelSet != null && !finalTelSet.contains(phone)) {
                        return false;
                    }
                    IData param = new DataMap();
                    param.put("CONTENT", msg);
                    param.put("SENDER", phone);
                    param.put("TIME", time);
                    String paramStr = param.toString();
                    MobileNetWork.this.callback(paramStr);
                    // Clearing the flag after the first delivered message lets the next
                    // setSmsListener call register a fresh listener with its own filter.
                    hasSetSmsListener = false;
                    return true;
                }
            });
            hasSetSmsListener = true;
        }
    }

    public void httpRequest(JSONArray args) throws Exception {
        String url = args.getString(0);
        String encode = args.getString(1);
        // An empty encoding argument falls back to the application's configured encoding.
        if (isNull(encode)) {
            encode = MobileConfig.getInstance().getEncode();
        }
        String res = null;
        try {
            res = httpRequest(url, encode);
        } catch (Exception e) {
            // Failures still reach the callback, as a JSON-shaped string with result code -1 and
            // the exception message as its info.
            res = "{\"X_RESULTCODE\":\"-1\",\"X_RESULTINFO\":\"" + e.getMessage() + "\"}";
        }
        callback(res);
    }

    /**
     * A relative URL is joined to the configured request host. For example "user/list" becomes
     * "/user/list" and then host + "/user/list". The whole URL is then encoded with the given
     * charset and sent as a POST with no body.
     */
    public String httpRequest(String url, String encode) throws Exception {
        MobileConfig config = MobileConfig.getInstance();
        //判断是否是绝对url
        if (!url.startsWith("http")) {
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            url = config.getRequestHost() + url;
        }
        url = HttpTool.urlEncode(url, encode);
        return HttpTool.httpRequest(url, null, "POST", encode);
    }

    public void httpGet(JSONArray args) throws Exception {
        String url = args.getString(0);
        String encode = args.getString(1);
        if (isNull(encode)) {
            encode = MobileConfig.getInstance().getEncode();
        }
        String res = null;
        try {
            res = httpGet(url, encode);
        } catch (Exception e) {
            // Unlike httpRequest, a failed GET passes only the raw exception message to the
            // callback, not a JSON error object.
            res = e.getMessage();
        }
        callback(res);
    }

    /**
     * Builds the URL the same way as httpRequest, by prefixing the request host to relative paths
     * and then encoding, but sends a GET.
     */
    public String httpGet(String url, String encode) throws Exception {
        MobileConfig config = MobileConfig.getInstance();
        //判断是否是绝对url
        if (!url.startsWith("http")) {
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            url = config.getRequestHost() + url;
        }
        url = HttpTool.urlEncode(url, encode);
        return HttpTool.httpRequest(url, null, "GET", encode);
    }

    /**
     * Argument 0 is the action and argument 1 is the JSON data, or empty for none. Argument 5
     * holds optional headers. This call blocks until the reply arrives and then passes it to the
     * callback.
     */
    public void dataRequest(JSONArray args) throws Exception {

        final String argsTemp = args.getString(0);

        String data = args.getString(1);

        String headersStr = null;
        try {
            headersStr = args.getString(5);
        } catch (JSONException e) {
            IpuMobileLog.e(TAG, e.getMessage());
        }

        String res = null;
        if (isNull(headersStr)) {
            res = dataRequest(argsTemp, isNull(data) ? null : new DataMap(data));
        } else {
            res = dataRequest(argsTemp, isNull(data) ? null : new DataMap(data), new DataMap(headersStr));
        }
        callback(res);

    }

    public void dataRequestAsync(final JSONArray args) throws Exception {
        final String arg = args.getString(0);
        final String data = args.getString(1);
        // optString returns an empty string instead of throwing when index 5 is absent, so no
        // try/catch is needed here, unlike in dataRequest.
        final String headersStr = args.optString(5);

        new Thread(new Runnable() {

            @Override
            public void run() {
                String res = null;
                try {
                    if (isNull(headersStr)) {
                        res = dataRequest(arg, isNull(data) ? null : new DataMap(data));
                    } else {
                        res = dataRequest(arg, isNull(data) ? null : new DataMap(data), new DataMap(headersStr));
                    }
                } catch (Exception e) {
                    // After the exception is reported, the callback still runs with whatever res
                    // holds.
                    exceptionInThread(e, "dataRequest", args);
                }
                callback(res);
            }

        }).start();
    }

    /**
     * Same as dataRequest but posts to the explicit host in argument 0, with the action in
     * argument 1, data in argument 2 and optional headers at index 6.
     */
    public void dataRequestWithHost(JSONArray args) throws Exception {
        String host = args.getString(0);
        String action = args.getString(1);
        String data = args.getString(2);

        String headersStr = null;
        try {
            headersStr = args.getString(6);
        } catch (Exception e) {
            IpuMobileLog.d(TAG, e.getMessage());
        }

        String res = null;
        if (isNull(headersStr)) {
            res = dataRequestWithHost(host, action, isNull(data) ? null : new DataMap(data));
        } else {
            res = dataRequestWithHost(host, action, isNull(data) ? null : new DataMap(data), new DataMap(headersStr));
        }
        callback(res);
    }

    public String dataRequest(String action, IData data) throws Exception {
        return dataRequest(action, data, null);
    }

    /**
     * A reply prefetched by storageDataByThread for this action is consumed once, because it is
     * removed before returning. Only when nothing is cached does the request go to the server.
     */
    public String dataRequest(String action, IData data, IData headers) throws Exception {
        String res = (String) BusinessCache.getInstance().get(action);
        if (res != null) {
            BusinessCache.getInstance().remove(action);
            return res;
        }

        try {
            if (headers == null) {
                res = requestBizData(action, data);
            } else {
                res = requestBizData(action, data, headers);
            }
        } catch (Exception e) {
            // Network or encryption failures become a JSON error string with X_RESULTCODE -1, so
            // this method returns rather than throwing for request errors.
            DataMap error = new DataMap();
            error.put("X_RESULTCODE", -1);
            error.put("X_RESULTINFO", e.getMessage());
            res = error.toString();
        }
        return res;
    }

    public String dataRequestWithHost(String host, String action, IData data) throws Exception {
        return dataRequestWithHost(host, action, data, null);
    }

    /**
     * Same consume-once cache lookup as dataRequest. The cache is keyed by action only, so a reply
     * prefetched for that action is returned whichever host is passed.
     */
    public String dataRequestWithHost(String host, String action, IData data, IData headers) throws Exception {
        String res = (String) BusinessCache.getInstance().get(action);
        if (res != null) {
            BusinessCache.getInstance().remove(action);
            return res;
        }

        try {
            if (headers == null) {
                res = requestBizDataWithHost(host, action, data);
            } else {
                res = requestBizDataWithHost(host, action, data, headers);
            }
        } catch (Exception e) {
            DataMap error = new DataMap();
            error.put("X_RESULTCODE", -1);
            error.put("X_RESULTINFO", e.getMessage());
            res = error.toString();
        }
        return res;
    }

    /**
     * Posts the form-encoded action/key/data parameters to the configured request URL, with
     * headers when given. The URL is recorded with BizManager before sending. Replies for
     * encrypted actions are decrypted before returning.
     */
    private String requestBizData(String action, IData data, IData headers) throws Exception {
        Map<String, String> dataMap = transPostData(action, data);
        String param = HttpTool.toQueryStringWithEncode(dataMap);

        String res;
        BizManager.recordReqUrl(MobileConfig.getInstance().getRequestUrl());
        if (headers == null) {
            res = HttpTool.httpRequest(MobileConfig.getInstance().getRequestUrl(), param, "POST");
        } else {
            res = HttpTool.httpRequest(MobileConfig.getInstance().getRequestUrl(), param,
                    "POST", headers);
        }

        if (ServerDataConfig.isEncrypt(action)) {
            res = MobileSecurity.responseDecrypt(res);
        }
        return res;
    }

    private String requestBizData(String action, IData data) throws Exception {
        return requestBizData(action, data, null);
    }

    private String requestBizDataWithHost(String host, String action, IData data) throws Exception {
        return requestBizDataWithHost(host, action, data, null);
    }

    /**
     * Same as requestBizData except that the host string is used as the full target URL and no
     * request URL is recorded.
     */
    private String requestBizDataWithHost(String host, String action, IData data, IData headers) throws Exception {
        Map<String, String> dataMap = transPostData(action, data);
        String param = HttpTool.toQueryStringWithEncode(dataMap);

        String res;
        if (headers == null) {
            res = HttpTool.httpRequest(host, param, "POST");
        } else {
            res = HttpTool.httpRequest(host, param, "POST", headers);
        }

        if (ServerDataConfig.isEncrypt(action)) {
            res = MobileSecurity.responseDecrypt(res);
        }
        return res;
    }

    /**
     * Every form carries the action. Encrypted actions also carry the key from MobileSecurity and
     * the encrypted data. init runs first so that key and encryption come from the same freshly
     * set up state. A null data leaves out the data field in either mode.
     */
    public Map<String, String> transPostData(String action, IData data) throws Exception {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("action", action);
        if (ServerDataConfig.isEncrypt(action)) {
            MobileSecurity.init();
            postData.put("key", MobileSecurity.getDesKey());
            if (data != null) {
                postData.put("data", MobileSecurity.requestEncrypt(data.toString()));
            }
        } else {
            if (data != null) {
                postData.put("data", data.toString());
            }
        }

        return postData;
    }

    /**
     * Argument 2 enables encryption only when it is exactly the string "true". Argument 3 is the
     * thread timeout and defaults to 5 when absent.
     */
    public void storageDataByThread(JSONArray args) throws Exception {

        final String arg = args.getString(0);
        String data = args.getString(1);
        boolean encrypt = false;
        if (args.length() > 2) {
            encrypt = "true".equals(args.getString(2));
        }

        int threadTimeout = 5;
        if (args.length() > 3) {
            threadTimeout = args.getInt(3);
        }

        storageDataByThread(arg, isNull(data) ? null : new DataMap(data), encrypt, threadTimeout);

    }

    /**
     * Starts a background fetch whose reply is stored in BusinessCache for the next dataRequest on
     * the same action. The encrypt flag is not used here, because encryption follows
     * ServerDataConfig through requestBizData.
     */
    public void storageDataByThread(final String action, final IData data, boolean encrypt, long timeout) throws Exception {

        long threadTimeout = 5;
        // The timeout is clamped to the range 3 to 10. Values outside it reset to 5, so 12 or 2
        // becomes 5, while 7 stays 7.
        if (timeout < 3 || timeout > 10) {
            threadTimeout = 5;
        } else {
            threadTimeout = timeout;
        }

        IpuThread thread = new IpuThread(action, threadTimeout) {

            @Override
            protected void execute() throws Exception {

                String temp = requestBizData(action, data);
                // A later put for the same action replaces any reply not yet consumed.
                BusinessCache.getInstance().put(action, temp);

            }

        };

        thread.start();
    }

    /**
     * Sends the currently installed APK over Bluetooth. It first shows a toast and stops when the
     * device has no adapter or the adapter lookup throws.
     */
    public void shareByBluetooth(JSONArray args) throws Exception {
        try {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if (ba == null) {
                Toast.makeText(context, "\u84dd\u7259\u521d\u59cb\u5316\u51fa\u9519!", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(context, "\u84dd\u7259\u521d\u59cb\u5316\u51fa\u9519!", Toast.LENGTH_LONG).show();
            return;
        }
        // Below Android 4.1 (JELLY_BEAN) sharing is handed to ShareByBluetoothActivity. On newer
        // versions BluetoothTool sends the APK file directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Intent intent = new Intent(context, ShareByBluetoothActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                IpuMobileLog.e(TAG, e.getMessage(), e);
                Toast.makeText(context, "\u84dd\u7259\u521d\u59cb\u5316\u51fa\u9519!", Toast.LENGTH_LONG).show();
            }
        } else {
            final BluetoothTool bluetoothTools = new BluetoothTool(context);
            if (bluetoothTools.isEnabled() == true) {
                File file = ApkUtil.getCurrApk();
                bluetoothTools.sendFile(file);
            } else {
                // When Bluetooth is off, sending is deferred until the listener reports the
                // adapter is open. Errors at that point are only logged, since this call has
                // already returned.
                bluetoothTools.openBluetooth(new OnOpenBluetoothListener() {

                    @Override
                    public void OnOpened(BluetoothAdapter mBluetoothAdapter) {
                        try {
                            File file = ApkUtil.getCurrApk();
                            bluetoothTools.sendFile(file);
                        } catch (Exception e) {
                            IpuMobileLog.e(TAG, e.getMessage(), e);
                        }
                    }

                });
            }
        }

    }

    /**
     * @param args
     * @throws Exception 打开浏览器
     */
    public void openBrowser(JSONArray args) throws Exception {
        String url = args.getString(0);
        openBrowser(url);
    }

    /**
     * @param url 打开浏览器
     */
    public void openBrowser(String url) {
        // The string is parsed as given, with no host prefixing, and handed to whatever app
        // handles ACTION_VIEW for that URI.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Argument 0 is a JSON array of local file paths, argument 1 the action and argument 2
     * optional JSON data. Empty data becomes an empty map, so transPostData still adds a data
     * field.
     */
    public void uploadWithServlet(JSONArray args) throws Exception {

        JSONArray filePaths = args.getJSONArray(0);
        String action = args.getString(1);

        String data = args.getString(2);
        IData _data = null;
        if (isNull(data)) {
            _data = new DataMap();
        } else {
            _data = new DataMap(args.getString(2));
        }

        uploadWithServlet(filePaths, action, _data);

    }

    public void uploadWithServlet(final JSONArray filePaths, final String action, final IData data) throws Exception {
        // The form parameters, including any encryption, are built on the calling thread before
        // the AsyncTask starts.
        Map<String, String> params = transPostData(action, data);
        new AsyncTask<Map<String, String>, Integer, String>() {

            @Override
            protected String doInBackground(Map<String, String>... args) {
                Map<String, String> queryParams = args[0];

                Map<String, Object> fileParts = new HashMap<String, Object>();

                String res = null;
                try {
                    for (int i = 0; i < filePaths.length(); i++) {
                        String filePath = filePaths.getString(i);
                        File tmpFile = new File(filePath);

                        if (!tmpFile.exists()) {
                            // A missing file is reported through IpuMobileUtility.error with the
                            // offending path.
                            IpuMobileUtility.error(Messages.FILE_NOT_EXIST + ":" + filePath);
                        }

                        // Files are numbered by position, so two paths give UPLOAD_FILE0 and
                        // UPLOAD_FILE1, plus UPLOAD_FILE_COUNT set to 2.
                        fileParts.put("UPLOAD_FILE" + i, tmpFile);
                    }
                    fileParts.put("UPLOAD_FILE_COUNT", filePaths.length());

                    String encode = MobileConfig.getInstance().getEncode();
                    String queryString = HttpTool.toQueryString(queryParams);
                    queryString = HttpTool.urlEncode(queryString, encode);

                    // The action/key/data parameters travel in the URL query string, encoded with
                    // the configured charset, while the files go in the POST body.
                    String url = MobileConfig.getInstance().getRequestUrl() + "?" + queryString;
                    url = HttpTool.urlEscape(url).toString();
                    res = UnirestUtil.uploadByPost(url, fileParts);
                    if (ServerDataConfig.isEncrypt(action)) {
                        res = MobileSecurity.responseDecrypt(res);
                    }
                } catch (Exception e) {
                    // On failure res stays null, so onPostExecute skips the callback and only the
                    // error path reports.
                    error(e.getMessage());
                    IpuMobileUtility.error(e);
                }
                return res;
            }

            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                if (res != null) {
                    callback(res);
                }
            }

        }.execute(params);

    }

    /**
     * @param args
     * @throws Exception 利用servlet下载文件
     */
    public void downloadWithServlet(JSONArray args) throws Exception {
        String savePath = args.getString(0);
        String action = args.getString(1);

        String data = args.getString(2);
        IData _data = null;
        if (isNull(data)) {
            _data = new DataMap();
        } else {
            _data = new DataMap(args.getString(2));
        }

        downloadWithServlet(savePath, action, _data);

    }

    /**
     * The form is copied into postData so that the background task posts a map no longer tied to
     * the one returned by transPostData. On success the callback receives the final save path.
     */
    public void downloadWithServlet(final String _savePath, final String action, final IData data) throws Exception {
        Map<String, String> params = transPostData(action, data);
        final Map<String, String> postData = new HashMap<String, String>();
        postData.putAll(params);
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... args) {
                String savePath = _savePath;

                try {
                    // A path not starting with the file separator is treated as relative and
                    // resolved through DirectionUtil.
                    if (!savePath.startsWith(File.separator)) {
                        savePath = directionUtil.getDirection(savePath, true);
                    }
                    File parentFile = new File(savePath).getParentFile();

                    if (!parentFile.exists()) {
                        // The parent folder is created when missing. If creation fails, this is
                        // reported with IpuMobileUtility.error.
                        if (!parentFile.mkdirs()) {
                            IpuMobileUtility.error("\u521b\u5efa\u4e0b\u8f7d\u6587\u4ef6\u5939\u5931\u8d25!");
                        }
                    }

                    InputStream in = UnirestUtil.downloadByPost(MobileConfig.getInstance().getRequestUrl(), postData);
                    FileUtil.writeFile(in, savePath);
                } catch (Exception e) {
                    // Any failure is reported with the save path in the message, and null is
                    // returned, so no success callback follows.
                    error("[" + savePath + "]\u5f02\u5e38:" + e.getMessage());
                    return null;
                }

                return savePath;
            }

            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                if (res != null) {
                    callback(res);
                }
            }

        }.execute();

    }

    /**
     * @param args [0]文件路径 [1]上传的url [2]文件的表单字段名 [3]可选 额外的参数 可选值 headers：header的参数 otherBody：上传文件时携带的表单参数
     *             method：指定上传是使用的方式，可选值 POST、PUT 等
     * @throws Exception
     */
    public void uploadFile(JSONArray args) throws Exception {
        String filePath = args.getString(0);
        String url = args.getString(1);

        String fileField = args.getString(2);

        String extraOptStr = args.optString(3);

        IData headers = null, otherBody = null;
        String method = null;
        // Options are read only when argument 3 parses as a data map. Otherwise headers, extra
        // form fields and the method stay null.
        if (StringUtil.isDataMap(extraOptStr)) {
            DataMap extraParams = new DataMap(extraOptStr);
            headers = extraParams.getData("headers");
            otherBody = extraParams.getData("otherBody");
            method = extraParams.getString("method");
        }

        uploadFile(filePath, url, fileField, headers, otherBody, method);

    }


    /**
     * Reads the whole file into memory, then sends it as a multipart request with any extra form
     * fields ahead of the file part. The server's reply goes straight to the callback.
     */
    private void uploadFile(String filePath, String url, String fileField, IData headersParam, IData otherBody, String method) throws Exception {

        HashMap<String, String> headers = new HashMap<String, String>();
        if (headersParam != null) {
            for (String key : headersParam.keySet()) {
                headers.put(key, headersParam.getString(key));
            }
        }
        byte[] bytes = readFileBytes(filePath);

        // An empty or null method falls back to POST. Otherwise the given verb, such as PUT, is
        // used as supplied.
        String httpMethod = isNull(method) ? "POST" : method;
        HttpPostMultForm form = new HttpPostMultForm(url, headers, httpMethod);
        if (otherBody != null) {
            for (String key : otherBody.keySet()) {
                form.addFormField(key, otherBody.getString(key));
            }
        }

        form.addFilePart(fileField, bytes);

        String result = form.requestByMultipart();
        callback(result);
    }


    private byte[] readFileBytes(String filePath) throws IOException {
        File e = new File(filePath);
        // Used only as a 4096-byte read buffer. The file is copied through it in chunks until read
        // returns -1 at end of stream.
        byte[] result = new byte[4096];

        try (FileInputStream inputStream = new FileInputStream(e);
             ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {
            int len = inputStream.read(result);
            while (len >= 0) {
                byteStream.write(result, 0, len);
                len = inputStream.read(result);
            }
            return byteStream.toByteArray();
        }
    }
}
