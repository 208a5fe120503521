/*
 * Bridges plugin calls to network work: plain GET/POST requests, service requests identified by a
 * service code, SMS listening, browser launch and servlet file upload and download. Each public
 * entry point that takes strings reports through the inherited callback, while the overloads that
 * return a String do the work and are reused by the others. Service requests go through
 * transPostData and requestBizData or requestBizDataWithHost, which encrypt the payload and
 * decrypt the reply when ServerDataConfig marks the service as encrypted. storageDataByThread
 * fills BusinessCache in the background, and the next dataRequest for the same service code takes
 * that cached reply and removes it.
 */
package com.ai.ipu.mobile.commonfunc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.common.sms.listener.OnSmsReceiveListener;
import com.ai.ipu.mobile.common.sms.util.SmsTool;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.plugin.ComFunc;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.ai.ipu.mobile.util.BizManager;
import com.ai.ipu.mobile.util.BusinessCache;
import com.ai.ipu.mobile.util.DirectionUtil;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;
import com.ai.ipu.mobile.util.http.UnirestUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;

/**
 * 实现手机网络请求
 */
public class MobileNetworkFunc extends ComFunc {

    /**
     * 标识是否已经添加短信监听器
     */
    private boolean hasSetSmsListener;

    /**
     * Obtained once per activity in the constructor; downloadWithServlet uses it to turn a
     * relative save path into a full one.
     */
    private DirectionUtil directionUtil;

    public MobileNetworkFunc(final Activity context, final Plugin plugin, final Object func) {
        super(context, plugin, func);
        directionUtil = DirectionUtil.getInstance(context);
    }

    /**
     * 短信监听
     *
     * @param telListStr 短信号码列表,可以传JSONArray("[\"10086\"]")格式和简单字符串("10086")格式,如果什么都不传则监听所有短信
     */
    public void setSmsListener(final String telListStr) throws Exception {
        // A null set means no sender filter, so every incoming SMS is accepted; it is captured by
        // the listener created below.
        final HashSet<String> telSet;
        if (!this.isNull(telListStr)) {
            telSet = new HashSet<String>();
            // A JSON array such as ["10086","10010"] yields a two-entry set, while a plain "10086"
            // yields a one-entry set.
            if(StringUtil.isJSONArray(telListStr)){
                JSONArray telArr = new JSONArray(telListStr);
                for(int i = 0;i < telArr.length();i++){
                    telSet.add(telArr.getString(i));
                }
            }else{
                telSet.add(telListStr);
            }
        }else{
            telSet = null;
        }
        // While a listener is pending, a repeated call neither registers another listener nor
        // changes the sender filter captured by the first call.
        if (!hasSetSmsListener) {
            SmsTool.setSmsListener(context, new OnSmsReceiveListener() {
                // Returns true only for an accepted sender, after handing a map with CONTENT,
                // SENDER and TIME to the callback; other senders return false.
                public boolean onSmsReceive(String content, String tel,
                        long time) {
                    if((telSet == null || telSet.contains(tel))){
                        IData resultData = new DataMap();
                        resultData.put("CONTENT", content);
                        resultData.put("SENDER", tel);
                        resultData.put("TIME", time);
                        String result = resultData.toString();
                        callback(result);
                        // Clearing the flag after the first accepted message lets a later
                        // setSmsListener call register a fresh listener with a new filter.
                        hasSetSmsListener = false;
                        return true;
                    }
                    return false;
                }
            });
            hasSetSmsListener = true;
        }
    }


