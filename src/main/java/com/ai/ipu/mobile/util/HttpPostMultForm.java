/*
 * Buffers a multipart/form-data body in memory as text fields and binary file parts are added,
 * then sends it in one request and returns the response text. Every string is written as UTF-8.
 * requestByMultipart appends the closing boundary before it sends, so all parts must be added
 * first, and it is called once per instance.
 */
package com.ai.ipu.mobile.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data请求：表单字段与文件内容
 */
public class HttpPostMultForm {
    private static final String LINE = "\r\n";

    private final String url;
    private final Map<String, String> headers;
    private final String method;
    /**
     * Each part starts with a line of two dashes plus this value, and the closing line adds two
     * more dashes at the end.
     */
    private final String boundary = "----IpuBoundary" + System.currentTimeMillis();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public HttpPostMultForm(String url, Map<String, String> headers, String method) {
        this.url = url;
        this.headers = headers;
        this.method = method;
    }

    public void addFormField(String name, String value) throws Exception {
        write("--" + boundary + LINE);
        // Part layout: delimiter line, a Content-Disposition header, a blank line, then the value
        // and CRLF; for example name a with value 1 writes the delimiter, Content-Disposition:
        // form-data; name="a", an empty line, then 1.
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE + LINE);
        write(value + LINE);
    }

    public void addFilePart(String name, byte[] content) throws Exception {
        write("--" + boundary + LINE);
        // The part name also serves as the filename, and the content bytes are written as they
        // are, with no text encoding.
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"" + LINE);
        write("Content-Type: application/octet-stream" + LINE + LINE);
        body.write(content);
        write(LINE);
    }

    private void write(String s) throws Exception {
        body.write(s.getBytes("UTF-8"));
    }

    /**
     * 发送请求，返回应答内容
     */
    public String requestByMultipart() throws Exception {
        write("--" + boundary + "--" + LINE);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // These are set after the multipart Content-Type, so an entry with the same
                    // name replaces it.
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                body.writeTo(out);
            }
            int code = conn.getResponseCode();
            // For status 400 and up the error stream is read; when it is null the body stays empty
            // and the exception message carries only the code.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        result.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                }
            }
            if (code >= 400) {
                throw new IpuMobileException("HTTP " + code + ":" + result.toString("UTF-8"));
            }
            return result.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
