/*
 * Checks SharedPrefUtil's plain and DES-encrypted reads and writes on a named preference file.
 * Also checks DataStoreUtil's puts and callback reads on the default store and the app-record
 * store. DataStore writes finish asynchronously, so await re-reads a key until it shows the
 * expected value. Start.reset runs before each test.
 */
package com.ai.ipu.mobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.mobile.util.IpuDataStoresKt;
import com.ai.ipu.s3xprem.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Key;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import kotlin.Unit;

/** Key-value storage: SharedPrefUtil (plain and DES) and the DataStore helpers. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Before
    public void setUp() {
        Start.reset();
    }

    @Test
    public void sharedPrefsStorePlainAndEncrypted() throws Exception {
        // The stored text must differ from the plain value and read back as the plain value when
        // the same key is passed.
        Key key = DES.getKey("k3y-k3y!");
        SharedPrefUtil.put("S", "secret", "口令", key);
        assertNotEquals("口令", SharedPrefUtil.get("S", "secret"));
        assertEquals("口令", SharedPrefUtil.get("S", "secret", null, key));

        Map<String, Object> values = new HashMap<>();
        values.put("a", "1");
        values.put("b", 2);
        // Puts a map of mixed types; the integer comes back from getAll as an Integer, not as a
        // string.
        SharedPrefUtil.put("S", values);
        assertEquals("1", SharedPrefUtil.get("S", new String[]{"a"}).get("a"));
        assertEquals(2, SharedPrefUtil.getAll("S").get("b"));
        // Removing a key leaves it out of getAll afterwards.
        SharedPrefUtil.remove("S", "a");
        assertNull(SharedPrefUtil.getAll("S").get("a"));
    }

    /** Reads key until it holds value (writes are asynchronous). */
    private static String await(String key, String value, DataStore<Preferences> store) throws Exception {
        String got = null;
        // Retries every 100 ms for up to 15 seconds, and each read waits at most 5 seconds for its
        // callback. A missed poll leaves got null so the loop tries again, and the last value read
        // is returned so a failing assertion shows it.
        for (long end = System.currentTimeMillis() + 15000; !value.equals(got) && System.currentTimeMillis() < end; Thread.sleep(100)) {
            BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
            DataStoreUtil.get(key, v -> {
                result.add(v);
                return Unit.INSTANCE;
            }, "", store);
            got = result.poll(5, TimeUnit.SECONDS);
        }
        return got;
    }

    @Test
    public void dataStoresKeepValues() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null store argument writes to the default store, which getDataStore returns for
        // reading.
        DataStoreUtil.put(Collections.singletonMap("user", "张三"), null);
        assertEquals("张三", await("user", "张三", DataStoreUtil.getDataStore(context)));

        DataStore<Preferences> record = IpuDataStoresKt.getAppRecordDataStore(context);
        DataStoreUtil.put("IS_FIRST", "false", null, record);
        assertEquals("false", await("IS_FIRST", "false", record));
        BlockingQueue<Map<String, String>> all = new ArrayBlockingQueue<>(1);
        // A key that was never written is left out of the result map rather than given a default
        // value.
        DataStoreUtil.get(new String[]{"IS_FIRST", "none"}, m -> {
            all.add(m);
            return Unit.INSTANCE;
        }, record);
        assertEquals(Collections.singletonMap("IS_FIRST", "false"), all.poll(5, TimeUnit.SECONDS));
    }
}
