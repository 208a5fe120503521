/*
 * Turns on check_permissions_at_startup in MobileConfig's value map, starts MainActivity and
 * checks which permissions it asks for at start. It then answers the request with one permission
 * denied and checks the warning dialog. It also checks that MobilePermissionConfig maps a short
 * name to the manifest permission string and keeps an unknown name as it is.
 */
package com.ai.ipu.mobile.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.MobilePermissionConfig;
import com.ai.ipu.s3xprem.MainActivity;
import com.ai.ipu.s3xprem.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/** Startup permissions: the manifest's dangerous permissions (mobile-permission.xml) are asked for at start. */
@RunWith(RobolectricTestRunner.class)
public class DynamicPermissionUtilTest {

    /**
     * MobileConfig's private value map, reached by reflection; it belongs to the instance
     * getInstance returns, so an entry written here remains for later tests unless it is removed.
     */
    private Map<String, String> config() {
        return ReflectionHelpers.getField(MobileConfig.getInstance(), "values");
    }

    /**
     * Removes the startup check so later tests in the same run start without it.
     */
    @After
    public void tearDown() {
        config().remove("check_permissions_at_startup");
    }

    @Test
    public void startAsksForDangerousPermissionsAndWarnsOnDenial() {
        Start.reset();
        // "CAMERA" becomes the full manifest name, and "SMS" is passed through unchanged.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, "SMS"},
                MobilePermissionConfig.getPermissions(new String[]{"CAMERA", "SMS"}));
        config().put("check_permissions_at_startup", "true");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(DynamicPermissionUtil.PERMISSION_REQUEST, request.requestCode);
        // Compared as sets, so the order in which the activity lists the permissions does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)),
                new HashSet<>(Arrays.asList(request.requestedPermissions)));

        // A new int array is all 0, which is PERMISSION_GRANTED, so only the first permission ends
        // up denied.
        int[] results = new int[request.requestedPermissions.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        // Calling the activity's callback directly plays the system's answer to the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("部分权限未开启，可能会影响应用正常运行?", shadowOf(dialog).getMessage().toString());
    }
}