    /**
     * 执行http请求
     *
     * @param url      目标地址,不包含问号
     * @param encoding 编码格式,传递null时使用配置的编码
     * @throws Exception
     */
    public void httpRequest(String url, String encoding) throws Exception {
        // isNull also treats the literal text "null" and the empty string as missing, so these
        // fall back to the configured encoding too.
        String enc = this.isNull(encoding) ? MobileConfig.getInstance().getEncode() : encoding;//传递null时使用配置的编码
        String result;
        try {
            result = this.httpRequest1(url, enc);
        } catch (Exception e) {
            // Any failure is turned into a JSON-shaped reply with X_RESULTCODE -1 and the
            // exception message, so the callback always receives a string.
            result = "{\"X_RESULTCODE\":\"-1\",\"X_RESULTINFO\":\"" + e.getMessage() + "\"}";
        }
        this.callback(result);
    }

    /**
     * 执行POST请求并返回结果
     *
     * @param url
     * @param enc
     * @return
     * @throws Exception
     */
    public String httpRequest1(String url, String enc) throws Exception {

        // The request is sent as POST with no body; everything the server gets is in the encoded
        // URL.
        MobileConfig config = MobileConfig.getInstance();

        //处理地址
        if (!url.startsWith("http")) {
            // A relative address gets a leading slash and the configured request host. For example
            // "svc/query" becomes host + "/svc/query", while anything starting with "http",
            // including "https", is used as given.
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            url = config.getRequestHost() + url;//默认使用Request服务器地址
        }
        url = HttpTool.urlEncode(url, enc);
        return HttpTool.httpRequest(url, null, "POST", enc);
    }

    /**
     * 执行http请求
     *
     * @param url      目标地址,不包含问号
     * @param encoding 编码格式,传递null时使用配置的编码
     */
    public void httpGet(String url, String encoding) {
        // Unlike httpRequest, a failure here passes only the bare exception message to the
        // callback, with no result code around it.
        String enc = this.isNull(encoding) ? MobileConfig.getInstance().getEncode() : encoding; //传递null时使用配置的编码
        String result;
        try {
            result = this.httpGet1(url, enc);
        } catch (Exception e) {
            result = e.getMessage();
        }
        this.callback(result);
    }

    /**
     * 执行GET请求并返回结果
     *
     * @param url
     * @param enc
     * @return
     * @throws Exception
     */
    public String httpGet1(String url, String enc) throws Exception {
        MobileConfig config = MobileConfig.getInstance();

        //处理地址
        if (!url.startsWith("http")) {
            // Same address handling as httpRequest1: a relative path is prefixed with "/" if
            // needed and then with the request host.
            if (!url.startsWith("/"))
                url = "/" + url;
            url = config.getRequestHost() + url;//默认使用Request服务器地址
        }
        url = HttpTool.urlEncode(url, enc);

        return HttpTool.httpRequest(url, null, "GET", enc);
    }

    /**
     * 执行请求,如果使用了缓存会查询先缓存中是否存在该请求的响应
     * 如果不存在会立即请求,并且等待返回
     *
     * @param svcId  - 服务编码
     * @param param  - 请求参数
     * @param header - 新增http header设置
     * @throws Exception
     */
    public void dataRequest(final String svcId,//string
            final String param,//json
            final String header)//json
            throws Exception {
        String result;
        // Param and header arrive as JSON text and are parsed into DataMap here, so badly formed
        // JSON throws out of this method before any callback.
        if (this.isNull(header)) {
            result = this.dataRequest(svcId, (this.isNull(param) ? null : new DataMap(param)));
        } else {
            result = this.dataRequest(svcId, (this.isNull(param) ? null : new DataMap(param)), new DataMap(header));
        }
        this.callback(result);
    }

