/*
 * Exercises the JSON-backed DataMap and DatasetList. It covers parsing text into nested maps and
 * lists, typed getters that convert between strings and numbers or fall back to defaults, and
 * toString output that parses back to an equal object. It also checks the exceptions raised by
 * malformed text or a non-numeric string.
 */
package com.ailk.common.data.impl;

import static org.junit.Assert.*;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.json.JSONArray;
import com.ailk.common.json.JSONException;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DataTest {

    @Test
    public void dataMapJsonRoundTrip() {
        // The input mixes a numeric string, a plain number, a long beyond the int range, an
        // explicit null, an array of objects inside an object, and a mixed array that nests
        // another array.
        String json = "{\"X_RESULTCODE\":\"0\",\"strategy\":2,\"lat\":\"39.9\",\"big\":12345678901,\"none\":null,"
                + "\"count_servers\":{\"servers\":[{\"ip\":\"127.0.0.1\",\"port\":\"9000\",\"weight\":3},{\"ip\":\"::1\"}]},"
                + "\"tags\":[\"a\",1,true,[2]]}";
        IData data = new DataMap(json);
        assertEquals("0", data.getString("X_RESULTCODE"));
        assertEquals(0, data.getInt("X_RESULTCODE"));
        assertEquals(2, data.getInt("strategy"));
        assertEquals("2", data.getString("strategy"));
        assertEquals(39.9, data.getDouble("lat"), 0);
        // 12345678901 exceeds Integer.MAX_VALUE (2147483647), so getLong must keep the full value.
        assertEquals(12345678901L, data.getLong("big"));
        // An explicit JSON null keeps its key but reads as null, like an absent key; numeric
        // getters give 0 for an absent key unless a default is passed.
        assertTrue(data.containsKey("none"));
        assertNull(data.getString("none"));
        assertNull(data.getString("absent"));
        assertEquals("d", data.getString("absent", "d"));
        assertEquals(0, data.getInt("absent"));
        assertEquals(7, data.getInt("absent", 7));

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> servers = (List<Map<String, Object>>) data.getData("count_servers").get("servers");
        assertEquals("127.0.0.1", servers.get(0).get("ip"));
        assertEquals(9000, data.getData("count_servers").getDataset("servers").getData(0).getInt("port"));
        assertTrue(servers.get(1) instanceof DataMap);
        IDataset tags = data.getDataset("tags");
        assertEquals(4, tags.size());
        assertEquals(Boolean.TRUE, tags.get(2));
        assertTrue(tags.get(3) instanceof IDataset);

        assertEquals(data, new DataMap(data.toString()));
        IData built = new DataMap();
        built.put("n", 1);
        built.put("f", 1.5f);
        built.put("s", "x\"y");
        built.put("sub", data.getData("count_servers"));
        // Both sides are parsed and printed again, so the test does not depend on how the literal
        // is spaced; the escaped quote in the value of s must survive both output and parsing.
        assertEquals(new DataMap("{\"n\":1,\"f\":1.5,\"s\":\"x\\\"y\",\"sub\":" + data.getData("count_servers") + "}").toString(),
                new DataMap(built.toString()).toString());
        // nested values given as JSON text
        built.put("inner", "{\"k\":\"v\"}");
        built.put("list", "[{\"k\":1}]");
        assertEquals("v", built.getData("inner").getString("k"));
        assertEquals(1, built.getDataset("list").getData(0).getInt("k"));
    }

    @Test
    public void datasetListJsonRoundTrip() {
        IDataset list = new DatasetList("[{\"id\":\"p1\",\"n\":{\"a\":[1,2]}},{\"id\":\"p2\"}]");
        assertEquals(2, list.size());
        assertEquals("p2", ((DataMap) list.get(1)).getString("id"));
        assertEquals("p1", list.getData(0).getString("id"));
        assertEquals(list, new DatasetList(list.toString()));
        IData one = new DataMap("{\"k\":\"v\"}");
        IDataset single = new DatasetList(one);
        assertEquals(1, single.size());
        assertEquals("[{\"k\":\"v\"}]", single.toString());
        assertEquals(new DatasetList("[]"), new DatasetList());
    }

    @Test
    public void badJsonAndNumbers() throws Exception {
        // Each case must throw IllegalArgumentException. DataMap rejects non-JSON text and array
        // text, and DatasetList rejects object text. getInt on x1 throws NumberFormatException, a
        // subclass, so the same catch covers it.
        for (Runnable r : new Runnable[] {() -> new DataMap("not json"), () -> new DataMap("[1]"),
                () -> new DatasetList("{}"), () -> new DataMap("{\"n\":\"x1\"}").getInt("n")}) {
            try {
                r.run();
                // fail throws AssertionError, which this catch does not match, so any case that
                // returns normally fails the test.
                fail();
            } catch (IllegalArgumentException expected) { // NumberFormatException included
            }
        }
        assertTrue(new JSONArray("[true,\"x\"]").optBoolean(0, false));
        assertFalse(new JSONArray("[true,\"x\"]").optBoolean(1, false));
        try {
            new JSONArray("{oops");
            fail();
        } catch (JSONException expected) {
        }
    }
}
