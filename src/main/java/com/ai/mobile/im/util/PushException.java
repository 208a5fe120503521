/*
 * Unchecked exception for IM errors. It can carry a string code and can render a Java-style trace
 * text through getTrackMessage. Constructors point the throwable field either at this exception
 * (message-only forms) or at the wrapped exception. getTrackMessage prints that throwable's header
 * and frames, then a "Caused by" block for each cause, with trailing frames shared with the
 * enclosing trace collapsed into "... n more". The text is built once and cached in the message
 * field.
 */
package com.ai.mobile.im.util;

/**
 * IM业务异常类
 * */

public class PushException extends RuntimeException
{

    private static final long   serialVersionUID  = 9115907602835454339L;

    /**
     * Cache for getTrackMessage, separate from getMessage; null until the first call builds it.
     */
    private String              message;

    /**
     * Decides whose trace getTrackMessage prints: this exception or the exception it wraps.
     */
    private Throwable           throwable;

    /**
     * Null unless the message-and-code constructor is used.
     */
    private String              exceCode;

    /**
     * A code value callers can pass as exceCode to mark connection errors.
     */
    public static String        EXCE_CODE_CONNECT = "-100";

    public PushException(String message)
    {
        super(message);
        // Message-only forms print this exception's own trace, which has no cause, so no "Caused
        // by" block appears.
        this.throwable = this;
    }

    public PushException(String message, String exceCode)
    {
        super(message);
        this.throwable = this;
        this.exceCode = exceCode;
    }

    public PushException(Throwable exception)
    {
        super(exception);
        // The wrapped exception's trace and causes are printed, not this wrapper's frames.
        this.throwable = exception;
    }

    public PushException(String message, Throwable exception)
    {
        super(message, exception);
        this.throwable = exception;
    }

    /**
     * 获取异常代码
     * 
     * @return 异常代码
     */
    public String getExceCode ()
    {
        return exceCode;
    }

    @Override
    public String getMessage ()
    {
        return super.getMessage();
    }

    /**
     * getTRACEMessage,得到详细栈的异常信息
     * 
     * @return String 日志信息
     */
    public String getTrackMessage ()
    {
        // Built on the first call only; later calls return the same string without walking the
        // trace again.
        if (message == null)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(PushConstant.LINE_SEPARATOR);
            appentStackTrace(sb);
            message = sb.toString();
        }
        return message;
    }

    /**
     * getToString,得到Throwable类的异常信息
     * 
     * @param throwable
     *            Throwable
     * @return String
     */
    private String getToString (Throwable throwable)
    {
        String name = throwable.getClass().getName();
        String message = throwable.getLocalizedMessage();
        // Gives the name alone when there is no message, e.g. "java.io.IOException", otherwise
        // "java.io.IOException: reset".
        return (message != null) ? (name + ": " + message) : name;
    }

    /**
     * appentStackTrace,将日志信息串写入StringBuilder
     * 
     * @param sb
     *            StringBuilder
     */
    private void appentStackTrace (StringBuilder sb)
    {
        synchronized (sb)
        {
            sb.append(getToString(throwable));
            sb.append(PushConstant.LINE_SEPARATOR);
            StackTraceElement[] trace = throwable.getStackTrace();
            for (int i = 0; i < trace.length; i++)
            {
                sb.append("\tat " + trace[i]);
                sb.append(PushConstant.LINE_SEPARATOR);
            }
            // The cause chain starts from the chosen throwable, so a wrapped exception's own
            // causes follow its frames.
            Throwable ourCause = throwable.getCause();
            if (ourCause != null)
            {
                appentStackTraceAsCause(ourCause, sb, trace);
            }
        }
    }

    /**
     * appentStackTraceAsCause,将日志信息串写入StringBuilder
     * 
     * @param sb
     *            StringBuilder
     */
    private void appentStackTraceAsCause (Throwable throwable, StringBuilder sb, StackTraceElement[] causedTrace)
    {
        // Compute number of frames in common between this and caused
        StackTraceElement[] trace = throwable.getStackTrace();
        // Walks both traces backward from the end while frames are equal. Example: a 5-frame cause
        // with its last 3 frames matching the enclosing trace stops at m=1, giving
        // framesInCommon=5-1-1=3, frames 0..1 printed and "... 3 more".
        int m = trace.length - 1;
        int n = causedTrace.length - 1;
        while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n]))
        {
            m--;
            n--;
        }
        int framesInCommon = trace.length - 1 - m;

        sb.append("Caused by: " + getToString(throwable));
        sb.append(PushConstant.LINE_SEPARATOR);
        for (int i = 0; i <= m; i++)
        {
            sb.append("\tat " + trace[i]);
            sb.append(PushConstant.LINE_SEPARATOR);
        }
        if (framesInCommon != 0)
        {
            sb.append("\t... " + framesInCommon + " more");
            sb.append(PushConstant.LINE_SEPARATOR);
        }

        Throwable ourCause = throwable.getCause();
        if (ourCause != null)
        {
            // Recurses with this cause's trace as the enclosing one, so each level collapses only
            // the frames it shares with its direct parent.
            appentStackTraceAsCause(ourCause, sb, trace);
        }
    }

}