    /**
     * 异步执行请求
     *
     * @param svcId  - 服务编码
     * @param param  - 请求参数
     * @param header - http请求头
     * @throws Exception
     */
    public void dataRequestAsync(final String svcId,//string
            final String param,//json
            final String header)//json
            throws Exception {
        // The request runs on a new plain thread, so the callback is also invoked from that thread
        // rather than the UI thread.
        new Thread(new Runnable() {
            public void run() {
                String bizData = null;
                try {
                    if (MobileNetworkFunc.this.isNull(header)) {
                        bizData = MobileNetworkFunc.this.dataRequest(svcId, (MobileNetworkFunc.this.isNull(param) ? null : new DataMap(param)));
                    } else {
                        bizData = MobileNetworkFunc.this.dataRequest(svcId, (MobileNetworkFunc.this.isNull(param) ? null : new DataMap(param)), new DataMap(header));
                    }
                } catch (Exception e) {
                    // Only the DataMap parsing can fail here, because the dataRequest overloads
                    // catch their own request errors; after a parse failure bizData is still null
                    // and is passed to the callback.
                    MobileNetworkFunc.this.error(e.getMessage());
                }
                MobileNetworkFunc.this.callback(bizData);
            }
        }).start();
    }

    /**
     * 向指定url地址执行请求,如果使用了缓存会查询先缓存中是否存在该请求的响应
     * 如果不存在会立即请求,并且等待返回
     *
     * @param url    - 请求地址
     * @param svcId  - 请求服务编码
     * @param param  - 请求参数
     * @param header - 新增http header设置
     * @throws Exception
     */
    public void dataRequestWithHost(final String url,//string
            final String svcId,//string
            final String param,//json
            final String header)//json
            throws Exception {
        String result;
        // Works like dataRequest(String, String, String), except the request goes to the given url
        // instead of the configured request URL.
        if (this.isNull(header)) {
            result = this.dataRequestWithHost(url, svcId, (this.isNull(param) ? null : new DataMap(param)));
        } else {
            result = this.dataRequestWithHost(url, svcId, (this.isNull(param) ? null : new DataMap(param)), new DataMap(header));
        }
        this.callback(result);
    }

    /**
     * 执行请求,如果使用了缓存会查询先缓存中是否存在该请求的响应
     * 如果不存在会立即请求,并且等待返回
     *
     * @param svcId - 服务编码
     * @param param - 请求参数
     * @throws Exception
     */
    public String dataRequest(final String svcId,//string
            final IData param)//json
            throws Exception {
        return this.dataRequest(svcId, param, null);
    }

    /**
     * 执行请求,如果使用了缓存会查询先缓存中是否存在该请求的响应
     * 如果不存在会立即请求,并且等待返回
     *
     * @param svcId  - 服务编码
     * @param param  - 请求参数
     * @param header - http请求头
     * @throws Exception
     */
    public String dataRequest(final String svcId, final IData param, final IData header) throws Exception {
        String result;
        // A reply stored earlier by storageDataByThread for this service code is returned once and
        // then removed, whatever param and header are. The next call therefore goes to the network
        // again.
        result = (String) BusinessCache.getInstance().get(svcId);
        if (result != null) {
            BusinessCache.getInstance().remove(svcId);
        } else {
            try {
                if (header == null) {
                    result = this.requestBizData(svcId, param);
                } else {
                    result = this.requestBizData(svcId, param, header);
                }
            } catch (Exception e) {
                // Request failures are folded into a result string with X_RESULTCODE -1 and the
                // message, so callers of this overload get a string instead of an exception.
                IData errorData = new DataMap();
                errorData.put("X_RESULTCODE", Integer.valueOf(-1));
                errorData.put("X_RESULTINFO", e.getMessage());
                result = errorData.toString();
            }
        }
        return result;
    }

    /**
     * 向指定url执行请求,并获取请求返回数据
     *
     * @param url   - 请求地址
     * @param svcId - 服务id
     * @param param - 请求参数
     * @throws Exception
     */
    public String dataRequestWithHost(final String url,//string
            final String svcId,//string
            final IData param)//json
            throws Exception {
        return this.dataRequestWithHost(url, svcId, param, null);
    }

