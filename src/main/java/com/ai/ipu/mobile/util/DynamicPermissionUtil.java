/*
 * Finds which permissions declared in the app manifest still need a runtime grant and asks for
 * them at startup. getPermission reads the requested permissions from PackageManager.
 * checkPermission keeps those that MobilePermissionConfig lists as dangerous and that are
 * currently denied. requestUngrantedPermissions lets the activity's own permission UI handle them
 * before falling back to the system dialog. The check runs only when the
 * check_permissions_at_startup setting equals "true", ignoring case.
 */
package com.ai.ipu.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ai.ipu.mobile.frame.activity.TemplateMainActivity;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.MobilePermissionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态权限处理
 */
public class DynamicPermissionUtil {

    /**
     * Request code passed to requestPermissions; the grant result reaches the activity's
     * onRequestPermissionsResult with this value.
     */
    public static final int PERMISSION_REQUEST = 1001;

    /**
     * 获取manifest文件申请的权限
     *
     * @param context
     * @return
     */
    private static String[] getPermission(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // The second lookup asks for GET_PERMISSIONS. requestedPermissions is null when the
            // manifest declares none, and checkPermission treats that as nothing to request.
            info = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            IpuMobileLog.e("DynamicPermissionUtil", "Could'nt retrieve permissions for package");
            return null;
        }
    }

    public static boolean requestUngrantedPermissions(TemplateMainActivity activity) {
        // Returns true when a permission flow starts, through either the activity's UI or the
        // system request. Otherwise the activity's UI is still offered with null, and its answer
        // decides the result.
        if ("true".equalsIgnoreCase(MobileConfig.getInstance().getConfigValue("check_permissions_at_startup"))) {
            //版本大于6.0才需要动态申请权限
            String[] permissionArray = getPermission(activity);
                String[] needRequestPermissionList = checkPermission(activity, permissionArray);
                if ( needRequestPermissionList != null && needRequestPermissionList.length != 0 ) {
                    // A false return from showPermissionUI means the activity did not take over,
                    // so the system dialog is requested directly.
                    if (!activity.showPermissionUI(needRequestPermissionList)) {
                        requestUngrantedPermissions(activity, needRequestPermissionList);
                    }
                    return true;
                }
        }
        if( activity.showPermissionUI(null)){
            return true;
        }
        return false;
    }

    /**
     * 动态申请
     */
    public static void requestUngrantedPermissions(Activity activity, String [] needRequestPermissionList) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(needRequestPermissionList, PERMISSION_REQUEST);
        }
    }

    /**
     * 检查权限
     */
    private static String[] checkPermission(Activity activity, String[] permissionArray){
        List<String> needRequestPermissionList = new ArrayList<>();
        // 未读取到权限列表时视为无需申请
        if (permissionArray == null) {
            return new String[0];
        }
        for(String permission:permissionArray){
            // A permission is kept only if it appears among the map's values, the device runs API
            // 23 or later, and checkSelfPermission reports it denied. Below API 23 the result is
            // always empty.
            Map<String, String> dangerousPermissionMap = MobilePermissionConfig.getDangerousPermission();
            if (Build.VERSION.SDK_INT >= 23) {
                if(dangerousPermissionMap.containsValue(permission)) {
                    if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                        needRequestPermissionList.add(permission);
                    }
                }
            }
        }
        String [] needRequestPermissionArray =  new String[needRequestPermissionList.size()];
        needRequestPermissionArray = needRequestPermissionList.toArray(needRequestPermissionArray);
        return needRequestPermissionArray;
    }

}
