// Stand-in for XXPermissions (com.hjq.permissions), not served by any registry: answers from Android's permission state and requests through the activity (a headless fragment receives the result).
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grants come from checkSelfPermission alone, with none of XXPermissions' handling of special
 * permissions; request() adds a headless fragment that asks on its first onResume, reports granted
 * and denied lists, and removes itself.
 */
public final class XXPermissions {

    /** 接收权限申请结果的无界面Fragment的tag */
    public static final String FRAGMENT_TAG = "XXPermissions";

    /** 申请过的权限：申请过、未授予且系统不再要求说明理由的视为永久拒绝 */
    private static final Set<String> requested = new HashSet<String>();

    private final Activity activity;
    private String[] permissions = new String[0];

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * 申请权限，结果回调callback；已全部授予时直接回调
     */
    public void request(OnPermissionCallback callback) {
        if (isGranted(activity, permissions)) {
            callback.onGranted(Arrays.asList(permissions), true);
            return;
        }
        synchronized (requested) {
            requested.addAll(Arrays.asList(permissions));
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        return getDenied(context, permissions).isEmpty();
    }

    public static List<String> getDenied(Context context, String... permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Unlike XXPermissions, which looks only at grant and rationale state, this answers false for
     * any permission not passed to request() in this process.
     */
    public static boolean isPermanentDenied(Activity activity, String permission) {
        synchronized (requested) {
            if (!requested.contains(permission)) {
                return false;
            }
        }
        return activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 打开本应用的权限设置页
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions, int requestCode) {
        // The permissions list is ignored: this always opens the app details page, where
        // XXPermissions picks a page by permission.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 发起申请并接收结果，之后移除自己
     */
    public static class PermissionFragment extends Fragment {
        public static final int REQUEST_CODE = 0x5850;

        String[] permissions;
        OnPermissionCallback callback;
        private boolean asked;

        /** 申请中的权限 */
        public String[] getPermissions() {
            return permissions;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (!asked) {
                asked = true;
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            Activity activity = getActivity();
            List<String> granted = new ArrayList<String>();
            List<String> denied = new ArrayList<String>();
            boolean never = false;
            for (int i = 0; i < perms.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(perms[i]);
                } else {
                    denied.add(perms[i]);
                    never |= activity != null && !activity.shouldShowRequestPermissionRationale(perms[i]);
                }
            }
            OnPermissionCallback result = callback;
            callback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (!granted.isEmpty()) {
                result.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                result.onDenied(denied, never);
            }
        }
    }
}
