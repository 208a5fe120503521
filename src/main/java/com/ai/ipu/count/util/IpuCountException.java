package com.ai.ipu.count.util;

/**
 * Description: IpuCountException<br>
 */
public class IpuCountException extends RuntimeException {

    private static final long serialVersionUID = 9115907602835454339L;

    // 提示信息
    private String message;

    //错误编号
    private String code = "-1";

    // 异常
    private Throwable throwable;

    /**
     * Description: IpuCountException 构造器
     * @param message message
     */
    public IpuCountException(String message) {
        super(message);
        // With no cause, this exception's own stack is what getTrackMessage prints.
        this.throwable = this;
    }

    /**
     * Description: IpuCountException 构造器
     * @param throwable throwable
     */
    public IpuCountException(Throwable throwable) {
        super(throwable);
        // With a cause, getTrackMessage prints the cause's stack and its chain, not this
        // exception's frames.
        this.throwable = throwable;
    }

    /**
     * Description: IpuCountException 构造器
     * @param message message
     * @param throwable throwable
     */
    public IpuCountException(String message, Throwable throwable) {
        super(message, throwable);
        this.throwable = throwable;
    }

    /**
     * Description: IpuCountException 构造器
     * @param code code
     * @param message message
     */
    public IpuCountException(String message, String code) {
        super(message);
        this.throwable = this;
        // Code defaults to "-1" in every other constructor.
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    /**
     * Description: 获取追踪栈
     * @return 追踪栈
     */
    public String getTrackMessage() {
        // Built on first call and cached, so later calls return the same text.
        if (this.message == null) {
            StringBuilder message = new StringBuilder();
            message.append(IpuCountConstant.LINE_SEPARATOR);
            appentStackTrace(message);

            this.message = message.toString();
        }
        return this.message;
    }

    /**
     * Same "ClassName: message" form as Throwable.toString, using the localized message.
     */
    private String getToString(Throwable thro) {
        String s = thro.getClass().getName();
        String message = thro.getLocalizedMessage();
        return (message != null) ? (s + ": " + message) : s;
    }

    /**
     * Description: Appends the stack trace
     * @param message StringBuilder
     */
    private void appentStackTrace(StringBuilder message) {
        synchronized (message) {
            message.append(getToString(throwable));
            message.append(IpuCountConstant.LINE_SEPARATOR);
            StackTraceElement[] trace = throwable.getStackTrace();
            for (int i = 0; i < trace.length; i++) {
                message.append("\tat " + trace[i]);
                message.append(IpuCountConstant.LINE_SEPARATOR);
            }
            Throwable exception = throwable.getCause();
            if (exception != null) {
                appentStackTraceAsCause(exception, message, trace);
            }
        }
    }

    /**
     * Description: Appends the stack trace of this element like a cause
     * @param thro Throwable
     * @param message StringBuilder
     * @param causedTrace causedTrace
     */
    private void appentStackTraceAsCause(Throwable thro, StringBuilder message, StackTraceElement[] causedTrace) {
        // Compute number of frames in common between this and caused
        StackTraceElement[] trace = thro.getStackTrace();
        int m = trace.length - 1;
        int n = causedTrace.length - 1;
        // Walks both traces from the bottom while frames match. For example, with 5 frames here
        // and 7 in the enclosing trace and the last 3 equal, m ends at 1 and framesInCommon is 3.
        while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
            m--;
            n--;
        }
        int framesInCommon = trace.length - 1 - m;
        message.append("Caused by: " + getToString(thro));
        message.append(IpuCountConstant.LINE_SEPARATOR);
        // Only frames 0..m are unique to this cause; the shared tail is summarized as "... N
        // more".
        for (int i = 0; i <= m; i++) {
            message.append("\tat " + trace[i]);
            message.append(IpuCountConstant.LINE_SEPARATOR);
        }
        if (framesInCommon != 0) {
            message.append("\t... " + framesInCommon + " more");
            message.append(IpuCountConstant.LINE_SEPARATOR);
        }
        // Recurse if we have a cause
        Throwable ourCause = thro.getCause();
        if (ourCause != null) {
            // Each deeper cause is compared against its direct parent's trace, not the top one.
            appentStackTraceAsCause(ourCause, message, trace);
        }
    }
}
