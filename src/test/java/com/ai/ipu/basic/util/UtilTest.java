/*
 * Checks coded error messages: IpuUtility and IpuBaseException look up message texts in registered
 * bundles, and an IpuAbstractException subclass names its own bundle. Also covers helpers that
 * walk cause chains and format stack traces, and PerformUtil output captured from System.out.
 */
package com.ai.ipu.basic.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.MissingResourceException;

import org.junit.Test;

public class UtilTest {

    /**
     * Its code lookups go to the bundle named by getMessagesConfig, separate from the registered
     * base bundle.
     */
    public static class OrderException extends IpuAbstractException {
        public OrderException(String code) {
            super(code);
        }

        public OrderException(String code, String... matcher) {
            super(code, matcher);
        }

        protected String getMessagesConfig() {
            return "com.ai.ipu.basic.util.abs_msg";
        }
    }

    /**
     * Runs the action and returns what it threw. If nothing is thrown, the AssertionError is not a
     * RuntimeException, so it escapes the catch.
     */
    private static RuntimeException thrown(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            return e;
        }
        throw new AssertionError("nothing thrown");
    }

    @Test
    public void codedMessagesFromBundles() {
        // Registration is global. Registering the same base name again is expected to throw the
        // "already registered" message checked below.
        IpuUtility.registerCode("com.ai.ipu.basic.util.base_msg");
        // The two arguments fill the message placeholders in order, giving "User tom not found in
        // db".
        IpuBaseException e = (IpuBaseException) thrown(() -> IpuUtility.errorCode("E100", "tom", "db"));
        assertEquals("E100", e.getCode());
        assertEquals("User tom not found in db", e.getMessage());
        assertEquals("纯文本", thrown(() -> IpuUtility.errorCode("E101")).getMessage());
        // An unregistered code is expected to give a null message rather than throw a lookup
        // error.
        assertNull(thrown(() -> IpuUtility.errorCode("E999")).getMessage());
        IpuBaseException plain = new IpuBaseException("own text");
        plain.setCode("E999");
        // An explicit message takes precedence over the code's bundle text.
        assertEquals("own text", plain.getMessage());
        assertEquals("[com.ai.ipu.basic.util.base_msg]已经注册",
                thrown(() -> IpuBaseException.registerCode("com.ai.ipu.basic.util.base_msg")).getMessage());

        OrderException o = new OrderException("A200", "7");
        assertEquals("A200", o.getCode());
        assertEquals("Order 7 failed", o.getMessage());
        RuntimeException r = thrown(() -> IpuUtility.errorCode(OrderException.class, "A201"));
        assertTrue(r instanceof OrderException);
        assertEquals("没有参数", r.getMessage());
        assertEquals("Order 9 failed", thrown(() -> IpuUtility.errorCode(OrderException.class, "A200", "9")).getMessage());
        // An unknown code in OrderException's bundle is expected to surface as
        // MissingResourceException from the constructor.
        assertTrue(thrown(() -> new OrderException("A999")) instanceof MissingResourceException);
        // an exception class without a (String) constructor
        assertTrue(thrown(() -> IpuUtility.errorCode(UnsupportedOperationException.class, "A200", "x", "y"))
                instanceof IpuBaseException);
    }

    @Test
    public void errorsAndCauses() {
        IOException root = new IOException("root");
        RuntimeException chain = new RuntimeException("top", new IllegalStateException("mid", root));
        // The bottom of top, then mid, then root is the IOException, so its message is "root".
        assertEquals("root", IpuUtility.getBottomMessage(chain));
        assertSame(root, IpuUtility.getBottomException(chain));
        assertEquals("", IpuUtility.getBottomMessage(null));
        RuntimeException wrapped = thrown(() -> IpuUtility.error(root));
        // A checked exception is expected to be wrapped in IpuBaseException with the original as
        // its cause, while an IpuBaseException is rethrown as is.
        assertTrue(wrapped instanceof IpuBaseException);
        assertSame(root, wrapped.getCause());
        IpuBaseException own = new IpuBaseException("own");
        assertSame(own, thrown(() -> IpuUtility.error(own)));
        assertSame(root, thrown(() -> IpuUtility.error("msg", root)).getCause());

        String trace = IpuBaseException.getStackTraceMessage(chain);
        // The trace starts with the exception's toString, the line separator, and a tab before the
        // first "at" frame.
        assertTrue(trace.startsWith("java.lang.RuntimeException: top" + IpuBasicConstant.LINE_SEPARATOR + "\tat "));
        assertTrue(trace.contains("Caused by: java.lang.IllegalStateException: mid"));
        assertTrue(trace.contains("Caused by: java.io.IOException: root"));
        // " more" comes from the "... n more" lines printed for frames shared with the enclosing
        // trace.
        assertTrue(trace.contains(" more"));
    }

    @Test
    public void performUtilPrintsTimeAndMemory() {
        // System.out is swapped for a buffer, and the finally block restores it even if an
        // assertion fails.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // Backdating the start by 1500 ms makes endTime return at least 1500 and print 1.5
            // seconds.
            assertTrue(PerformUtil.endTime(PerformUtil.startTime() - 1500) >= 1500);
            PerformUtil.memoryInfo();
        } finally {
            System.setOut(old);
        }
        String text = out.toString();
        assertTrue(text, text.contains("时间耗费情况(秒):1.5"));
        // (?s) lets .* match across line breaks, since the memory line follows the timing line.
        assertTrue(text, text.matches("(?s).*内存使用情况:\\(k\\)\t总计:\\d+\t耗用:\\d+ 百分比:\\d+%\t空闲:\\d+ 百分比:\\d+%.*"));
    }
}
