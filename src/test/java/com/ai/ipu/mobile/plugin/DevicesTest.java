/*
 * Checks page actions that reach device hardware, using Robolectric shadows in place of the phone:
 * calling and dialing, vibration, SMS, fingerprint, location, and the permission dialogs. Tests
 * start a PluginHost page, then either call and read the result directly, or send and later await
 * the callback id's result. Asynchronous effects are polled with PluginHost.until. grant,
 * dialogTitled and answerPermissionRequest share the permission handling. The SentSms provider
 * supplies the messages the SMS action reads back.
 */
package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.SmsManager;

import com.ai.ipu.mobile.common.fingerprint.FingerprintDialog;
import com.ai.ipu.mobile.util.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** Actions that reach the phone's hardware (Robolectric's telephony, vibrator, fingerprint, location). */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Grants on the shared application, so any activity in the test sees the permissions.
     */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Stands in for the SMS content provider, returning three fixed rows whatever the query asks.
     */
    public static class SentSms extends TestProvider {
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Values are placed by position into the caller's projection, so the caller's column
            // order decides what each value means.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] { 1, "10086", "hi there", 1700000000000L, 2 });
            c.addRow(new Object[] { 2, "10086", "from them", 1700000001000L, 1 });
            c.addRow(new Object[] { 3, "10010", "other", 1700000002000L, 2 });
            return c;
        }
    }

    @Test
    public void callDialsOrCallsAndShockVibrates() {
        grant(Manifest.permission.CALL_PHONE);
        PluginHost page = PluginHost.start();
        // false asks for the dialer; true at the next send asks for a direct call.
        page.send("call", "10086", false);
        assertTrue(PluginHost.until(() -> shadowOf(page).peekNextStartedActivity() != null, 5000));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        page.send("call", "10086", true);
        assertTrue(PluginHost.until(() -> shadowOf(page).peekNextStartedActivity() != null, 5000));
        assertEquals(Intent.ACTION_CALL, shadowOf(page).getNextStartedActivity().getAction());
        // The page asks for 100, but the test expects a 500 ms vibration.
        page.send("shock", 100);
        Vibrator v = (Vibrator) page.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(PluginHost.until(() -> shadowOf(v).getMilliseconds() == 500, 5000));
        // An action with no handler here answers with an error.
        assertTrue(page.call("beep").startsWith("err:"));
    }

    @Test
    public void smsSendsAtOnceOrThroughTheSmsAppAndReportsSentMessagesOnReturn() {
        grant(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        // Registers SentSms under the "sms" authority so the SMS action's query reaches it.
        Robolectric.setupContentProvider(SentSms.class, "sms");
        // Built with a controller so the test can pause and resume the activity later.
        ActivityController<PluginHost> c = Robolectric.buildActivity(PluginHost.class).setup();
        PluginHost page = c.get();
        // true sends at once through SmsManager and shows a success toast.
        page.send("sms", "10086", "hi", true);
        assertTrue(PluginHost.until(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null, 5000));
        assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hi", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertTrue(PluginHost.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(Messages.SMS_SUCCESS), 5000));
        // false opens the SMS app with the address as an extra. The callback stays open until the
        // page is resumed.
        String cb = page.send("sms", "10086", "hi there", false);
        assertTrue(PluginHost.until(() -> shadowOf(page).peekNextStartedActivity() != null, 5000));
        assertEquals("10086", shadowOf(page).getNextStartedActivity().getStringExtra("address"));
        // Returning to the page answers the callback with sent messages, which must exclude the
        // row for another number.
        c.pause().resume();
        String sent = page.await(cb, 5000);
        assertTrue(sent, sent.startsWith("ok:[{") && sent.contains("\"body\":\"hi there\"") && !sent.contains("other"));
        // A second pause/resume must not answer the same callback again.
        int before = page.js.size();
        c.pause().resume();
        // Always false, so this only waits the full 300 ms for any late JavaScript.
        PluginHost.until(() -> false, 300);
        for (String js : page.js.subList(before, page.js.size())) {
            assertTrue(js, !js.contains("'" + cb + "'"));
        }
    }

    @Test
    public void fingerprintSupportAndAuthentication() {
        PluginHost page = PluginHost.start();
        // Without fingerprint hardware the answer is "ok:1"; once the feature, hardware and an
        // enrolled print are present it becomes "ok:0".
        assertEquals("ok:1", page.call("isSupportFingerprintAuthentication"));
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager fm = page.getSystemService(FingerprintManager.class);
        ((ShadowFingerprintManager) Shadow.extract(fm)).setIsHardwareDetected(true);
        ((ShadowFingerprintManager) Shadow.extract(fm)).setDefaultFingerprints(1);
        assertEquals("ok:0", page.call("isSupportFingerprintAuthentication"));
        String cb = page.send("fingerprintAuthentication", "验证指纹", "请按压指纹", "fingerprinticon");
        assertTrue(PluginHost.until(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof FingerprintDialog && d.isShowing()), 5000));
        // authenticationSucceeds throws until the dialog is listening, so it is retried until it
        // goes through.
        assertTrue(PluginHost.until(() -> {
            try {
                ((ShadowFingerprintManager) Shadow.extract(fm)).authenticationSucceeds();
                return true;
            } catch (IllegalStateException listeningNotYet) {
                return false;
            }
        }, 5000));
        assertEquals("ok:0", page.await(cb, 5000));
    }

    @Test
    public void startLocationAnswersTheFirstFix() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PluginHost page = PluginHost.start();
        String cb = page.send("startLocation");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated repeatedly, since the listener may not be registered yet. Each
        // round waits 50 ms for the callback.
        assertTrue(PluginHost.until(() -> {
            shadowOf(lm).simulateLocation(fix);
            return page.await(cb, 50) != null;
        }, 5000));
        // Only the first fix answers; the key is "longtitude" as the action produces it.
        assertEquals("ok:{\"latitude\":31.2,\"longtitude\":121.5}", page.await(cb, 10));
    }

    /**
     * Returns the first showing AlertDialog with exactly this title, or null when none is showing.
     */
    static Dialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void permissionDeniedReportsErrorAndDeniedForGoodLeadsToSettings() {
        PluginHost page = PluginHost.start();
        String title = page.getString(com.ai.ipu.mobile.framework.R.string.ipu_permission_dialog_title);
        // denied: the hint, the system request refused, the page told
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        String cb = page.send("call", "10086", false);
        assertTrue(PluginHost.until(() -> dialogTitled(title) != null, 5000));
        assertEquals(page.getString(com.ai.ipu.mobile.framework.R.string.ipu_permission_msg_call_on_request),
                String.valueOf(shadowOf((AlertDialog) dialogTitled(title)).getMessage()));
        ((AlertDialog) dialogTitled(title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Every requested permission is refused, so the page gets the error callback.
        answerPermissionRequest(page, PackageManager.PERMISSION_DENIED);
        assertEquals("err:Permission Error", page.await(cb, 5000));
        // denied for good: the settings prompt; back from settings with the permission, the action runs
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        page.send("call", "10086", false);
        assertTrue(PluginHost.until(() -> dialogTitled(title) != null, 5000));
        ((AlertDialog) dialogTitled(title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answerPermissionRequest(page, PackageManager.PERMISSION_DENIED);
        assertTrue(PluginHost.until(() -> dialogTitled(title) != null, 5000));
        AlertDialog settings = (AlertDialog) dialogTitled(title);
        assertEquals(page.getString(com.ai.ipu.mobile.framework.R.string.ipu_permission_msg_call),
                String.valueOf(shadowOf(settings).getMessage()));
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings screen is opened for a result, so returning from it can retry the action.
        assertTrue(PluginHost.until(() -> shadowOf(page).peekNextStartedActivityForResult() != null, 5000));
        Intent go = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, go.getAction());
        // Granted before the return, so the retried call succeeds.
        grant(Manifest.permission.CALL_PHONE);
        shadowOf(page).clearNextStartedActivities();
        // Delivering the result for the same intent makes the action run again, which opens the
        // dialer.
        shadowOf(page).receiveResult(go, 0, null);
        assertTrue(PluginHost.until(() -> shadowOf(page).peekNextStartedActivity() != null, 5000));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
    }

    /** The system's answer to the permission request, delivered to the requester. */
    static void answerPermissionRequest(PluginHost page, int result) {
        assertTrue(PluginHost.until(() -> shadowOf(page).peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Each requested permission gets the same result.
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        // The result goes to the fragment the permission library adds under its tag, with the
        // request code from the started request.
        android.app.Fragment requester = page.getFragmentManager().findFragmentByTag(com.hjq.permissions.XXPermissions.FRAGMENT_TAG);
        requester.onRequestPermissionsResult(request.requestCode, names, results);
    }
}
