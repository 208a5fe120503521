/*
 * Sends form POST requests through Unirest and returns the body as a string for uploads or as a
 * byte stream for downloads.
 */
package com.ai.ipu.mobile.util.http;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 基于Unirest的文件上传与下载
 */
public class UnirestUtil {

    /**
     * 上传：File值作为文件部分，其他值作为表单字段(Unirest按值类型处理)
     *
     * @return 应答内容
     */
    public static String uploadByPost(String url, Map<String, Object> params) throws Exception {
        HttpResponse<String> response = Unirest.post(url).fields(params).asString();
        return response.getBody();
    }

    /**
     * 以表单POST请求下载
     *
     * @return 应答内容流
     */
    public static InputStream downloadByPost(String url, Map<String, String> params) throws Exception {
        // The String map is copied into a Map<String, Object> because fields takes that type;
        // params must not be null.
        return Unirest.post(url).fields(new HashMap<String, Object>(params)).asBinary().getBody();
    }
}