    /**
     * 向指定url执行请求,并获取请求返回数据
     *
     * @param url    - 请求地址
     * @param svcId  - 服务id
     * @param param  - 请求参数
     * @param header - http请求头
     * @throws Exception
     */
    public String dataRequestWithHost(final String url, final String svcId, final IData param, final IData header) throws Exception {
        String result;
        // Shares the BusinessCache lookup with dataRequest, keyed only by service code, so a
        // cached reply is returned even when the url differs from the one that produced it.
        result = (String) BusinessCache.getInstance().get(svcId);
        if (result != null) {
            BusinessCache.getInstance().remove(svcId);
        } else {
            try {
                if (header == null) {
                    result = this.requestBizDataWithHost(url, svcId, param);
                } else {
                    result = this.requestBizDataWithHost(url, svcId, param, header);
                }
            } catch (Exception e) {
                IData errorData = new DataMap();
                errorData.put("X_RESULTCODE", Integer.valueOf(-1));
                errorData.put("X_RESULTINFO", e.getMessage());
                result = errorData.toString();
            }
        }
        return result;
    }

    /**
     * 请求接口服务
     *
     * @param svcId
     * @param param
     * @return
     * @throws Exception
     */
    private String requestBizData(final String svcId, final IData param, final IData header) throws Exception {
        String result;
        // Builds the action, key and data fields, then encodes them as a query-string body for the
        // POST.
        Map<String, String> pm = this.transPostData(svcId, param);

        String paramStr = HttpTool.toQueryStringWithEncode(pm);
        // The configured request URL is recorded through BizManager before every request sent by
        // this method.
        BizManager.recordReqUrl(MobileConfig.getInstance().getRequestUrl());

        if (header == null) {
            result = HttpTool.httpRequest(MobileConfig.getInstance().getRequestUrl(), paramStr, "POST");
        } else {
            result = HttpTool.httpRequest(MobileConfig.getInstance().getRequestUrl(), paramStr, "POST", header);
        }
        // The decrypt decision uses the same ServerDataConfig check as transPostData, so a service
        // encrypted on the way out is also decrypted on the way back.
        if (ServerDataConfig.isEncrypt(svcId)) {
            result = MobileSecurity.responseDecrypt(result);
        }
        return result;
    }

    /**
     * 请求接口服务
     *
     * @param svcId
     * @param param
     * @return
     * @throws Exception
     */
    private String requestBizData(final String svcId, final IData param) throws Exception {
        // Used by storageDataByThread and, through dataRequest, when no header is given.
        return this.requestBizData(svcId, param, null);
    }

    /**
     * 请求接口服务
     *
     * @param svcId
     * @param param
     * @return
     * @throws Exception
     */
    private String requestBizDataWithHost(final String url, final String svcId, final IData param) throws Exception {
        // Header-less form of the url-based request; it calls the four-argument overload with a
        // null header.
        return this.requestBizDataWithHost(url, svcId, param, null);
    }

    /**
     * 请求接口服务
     *
     * @param svcId
     * @param param
     * @return
     * @throws Exception
     */
    private String requestBizDataWithHost(final String url, final String svcId, final IData param, final IData header) throws Exception {
        // Same steps as requestBizData, except the target url comes from the caller and nothing is
        // recorded through BizManager.
        String result;

        Map<String, String> pm = this.transPostData(svcId, param);

        String paramStr = HttpTool.toQueryStringWithEncode(pm);

        if (header == null) {
            result = HttpTool.httpRequest(url, paramStr, "POST");
        } else {
            result = HttpTool.httpRequest(url, paramStr, "POST", header);
        }
        if (ServerDataConfig.isEncrypt(svcId)) {
            result = MobileSecurity.responseDecrypt(result);
        }
        return result;
    }


