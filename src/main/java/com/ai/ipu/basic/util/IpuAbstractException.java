/*
 * Base for runtime exceptions whose message is looked up by error code in a subclass-chosen
 * resource bundle and filled with placeholder arguments during construction. Each concrete class's
 * bundle is loaded once for the zh_CN locale and cached in a shared synchronized map, so
 * getMessage only returns text already built.
 */
package com.ai.ipu.basic.util;

import com.ai.ipu.basic.string.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * 抽象异常类
 *
 */
public abstract class IpuAbstractException extends RuntimeException {

    private static final long serialVersionUID = 6243214863764333599L;

    private String code;

    private String detailMessage;

    /**
     * 国际化消息资源捆绑
     */
    protected static Map<Class<?>, ResourceBundle> messages = Collections.synchronizedMap(new HashMap<Class<?>, ResourceBundle>());

    /**
     * 构造方法
     *
     * @param code 错误编码
     */
    public IpuAbstractException(String code) {
        this.code = code;
        // init is called here with an empty matcher array.
        init();
    }

    /**
     * 构造方法
     *
     * @param code    错误编码
     * @param matcher 占位符替换参数
     */
    public IpuAbstractException(String code, String... matcher) {
        this.code = code;
        init(matcher);
    }

    /**
     * 初始化消息资源
     *
     * @param matcher 占位符替换参数
     */
    private void init(String... matcher) {
        // Keying by getClass caches one bundle per concrete subclass, since each may name a
        // different bundle.
        Class<?> clazz = getClass();
        ResourceBundle resource = messages.get(clazz);
        if (resource == null) {
            Locale locale = new Locale("zh", "CN");
            // getMessagesConfig is called while the superclass constructor runs, before subclass
            // fields are assigned, so implementations must not depend on instance fields.
            resource = ResourceBundle.getBundle(getMessagesConfig(), locale);
            messages.put(clazz, resource);
        }
        // ResourceBundle.getString throws MissingResourceException when the code has no entry, so
        // constructing with an unknown code fails.
        String message = resource.getString(getCode());
        try {
            // Turns the loaded text back into Latin-1 bytes and decodes those bytes as UTF-8.
            message = new String(message.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            IpuUtility.error(e);
        }
        this.detailMessage = StringUtil.bind(message, matcher);
    }

    /**
     * 获取错误编号
     *
     * @return 错误编号
     */
    public String getCode() {
        return code;
    }

    /**
     * 获取异常信息
     *
     * @return 异常信息
     */
    @Override
    public String getMessage() {
        return detailMessage;
    }

    /**
     * 获取多语资源
     *
     * @return 资源文件地址
     */
    protected abstract String getMessagesConfig();
}
