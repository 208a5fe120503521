package com.ai.ipu.s3xprem;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The app's crash handler (IpuCount) ends the process on any uncaught exception: a device process, but here the one
 * test JVM. After each test it is dropped, so a stray thread of an earlier test can't end the later ones.
 */
public class CrashHandlerReset extends RunListener {
    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
