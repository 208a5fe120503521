/*
 * Round-trips a map through DefaultSerializable and its gzip layer, then checks the failure rules:
 * null or empty input yields null, while empty gzip input, null or garbage bytes and a
 * non-serializable object each raise IpuBaseException.
 */
package com.ai.ipu.basic.util.serial;

import static org.junit.Assert.*;

import com.ai.ipu.basic.util.IpuBaseException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SerializableTest {
    private final ISerializable serial = new DefaultSerializable();

    @Test
    public void serializeWithGzip() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("k", "值");
        map.put("n", 42);
        // encode gives the plain serialized bytes and encodeGzip wraps them; decodeGzip must give
        // back exactly those bytes before decode rebuilds an equal map.
        byte[] bytes = serial.encode(map);
        byte[] zipped = serial.encodeGzip(bytes);
        assertEquals(0x1f, zipped[0] & 0xff); // gzip magic
        assertEquals(0x8b, zipped[1] & 0xff);
        assertArrayEquals(bytes, serial.decodeGzip(zipped));
        assertEquals(map, serial.decode(serial.decodeGzip(zipped)));
    }

    @Test
    public void emptyAndBrokenInput() {
        assertNull(serial.encode(null));
        assertNull(serial.encode(""));
        assertNull(serial.decode(new byte[0]));
        // fail() throws AssertionError, which the catch does not take, so any call here that
        // returns normally fails the test.
        for (Runnable r : new Runnable[] {() -> serial.encodeGzip(new byte[0]), () -> serial.decodeGzip(null),
                () -> serial.decodeGzip(new byte[] {1, 2, 3}), () -> serial.decode(new byte[] {1, 2, 3}),
                () -> serial.encode(new Object())}) {
            try {
                r.run();
                fail();
            } catch (IpuBaseException expected) {
            }
        }
    }
}