    /**
     * 转化过虑的key,value
     *
     * @param svcId  - 服务编码
     * @param dataMap - 请求参数
     * @return
     * @throws Exception
     */
    public Map<String, String> transPostData(String svcId, IData dataMap) throws Exception {
        Map<String, String> pm = new HashMap<>();
        // The "action" field always holds the service code, whether or not the payload is
        // encrypted.
        pm.put("action", svcId);
        //加密传输
        if (ServerDataConfig.isEncrypt(svcId)) {
            // MobileSecurity.init() runs before the key is read and the payload is encrypted, so
            // each encrypted request sends the key returned after that init call.
            MobileSecurity.init();
            pm.put("key", MobileSecurity.getDesKey());
            if (null != dataMap) {
                pm.put("data", MobileSecurity.requestEncrypt(dataMap.toString()));
            }
        } else {
            // With a null dataMap only "action" is sent, plus "key" for an encrypted service, and
            // no "data" field.
            if (null != dataMap) {
                pm.put("data", dataMap.toString());
            }
        }

        return pm;
    }

    /**
     * 线程中执行异步请求
     *
     * @param svcId   - 服务编码
     * @param param   - 请求参数
     * @param isDebug - 是否已调试模式运行
     * @param timeout - 超时时间
     * @throws Exception
     */
    public void storageDataByThread(final String svcId,
            final IData param,
            final boolean isDebug,
            final long timeout) throws Exception {
        final IData lparam = param;
        final String lsvcId = svcId;
        long ltimeout = timeout;
        // The timeout is clamped: anything outside 3 to 10 becomes 5. For example 2 or 12 becomes
        // 5, and 7 is kept.
        if (ltimeout < 3 || ltimeout > 10) {
            ltimeout = 5;
        }
        // The thread is named by the service code. Its result is put into BusinessCache so that a
        // later dataRequest with the same code can take it without going to the network.
        new IpuThread(lsvcId, ltimeout) {
            protected void execute() throws Exception {
                String bizData = MobileNetworkFunc.this.requestBizData(lsvcId, lparam);
                BusinessCache.getInstance().put(lsvcId, bizData);
            }
        }.start();
    }

