/*
 * Runtime exception that can carry an error code, resolved against a static table of messages
 * loaded by registerCode. It falls back to the ordinary message when there is no code or no entry.
 * Static helpers render a throwable and its cause chain as text in the layout of a printed stack
 * trace. Frames that a cause shares with its enclosing trace are trimmed.
 */
package com.ai.ipu.basic.util;

import com.ai.ipu.basic.string.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * 基础异常类
 *
 */
public class IpuBaseException extends RuntimeException {

    private static final long serialVersionUID = -6785077853905531741L;
    private static final String LINE_SEPARATOR = IpuBasicConstant.LINE_SEPARATOR;
    /**' 已注册多语包 */
    protected static Map<String, String> messages = new HashMap<>();

    /**' 已注册多语包名单 */
    protected static Set<String> messagesConfigs = new HashSet<>();

    /**' 错误码 */
    protected String code;

    /**' 替换变量 */
    protected String[] matcher;

    public IpuBaseException() {
        super();
    }

    public IpuBaseException(String message) {
        super(message);
    }

    public IpuBaseException(Throwable cause) {
        super(cause);
    }

    public IpuBaseException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String getMessage() {
        // A registered code's text is passed with matcher to StringUtil.bind; an unset or
        // unregistered code falls through to super.getMessage().
        if (getCode() != null) {
            String result = messages.get(code);
            if (result != null) {
                if (this.matcher != null) {
                    result = StringUtil.bind(result, this.matcher);
                }
                return result;
            }
        }
        return super.getMessage();
    }

    /**
     * 获取异常信息，包括堆栈信息
     * 
     * @param e 异常
     * @return
     */
    public static String getStackTraceMessage(Throwable e) {

        return appentStackTrace(e);
    }

    /**
     * 处理异常堆栈信息
     * 
     * @param e 异常
     * @return
     */
    private static String appentStackTrace(Throwable e) {
        StringBuilder sb = new StringBuilder();
        sb.append(getToString(e));
        sb.append(LINE_SEPARATOR);

        StackTraceElement[] stack = e.getStackTrace();
        // One tab-prefixed "at" line per frame of the outer throwable, each ended by the platform
        // line separator.
        for (int i = 0; i < stack.length; i++) {
            sb.append("\tat " + stack[i]);
            sb.append(LINE_SEPARATOR);
        }

        Throwable cause = e.getCause();
        if (cause != null) {
            // The outer frames are passed along so the cause can drop the tail it shares with
            // them.
            appentStackTraceAsCause(cause, sb, stack);
        }
        return sb.toString();

    }

    /**
     * 处理异常堆栈信息
     * 
     * @param e 异常
     */
    private static void appentStackTraceAsCause(Throwable e, StringBuilder sb, StackTraceElement[] stack) {

        StackTraceElement[] ste = e.getStackTrace();
        int index = ste.length - 1;
        int current = stack.length - 1;
        // Walks both arrays backwards from their last frames while they match, leaving index at
        // the last frame unique to this cause.
        while (index >= 0 && current >= 0 && ste[index].equals(stack[current])) {
            index--;
            current--;
        }
        // For example, a cause with 5 frames whose last 3 equal the enclosing trace's last 3 ends
        // with index 1: frames 0 and 1 are printed, and ripple 3 gives "... 3 more".
        int ripple = ste.length - 1 - index;

        sb.append("Caused by: " + getToString(e));
        sb.append(LINE_SEPARATOR);

        for (int i = 0; i <= index; i++) {
            sb.append("\tat " + ste[i]);
            sb.append(LINE_SEPARATOR);
        }

        if (ripple != 0) {
            sb.append("\t... " + ripple + " more");
            sb.append(LINE_SEPARATOR);
        }

        Throwable cause = e.getCause();
        if (cause != null) {
            // Each deeper cause is compared with this cause's frames, not the top-level ones.
            appentStackTraceAsCause(cause, sb, ste);
        }

    }

    /**
     * 获取异常描述
     * 
     * @param e 异常
     * @return
     */
    private static String getToString(Throwable e) {
        String s = e.getClass().getName();
        String message = e.getLocalizedMessage();
        // Same layout as Throwable.toString: the class name alone when there is no localized
        // message.
        return (message != null) ? (s + ": " + message) : s;
    }

    /**
     * 获取异常编号
     *
     * @return
     */
    public String getCode() {
        return code;
    }

    /**
     * 设置异常编号
     *
     * @param code - 异常编码
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 设置异常编号及格式化参数
     *
     * @param code  - 异常编码
     * @param matcher - 格式化参数
     */
    public void setCode(String code, String... matcher) {
        this.code = code;
        // matcher is kept and bound by getMessage, so the registered text is looked up again on
        // each call.
        this.matcher = matcher;
    }

    /**
     * 注册多语包文件
     * 
     * @param messagesConfig 多语包文件
     */
    public static void registerCode(String messagesConfig) {
        // IpuUtility.error(String) throws IpuBaseException, so registering the same bundle a
        // second time stops before anything is loaded.
        if (messagesConfigs.contains(messagesConfig)) {
            IpuUtility.error("[" + messagesConfig + "]已经注册");
        }
        Locale locale = new Locale("zh", "CN");
        ResourceBundle resource = ResourceBundle.getBundle(messagesConfig, locale);
        // The bundle is marked registered before its keys are copied, so it still counts as
        // registered if the loop below throws.
        messagesConfigs.add(messagesConfig);
        for (String key : resource.keySet()) {
            if (messages.containsKey(key)) {
                // A code already present from another bundle throws here, and keys put earlier in
                // this loop stay registered.
                IpuUtility.error("[" + key + "]编码已经存在");
            }
            try {
                // Stores each value with its Latin-1 bytes decoded again as UTF-8; any failure is
                // rethrown through IpuUtility.error as IpuBaseException.
                messages.put(key, new String(resource.getString(key).getBytes("ISO-8859-1"), "UTF-8"));
            } catch (Exception e) {
                IpuUtility.error(e);
            }
        }
    }

}
