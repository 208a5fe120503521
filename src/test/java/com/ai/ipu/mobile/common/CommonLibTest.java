/*
 * Exercises library helpers that have no screens. It covers pinyin grouping of contacts, a
 * DBInstance subclass opened on the app context, and LifeCycleManger's listener hub driven by a
 * real activity lifecycle. It also covers LoginUtil's preference storage and MobileCache. Each
 * test builds the state it checks on the Robolectric application.
 */
package com.ai.ipu.mobile.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.ai.ipu.mobile.common.contacts.helper.ContactsRecord;
import com.ai.ipu.mobile.common.contacts.helper.HashList;
import com.ai.ipu.mobile.common.contacts.util.PinyinTool;
import com.ai.ipu.mobile.common.db.DBInstance;
import com.ai.ipu.mobile.common.lifecycle.IpuLifeCycleCallback;
import com.ai.ipu.mobile.common.lifecycle.LifeCycleManger;
import com.ai.ipu.mobile.common.screenlock.util.LoginUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Library helpers of common/**: contacts grouping, the database base class, the life-cycle hub. */
@RunWith(RobolectricTestRunner.class)
public class CommonLibTest {

    @Test
    public void pinyinGroupsContactsByInitialWithExtrasFirstAndOthersLast() {
        List<ContactsRecord> list = new ArrayList<ContactsRecord>();
        // Mixes Chinese names, Latin names in both cases and one name starting with a digit.
        for (String name : new String[] { "张三", "bob", "李四", "1号", "Alice", "赵六" }) {
            list.add(new ContactsRecord(name));
        }
        // The second list holds extra records that come first in the result, ahead of every
        // initial group.
        HashList<String, ContactsRecord> groups = PinyinTool.categories(list,
                Arrays.asList(new ContactsRecord("我的群组")));
        List<String> seen = new ArrayList<String>();
        // Joins each group's values with spaces in order, so one assertion checks both the group
        // order and the order within each group.
        for (int i = 0; i < groups.typeSize(); i++) {
            StringBuilder sb = new StringBuilder();
            for (ContactsRecord r : groups.getValues(i)) {
                sb.append(r.getValue()).append(' ');
            }
            seen.add(sb.toString().trim());
        }
        // Expected: the extra group, then separate groups for A and b with case ignored, then L,
        // then Z holding two names in input order, and the digit-led name last.
        assertEquals(Arrays.asList("我的群组", "Alice", "bob", "李四", "张三 赵六", "1号"), seen);
    }

    @Test
    public void dbInstanceOpensNamedDatabaseAtVersion() {
        final List<String> created = new ArrayList<String>();
        // The anonymous subclass supplies the table and records each onCreate call with the name
        // the base class was given.
        DBInstance db = new DBInstance(RuntimeEnvironment.getApplication(), "ipu_test.db", 3) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE t (k TEXT)");
                created.add(getDBName());
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int o, int n) {
            }
        };
        // Asking for the writable database creates the file at version 3, which runs onCreate once
        // before the insert.
        SQLiteDatabase d = db.getWritableDatabase();
        d.execSQL("INSERT INTO t VALUES (?)", new Object[] { "v" });
        assertEquals(3, d.getVersion());
        assertEquals(Arrays.asList("ipu_test.db"), created);
        db.close();
    }

    @Test
    public void lifeCycleCallbackForwardsResumeAndPauseToListener() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the callback with the application so activity lifecycle events reach
        // LifeCycleManger.
        LifeCycleManger.registerLifeCycle(app, new IpuLifeCycleCallback());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        final List<String> events = new ArrayList<String>();
        LifeCycleManger.createListener(controller.get(), new LifeCycleManger.Listener() {
            public void onResumeEvent(Activity a) {
                events.add("resume");
            }

            public void onPauseEvent(Activity a) {
                events.add("pause");
            }
        });
        // One resume and one pause reach the listener. The resume after removeListner must not add
        // a third event.
        controller.start().resume().pause();
        LifeCycleManger.removeListner(controller.get());
        controller.resume();
        assertEquals(Arrays.asList("resume", "pause"), events);
    }

    @Test
    public void loginUtilKeepsGesturePasswordAndUserAndMobileCacheKeepsValues() {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing stored yet, the password reads as an empty string.
        assertEquals("", LoginUtil.getPassword(app));
        LoginUtil.reSetUserName(app, "u1");
        assertEquals("u1", LoginUtil.getUserName(app));
        // Writes a value under the key password into LoginUtil's preference file; resetPassword
        // must then leave the password empty.
        app.getSharedPreferences(LoginUtil.passfileName, 0).edit().putString("password", "x").commit();
        LoginUtil.resetPassword(app);
        assertEquals("", LoginUtil.getPassword(app));
        MobileCache.getInstance().put("k", 1);
        assertEquals(1, MobileCache.getInstance().get("k"));
        // After remove, the next get for the same key gives null.
        MobileCache.getInstance().remove("k");
        assertEquals(null, MobileCache.getInstance().get("k"));
    }
}
