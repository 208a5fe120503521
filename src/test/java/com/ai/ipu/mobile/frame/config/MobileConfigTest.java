/*
 * Checks which address requests go to, in order of precedence. mobile-config.xml gives the
 * default; a full gray user's host and paths override it, and a sub-gray user changes nothing.
 * Addresses set by the page through JsMobileConfig replace the host and resource path while the
 * gray request path stays. Start.reset() clears static state before the test and again before the
 * last check.
 */
package com.ai.ipu.mobile.frame.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.gray.GrayManager;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;
import com.ai.ipu.s3xprem.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where requests go: mobile-config.xml, then a gray user's addresses, then the page-set JsMobileConfig. */
@RunWith(RobolectricTestRunner.class)
public class MobileConfigTest {
    private MobileConfig config;

    @Before
    public void setUp() {
        // Clears static state left by earlier tests so the config starts from mobile-config.xml.
        Start.reset();
        config = MobileConfig.getInstance();
    }

    @Test
    public void grayAndPageSetAddressesOverrideTheConfig() {
        String host = config.getRequestHost();
        assertEquals(host + "/s3xprem/mobiledata", config.getRequestUrl());
        // With no gray user and no page settings the resource URL is empty.
        assertEquals("", config.getResUrl());

        // A sub-gray user is recognised, but the request URL still uses the configured host.
        GrayManager.init(GrayManager.GRAYUSER_SUB_ON, "http://gray", "/g", "/gres");
        assertTrue(GrayManager.isSubGrayUser());
        assertEquals(host + "/s3xprem/mobiledata", config.getRequestUrl());
        GrayManager.init(GrayManager.GRAYUSER_ON, "http://gray", "/g", "/gres");
        assertEquals("http://gray/g/mobiledata", config.getRequestUrl());
        assertEquals("http://gray/gres", config.getResUrl());

        // Setting the host to the value already in effect returns false; a different host returns
        // true.
        assertFalse(JsMobileConfig.setJsReqHost(host));
        assertTrue(JsMobileConfig.setJsReqHost("http://js"));
        assertTrue(JsMobileConfig.setJsResPath("/jsres"));
        // The page-set host is persisted in shared preferences under APP_RECORD.
        assertEquals("http://js", SharedPrefUtil.get("APP_RECORD", "js_req_host"));
        assertEquals("http://js/g/mobiledata", config.getRequestUrl());
        assertEquals("http://js/jsres", config.getResUrl());

        assertTrue(JsMobileConfig.clearJsConfig());
        Start.reset();
        // Clears the page settings and static state and turns gray off, so the URL falls back to
        // the configured host.
        GrayManager.init(GrayManager.GRAYUSER_OFF, null, null, null);
        assertEquals(host + "/s3xprem/mobiledata", config.getRequestUrl());
    }
}
