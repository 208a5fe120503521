/*
 * Checks TimeUtil's current-date strings by pattern and encodeTimestamp's parsing, where the
 * format is picked from the text's length unless a given format reads the whole text. A blank text
 * yields null, and text no format fits must throw IpuBaseException.
 */
package com.ai.ipu.common.date;

import static org.junit.Assert.*;

import com.ai.ipu.basic.util.IpuBaseException;

import java.sql.Timestamp;

import org.junit.Test;

public class TimeUtilTest {

    @Test
    public void datesAndTimestamps() throws Exception {
        assertTrue(TimeUtil.getSysDate().matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(TimeUtil.getSysTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertTrue(TimeUtil.getSysDate("yyyyMM").matches("\\d{6}"));
        // Date-only, compact, month-only and minute forms parse with missing parts set to their
        // lowest value, e.g. "2024-03" gives 2024-03-01 00:00:00.
        assertEquals(Timestamp.valueOf("2024-03-05 00:00:00"), TimeUtil.encodeTimestamp("2024-03-05"));
        assertEquals(Timestamp.valueOf("2024-03-05 00:00:00"), TimeUtil.encodeTimestamp("20240305"));
        assertEquals(Timestamp.valueOf("2024-03-01 00:00:00"), TimeUtil.encodeTimestamp("2024-03"));
        assertEquals(Timestamp.valueOf("2024-03-05 13:04:00"), TimeUtil.encodeTimestamp("2024-03-05 13:04"));
        assertEquals(Timestamp.valueOf("2024-03-05 13:04:05"), TimeUtil.encodeTimestamp("2024-03-05 13:04:05.0"));
        assertEquals(Timestamp.valueOf("2024-03-05 13:04:05"), TimeUtil.encodeTimestamp("yyyyMMddHHmmss", "20240305130405"));
        // a format of another length gives way to the one the text's length picks
        assertEquals(Timestamp.valueOf("2024-03-05 00:00:00"), TimeUtil.encodeTimestamp("yyyy", "2024-03-05"));
        // unless it reads the whole text, as with quoted literals
        assertEquals(Timestamp.valueOf("2024-03-05 00:00:00"), TimeUtil.encodeTimestamp("yyyy'年'MM'月'dd'日'", "2024年03月05日"));
        // A text of one space yields null rather than an exception.
        assertNull(TimeUtil.encodeTimestamp("yyyy", " "));
    }

    @Test
    public void unparsableText() {
        // Five digits, and letters in a date's shape: both must end in IpuBaseException, as any
        // other exception type fails the instanceof check.
        for (String text : new String[] {"20243", "abcd-ef-gh"}) {
            try {
                TimeUtil.encodeTimestamp(text);
                fail(text);
            } catch (Exception e) {
                assertTrue(e instanceof IpuBaseException);
            }
        }
    }
}
