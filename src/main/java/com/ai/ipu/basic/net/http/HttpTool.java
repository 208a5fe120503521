/*
 * Sends HTTP GET and POST requests and downloads over an HttpURLConnection built by
 * HttpConnBuilder, and offers helpers for query strings and URL encoding. Each request opens a
 * connection and rejects any status other than 200 through checkStatus. It then reads the body
 * through openStream, which unzips gzip responses, and copy, and disconnects in a finally block.
 * Downloads either report progress through DownloadOper callbacks or hand the raw stream to a
 * DownStreamOper. The encoding helpers keep no state and do not touch the network.
 */
package com.ai.ipu.basic.net.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * http请求与下载工具,基于HttpConnBuilder
 */
public class HttpTool {

    private static final String DEFAULT_ENCODE = "UTF-8";
    /** URL中保留原样的字符(同encodeURI) */
    private static final String URL_SAFE = ";,/?:@&=+$-_.!~*'()#%";

    /**
     * 下载进度回调
     */
    public static abstract class DownloadOper {
        /**
         * size is the response Content-Length, which is -1 when the server sends none.
         */
        public abstract void startDownload(int size);

        /**
         * Called after every chunk with the total size and that chunk's byte count, not a running
         * total, so callers add up len themselves.
         */
        public abstract void downloading(int fileSize, int len);

        /**
         * Does nothing by default. On success message is the local path; on failure it is the
         * exception message.
         */
        public void endDownload(boolean isSuccess, String message) {
        }
    }

    /**
     * 直接处理下载流
     */
    public interface DownStreamOper {
        /**
         * httpDownload closes the stream as soon as this returns, so the implementation must
         * finish reading first.
         */
        void downloading(InputStream in) throws Exception;
    }

