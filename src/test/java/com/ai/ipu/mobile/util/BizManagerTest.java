/*
 * Writes a temporary server-data.xml with two actions on the local Greeter class, points
 * TemplateManager at that folder, then runs the actions through BizManager. It checks the result
 * of a working method, the encrypt flag read per action, a null result for a null action name, and
 * the error raised for an action whose method does not exist.
 */
package com.ai.ipu.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.s3xprem.Start;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Data actions named in config/server-data.xml run their local business class. */
@RunWith(RobolectricTestRunner.class)
public class BizManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Public and static with a public method, because the config names it only by class name and
     * method name.
     */
    public static class Greeter {
        public IData greet(IData in) {
            IData out = new DataMap();
            out.put("text", "你好," + in.getString("name"));
            return out;
        }
    }

    @Test
    public void actionRunsItsConfiguredBusinessMethod() throws Exception {
        // Clears the cached ServerDataConfig actions and other static state, so this test's file
        // is the one that is read.
        Start.reset();
        File base = tmp.newFolder();
        new File(base, "config").mkdirs();
        Files.write(new File(base, "config/server-data.xml").toPath(), ("<ACTIONS>"
                + "<ACTION name=\"Greet\" class=\"" + Greeter.class.getName() + "\" method=\"greet\" encrypt=\"true\"/>"
                + "<ACTION name=\"Broken\" class=\"" + Greeter.class.getName() + "\" method=\"nope\"/>"
                + "</ACTIONS>").getBytes("UTF-8"));
        // The base path ends in a separator, as the folder that holds config/server-data.xml.
        TemplateManager.initBasePath(base.getAbsolutePath() + "/");

        IData in = new DataMap();
        in.put("name", "张三");
        assertEquals("你好,张三", BizManager.execute(null, "Greet", in).getString("text"));
        assertTrue(ServerDataConfig.isEncrypt("Greet"));
        // An action with no encrypt attribute reads as not encrypted.
        assertFalse(ServerDataConfig.isEncrypt("Broken"));
        // A null action name yields a null result rather than an exception.
        assertNull(BizManager.execute(null, null, in));
        try {
            // "Broken" names the method "nope", which Greeter does not have, so the call must
            // throw.
            BizManager.execute(null, "Broken", in);
            fail();
        } catch (IpuMobileException e) {
            assertEquals("执行Broken失败!", e.getMessage());
            // The outer message names the action; the message getBottomMessage returns is the
            // missing method name followed by Messages.ACTION_NOT_SPECIFY.
            assertEquals("nope" + Messages.ACTION_NOT_SPECIFY, IpuMobileUtility.getBottomMessage(e));
        }
    }
}
