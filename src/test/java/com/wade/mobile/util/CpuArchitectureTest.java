/*
 * Checks under Robolectric that CpuArchitecture.onDownloadLibs creates files/libs and that
 * copyAssetsLib copies a named asset byte for byte to a path below it. It also checks that a
 * second copy overwrites the first, that the ABI path is LIBS_PATH plus the first supported ABI,
 * and that a missing asset raises IOException.
 */
package com.wade.mobile.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CpuArchitectureTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesAssetByteForByteUnderFilesLibs() throws Exception {
        byte[] lib = new byte[20000]; // a made-up library, not a real one
        // The bytes follow a varying pattern, so a truncated, shifted or reordered copy fails
        // assertArrayEquals.
        for (int i = 0; i < lib.length; i++) lib[i] = (byte) (i * 13 + i / 256);
        // an apk-like zip holding only the asset, served through the app's context
        File apk = tmp.newFile("assets.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/libtest.so"));
            zip.write(lib);
            zip.closeEntry();
        }
        AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        Context app = RuntimeEnvironment.getApplication();
        // The wrapper replaces only getAssets, so the files directory still comes from the
        // application, and the copy lands under app.getFilesDir().
        Context ctx = new ContextWrapper(app) {
            public AssetManager getAssets() {
                return assets;
            }
        };
        CpuArchitecture.onDownloadLibs(app, CpuArchitecture.CPU_ARCHITECTURE_PATH);
        assertTrue(new File(app.getFilesDir(), "libs").isDirectory());
        // The test never creates the x subfolder, so copyAssetsLib has to create it before
        // writing.
        CpuArchitecture.copyAssetsLib(ctx, "libtest.so", "x/libtest.so");
        File copy = new File(app.getFilesDir(), "libs/x/libtest.so");
        assertArrayEquals(lib, Files.readAllBytes(copy.toPath()));
        // a second copy overwrites
        CpuArchitecture.copyAssetsLib(ctx, "libtest.so", "x/libtest.so");
        // A length of 20000 rather than 40000 shows the second copy replaced the file instead of
        // appending to it.
        assertEquals(lib.length, copy.length());

        assertEquals("libs/" + Build.SUPPORTED_ABIS[0] + "/", CpuArchitecture.CPU_ARCHITECTURE_PATH);
        assertTrue(CpuArchitecture.CPU_ARCHITECTURE_PATH.startsWith(CpuArchitecture.LIBS_PATH));
        try {
            CpuArchitecture.copyAssetsLib(ctx, "missing.so", "y/missing.so");
            fail();
        } catch (java.io.IOException expected) {
        }
    }
}