    /**
     * 在浏览器中打开指定的网址
     */
    public void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        // Sends a VIEW intent for the parsed URI through the activity passed to the constructor.
        Intent rangeFinder = new Intent("android.intent.action.VIEW", uri);
        context.startActivity(rangeFinder);
    }

    /**
     * 通过servlet服务方式上传
     *
     * @param filePathArr 要上传文件路径
     * @param svcId       服务编码
     * @param param       请求参数
     * @throws Exception
     */
    public void uploadWithServlet(final JSONArray filePathArr, final String svcId, final IData param) throws Exception {
        // The form fields are prepared on the calling thread, including encryption for an
        // encrypted service, and only the upload itself runs in the background.
        Map<String, String> pm = this.transPostData(svcId, param);
        AsyncTask<Map<String, String>, Integer, String> task = new AsyncTask<Map<String, String>, Integer, String>() {
            @Override
            protected String doInBackground(Map<String, String>... params) {
                String resultStr = null;
                Map<String, String> requestPm = params[0];
                Map<String, Object> requestFile = new HashMap<>();
                try {

                    // Files are keyed UPLOAD_FILE0 to UPLOAD_FILE(n-1), and UPLOAD_FILE_COUNT
                    // holds n. For example two paths give UPLOAD_FILE0, UPLOAD_FILE1 and count 2.
                    for (int i = 0; i < filePathArr.length(); i++) {
                        String filePath = filePathArr.getString(i);
                        File file = new File(filePath);
                        // A missing path is passed to IpuMobileUtility.error together with the
                        // path, and the File is still added to the map afterwards.
                        if (!file.exists()) {
                            IpuMobileUtility.error(Messages.FILE_NOT_EXIST + ":" + filePath);
                        }
                        requestFile.put("UPLOAD_FILE" + i, file);
                    }
                    requestFile.put("UPLOAD_FILE_COUNT", filePathArr.length());

                    String enc = MobileConfig.getInstance().getEncode();
                    //获取请求串
                    String urlStr = HttpTool.urlEncode(HttpTool.toQueryString(requestPm), enc);

                    // The service fields travel as an encoded query string on the request URL,
                    // while the files go in the POST body through UnirestUtil.
                    resultStr = UnirestUtil.uploadByPost(HttpTool.urlEscape(MobileConfig.getInstance().getRequestUrl() + "?" + urlStr).toString(), requestFile);
                    if (ServerDataConfig.isEncrypt(svcId)) {
                        resultStr = MobileSecurity.responseDecrypt(resultStr);
                    }
                } catch (Exception e) {
                    MobileNetworkFunc.this.error(e.getMessage());
                    IpuMobileUtility.error(e);
                }
                return resultStr;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread. A null result means an error was already
                // reported from doInBackground, so no callback is made.
                if (result != null) {
                    MobileNetworkFunc.this.callback(result);
                }
            }
        };
        task.execute(pm);

    }

    /**
     * 通过servlet服务的方式下载文件
     *
     * @param savePath 保存路径,支持相对路径和绝对路径,如果为相对路径则相对于插件管理器指定的目录创建
     * @param svcId    服务编码
     * @param param    请求参数
     * @throws Exception
     */
    public void downloadWithServlet(final String savePath, final String svcId, final IData param) throws Exception {
        Map<String, String> pm = this.transPostData(svcId, param);

        // The fields are copied into a final map so the background task can read them; this task
        // reads postData instead of using task arguments.
        final Map<String, String> postData = new HashMap<>();
        postData.putAll(pm);

        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String path = savePath;
                try {
                    // A path not starting with the file separator is treated as relative and
                    // resolved through DirectionUtil; an absolute path is used unchanged.
                    if (!path.startsWith(File.separator)) {
                        path = directionUtil.getDirection(path, true);
                    }
                    File file = new File(path);
                    File parentFile = file.getParentFile();
                    // Missing parent directories are created first. If mkdirs fails, the path is
                    // passed to IpuMobileUtility.error before the download is attempted.
                    if (!parentFile.exists()) {
                        if (!parentFile.mkdirs()) {
                            IpuMobileUtility.error("创建下载文件夹失败!");
                        }
                    }
                    // Downloads the response stream with the fields in a POST to the configured
                    // request URL, then writes it to the resolved path.
                    InputStream stream = UnirestUtil.downloadByPost(MobileConfig.getInstance().getRequestUrl(), postData);
                    FileUtil.writeFile(stream, path);
                } catch (Exception e) {
                    // The error message includes the resolved path. Returning null stops
                    // onPostExecute from calling back.
                    MobileNetworkFunc.this.error("[" + path + "]异常:" + e.getMessage());
                    return null;
                }
                // On success the callback receives the resolved path, not the path given by the
                // caller.
                return path;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    MobileNetworkFunc.this.callback(result);
                }
            }
        };
        task.execute();
    }

    protected boolean isNull(String str) {
        // Missing means null, the empty string or the literal text "null". The string-based entry
        // points all use this check before parsing or defaulting.
        return str == null || "null".equals(str) || "".equals(str);
    }

    /**
     * 把一个文件以servlet方式上传到请求地址,回调服务端的返回
     */
    public void uploadFile(String filePath) throws Exception {
        // Runs on the calling thread with no service fields, unlike uploadWithServlet. A missing
        // file is only reported through IpuMobileUtility.error before the upload is tried.
        File file = new File(filePath);
        if (!file.exists()) {
            IpuMobileUtility.error(Messages.FILE_NOT_EXIST + ":" + filePath);
        }
        Map<String, Object> requestFile = new HashMap<>();
        // Uses the same field layout as uploadWithServlet with a single file: UPLOAD_FILE0 and a
        // count of 1.
        requestFile.put("UPLOAD_FILE0", file);
        requestFile.put("UPLOAD_FILE_COUNT", 1);
        callback(UnirestUtil.uploadByPost(MobileConfig.getInstance().getRequestUrl(), requestFile));
    }

    /**
     * No activity results are handled by this function set, so the override does nothing.
     */
    @Override
    public void callbackActivityResult(int requestCode, int resultCode,
                                       Intent data) {

    }
}