    /**
     * Map转为a=1&b=2形式
     */
    public static String toQueryString(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Puts a separator before every entry except the first. Example: {a=1, b=null} gives
            // "a=1&b=". Order follows the map's iteration order, and keys are not encoded.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Map转为a=1&b=2形式,值以UTF-8编码
     */
    public static String toQueryStringWithEncode(Map<String, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue().toString();
            // Only values are encoded, using form encoding. Example: "a b&c" becomes "a+b%26c".
            sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, DEFAULT_ENCODE));
        }
        return sb.toString();
    }

    /**
     * 同JS的encodeURI:只编码URL中不允许出现的字符,保留分隔符
     */
    public static String urlEncode(String url, String encode) throws IOException {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || URL_SAFE.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                // A high surrogate is taken together with the next char, so a supplementary
                // character becomes its full multi-byte sequence. Example: "中" in UTF-8 gives
                // "%E4%B8%AD", and a space gives "%20".
                int end = i + (Character.isHighSurrogate(c) && i + 1 < url.length() ? 2 : 1);
                for (byte b : url.substring(i, end).getBytes(encode == null ? DEFAULT_ENCODE : encode)) {
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
                // Moves past a consumed low surrogate; the loop's i++ then steps to the next
                // character.
                i = end - 1;
            }
        }
        return sb.toString();
    }

    /**
     * 按URL各部分转义非法字符，已有的%XX转义保留
     */
    public static URI urlEscape(String url) throws Exception {
        URL u = new URL(url);
        // The seven-argument URI constructor quotes illegal characters in each part but also turns
        // every '%' into "%25". The replaceAll undoes that when "%25" is followed by two hex
        // digits. Example: "a b%20c" becomes "a%20b%2520c" and then "a%20b%20c".
        return new URI(new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef())
                .toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1"));
    }

    public static String httpRequest(String url, String params, String method) throws Exception {
        return httpRequest(url, params, method, DEFAULT_ENCODE, null);
    }

    public static String httpRequest(String url, String params, String method, String encode) throws Exception {
        return httpRequest(url, params, method, encode, null);
    }

    public static String httpRequest(String url, String params, String method, Map<String, ?> headers) throws Exception {
        return httpRequest(url, params, method, DEFAULT_ENCODE, headers);
    }

    private static String httpRequest(String url, String params, String method, String encode, Map<String, ?> headers) throws Exception {
        if (encode == null) {
            encode = DEFAULT_ENCODE;
        }
        boolean post = "POST".equalsIgnoreCase(method);
        // Any method other than POST sends params as a query string, joined with '&' when the URL
        // already has a '?'.
        if (!post && params != null && params.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        HttpConnBuilder builder = new HttpConnBuilder(new URL(url)).setMethod(post ? "POST" : "GET");
        builder.setEncode(encode);
        if (headers != null) {
            for (Map.Entry<String, ?> entry : headers.entrySet()) {
                builder.setHeader(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        HttpURLConnection conn = builder.build();
        try {
            // The body is written before checkStatus, because reading the response code sends the
            // request.
            if (post && params != null) {
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes(encode));
                out.close();
            }
            checkStatus(conn);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream in = openStream(conn);
            // The whole body is held in memory and decoded with the same charset used for the
            // request.
            copy(in, bos, null, 0);
            in.close();
            return bos.toString(encode);
        } finally {
            conn.disconnect();
        }
    }

    public static void httpDownload(String url, String path) throws Exception {
        // Uses a 5000 ms connect timeout and no progress callback.
        httpDownload(url, path, 5000, null);
    }

    public static void httpDownload(String url, String path, int timeout, DownloadOper oper) throws Exception {
        HttpURLConnection conn = openGet(url, timeout);
        try {
            checkStatus(conn);
            // getContentLength returns -1 when the length is unknown or larger than
            // Integer.MAX_VALUE.
            int size = conn.getContentLength();
            if (oper != null) {
                oper.startDownload(size);
            }
            File file = new File(path);
            // Parent folders are created first. FileOutputStream replaces any existing file.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = openStream(conn);
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out, oper, size);
            } finally {
                out.close();
                in.close();
            }
            if (oper != null) {
                oper.endDownload(true, path);
            }
        } catch (Exception e) {
            // Any failure, including a non-200 status, is reported once through endDownload(false,
            // ...) and then rethrown.
            if (oper != null) {
                oper.endDownload(false, e.getMessage());
            }
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * @param overwrite false时本地文件已存在则不下载，直接以成功结束
     */
    public static void httpDownload(String url, String path, int timeout, DownloadOper oper, boolean overwrite) throws Exception {
        // When the file exists and overwrite is false, only endDownload(true, path) is called;
        // startDownload is not, and the file's content is not checked.
        if (!overwrite && new File(path).exists()) {
            if (oper != null) {
                oper.endDownload(true, path);
            }
            return;
        }
        httpDownload(url, path, timeout, oper);
    }

    public static void httpDownload(String url, DownStreamOper oper) throws Exception {
        // Fixed 5000 ms connect timeout, with no overload to change it.
        HttpURLConnection conn = openGet(url, 5000);
        try {
            checkStatus(conn);
            InputStream in = openStream(conn);
            try {
                oper.downloading(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection openGet(String url, int timeout) throws IOException {
        HttpConnBuilder builder = new HttpConnBuilder(new URL(url)).setMethod("GET");
        // Only the connect timeout is set here.
        builder.setConTimeout(timeout);
        return builder.build();
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Every code other than 200, such as 204 or 206, becomes an IOException that carries the
        // code and the URL.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + ": " + conn.getURL());
        }
    }

    private static InputStream openStream(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        // Wraps the stream only when Content-Encoding is gzip. GZIPInputStream reads the gzip
        // header here, so a bad header fails at this point.
        return "gzip".equalsIgnoreCase(conn.getContentEncoding()) ? new GZIPInputStream(in) : in;
    }

    /**
     * Reads in 8192-byte blocks. Example: a 20000-byte body that fills each read reports len 8192,
     * 8192 and 3616, each with the same size.
     */
    private static void copy(InputStream in, OutputStream out, DownloadOper oper, int size) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            if (oper != null) {
                oper.downloading(size, len);
            }
        }
    }
}
