/*
 * Thin wrapper around Unirest for form POSTs and for its timeouts.
 */
package com.ai.ipu.mobile.net.http;

import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.request.HttpRequestWithBody;

import java.util.Map;

/**
 * 基于Unirest的http请求
 */
public class UnirestUtil {

    /** Unirest的默认超时(毫秒) */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
    private static final int DEFAULT_SOCKET_TIMEOUT = 60000;

    public static void setTimeout(int connectionTimeout, int socketTimeout) {
        // Unirest timeouts are process-wide, so this changes every later request until
        // restoreDefaultTimeout runs.
        Unirest.setTimeouts(connectionTimeout, socketTimeout);
    }

    public static void restoreDefaultTimeout() {
        Unirest.setTimeouts(DEFAULT_CONNECTION_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);
    }

    /**
     * 以表单POST,返回响应文本
     */
    public static String requestByPost(String url, Map<String, Object> params) throws Exception {
        HttpRequestWithBody request = Unirest.post(url);
        // With null params the POST is sent without form fields; either way the response body is
        // returned as text.
        return params == null ? request.asString().getBody() : request.fields(params).asString().getBody();
    }
}
