/*
 * Checks that IpuLoggerFactory falls back to BasicLogger and that BasicLogger forwards to the
 * java.util.logging logger of the same name. The expected mapping is info to INFO, debug to FINE,
 * warn to WARNING and error to SEVERE, with ":" and the exception message added when a throwable
 * is passed. A handler attached to that logger captures each record.
 */
package com.ai.ipu.basic.log;

import static org.junit.Assert.*;

import com.ai.ipu.basic.log.impl.BasicLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void basicLoggerLevels() {
        ILogger log = IpuLoggerFactory.getLogger("ipu.test.logger");
        assertTrue(log instanceof BasicLogger); // no Log4j2Logger on the class path
        assertTrue(IpuLoggerFactory.createLogger(LoggerTest.class) instanceof BasicLogger);
        // Same name as the ILogger above, so the handler is expected to see BasicLogger's records.
        Logger jul = Logger.getLogger("ipu.test.logger");
        List<String> got = new ArrayList<>();
        // ALL lets FINE records through; at the default INFO level the debug calls would be
        // dropped.
        jul.setLevel(Level.ALL);
        jul.addHandler(new Handler() {
            public void publish(LogRecord r) { got.add(r.getLevel() + ":" + r.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        Exception e = new Exception("boom");
        log.info("i");
        log.debug("d");
        log.warn("w");
        log.error("e");
        log.info("i", e);
        log.debug("d", e);
        log.warn("w", e);
        log.error("e", e);
        assertEquals(Arrays.asList("INFO:i", "FINE:d", "WARNING:w", "SEVERE:e",
                "INFO:i:boom", "FINE:d:boom", "WARNING:w:boom", "SEVERE:e:boom"), got);
        // under the default JUL level (INFO) info shows and debug stays hidden
        jul.setLevel(null);
        assertTrue(jul.isLoggable(Level.INFO));
        assertFalse(jul.isLoggable(Level.FINE));
    }
}
