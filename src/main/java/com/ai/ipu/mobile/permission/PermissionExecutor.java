/*
 * Checks runtime permissions through XXPermissions before running a subclass's business action.
 * execute runs onPermissionsGranted at once when everything is already granted. Otherwise it
 * registers itself as PluginPermissionManager's current executor, optionally shows a hint dialog,
 * and requests the permissions through XXPermissionCallback. That callback reports a full grant or
 * a denial. On a permanent denial that goSettingWhenPermanentDenied allows, it shows a dialog
 * whose OK button opens the app settings page via goApplicationSettings. The dialog builder and
 * reason provider are static, so one setting applies to every executor.
 */
package com.ai.ipu.mobile.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.framework.R;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.HintDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.Arrays;
import java.util.List;

/**
 * 权限申请执行者，在权限认证完毕后，执行某些操作
 */
public abstract class PermissionExecutor {
    /**
     * 配置此项，可以在请求权限时跳过弹窗提示
     */
    public static final String SKIP_HINT_ON_REQUEST_PERMISSIONS = "skip_hint_on_request_permissions";
    /**
     * Request code passed with the settings-page launch in goApplicationSettings.
     */
    public static final int CODE_GO_SETTING = 58293;
    /**
     * Static, so one builder set through setDialogBuilder replaces the default ConfirmDialog for
     * every executor; null means the built-in dialog is used.
     */
    private static DialogBuilder dialogBuilder;
    /**
     * Optional static provider of dialog texts; when it returns null or empty text, the built-in
     * string resources are used instead.
     */
    private static PermissionsReason customPermissionsReason;
    /**
     * The activity used for string resources, permission checks, dialogs and the settings-page
     * launch.
     */
    private final Activity context;

    public PermissionExecutor(Activity context) {
        this.context = context;
    }

    /**
     * 获取永久拒绝权限时的提示语
     * @param permissions
     * @return
     */
    private String getPermissionSettingTip(List<String> permissions) {
        // 使用自定义提示语
        String tip = customPermissionsReason != null ? customPermissionsReason.getPermissionsReason(permissions) : null;
        // A custom tip wins only when it is non-empty; otherwise fall through to the built-in
        // per-permission messages.
        if (tip != null && !TextUtils.isEmpty(tip)) {
            return tip;
        }
        //使用内置提示语
        String permissionSettingTip;
        String permissionDenied;
        // The permission chosen by getPermanentDeniedPermission picks the message, e.g. [CAMERA,
        // RECORD_AUDIO] with only audio permanently denied yields the audio text.
        if ((permissionDenied = getPermanentDeniedPermission(permissions)) != null) {
            switch (permissionDenied) {
                case "android.permission.ACCESS_FINE_LOCATION":
                    permissionSettingTip = context.getString(R.string.ipu_permission_msg_location);
                    break;
                case "android.permission.RECORD_AUDIO":
                    permissionSettingTip = context.getString(R.string.ipu_permission_msg_audio);
                    break;
                case "android.permission.READ_CONTACTS":
                    permissionSettingTip = context.getString(R.string.ipu_permission_msg_read_contacts);
                    break;
                case "android.permission.CAMERA":
                    permissionSettingTip = context.getString(R.string.ipu_permission_msg_camera);
                    break;
                case "android.permission.CALL_PHONE":
                    permissionSettingTip = context.getString(R.string.ipu_permission_msg_call);
                    break;
                case "android.permission.READ_PHONE_STATE":
                    permissionSettingTip = context.getString(R.string.ipu_permission_msg_phone_state);
                    break;
                case "android.permission.READ_EXTERNAL_STORAGE":
                // Both storage permissions share one message.
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    permissionSettingTip = context.getString(R.string.ipu_permission_msg_storage);
                    break;
                default:
                    permissionSettingTip = context.getString(R.string.ipu_permission_msg_default);
                    break;
            }
        } else {
            // No permanently denied permission was found among several, so a generic text lists
            // them all through List.toString, e.g. "[android.permission.CAMERA,
            // android.permission.CALL_PHONE]".
            permissionSettingTip = "使用功能需要权限：" + permissions;
        }
        return permissionSettingTip;
    }

    /**
     * 获取初次请求权限时的提示语
     * @param permission
     * @return
     */
    private String getPermissionTipOnRequest(String permission) {
        // Same mapping as the settings tip but with the on-request strings; any permission not
        // listed gets the default on-request text.
        switch (permission) {
            case "android.permission.ACCESS_FINE_LOCATION":
                return context.getString(R.string.ipu_permission_msg_location_on_request);
            case "android.permission.RECORD_AUDIO":
                return context.getString(R.string.ipu_permission_msg_audio_on_request);
            case "android.permission.READ_CONTACTS":
                return context.getString(R.string.ipu_permission_msg_read_contacts_on_request);
            case "android.permission.CAMERA":
                return context.getString(R.string.ipu_permission_msg_camera_on_request);
            case "android.permission.CALL_PHONE":
                return context.getString(R.string.ipu_permission_msg_call_on_request);
            case "android.permission.READ_PHONE_STATE":
                return context.getString(R.string.ipu_permission_msg_phone_state_on_request);
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return context.getString(R.string.ipu_permission_msg_storage_on_request);
            default:
                return context.getString(R.string.ipu_permission_msg_default_on_request);
        }
    }

    /**
     * 获取一个被彻底拒绝的权限
     * @param permissions
     * @return
     */
    private String getPermanentDeniedPermission(List<String> permissions) {
        // A single permission is returned without asking XXPermissions, so its specific message is
        // shown even if it is not permanently denied.
        if (permissions.size() == 1) {
            return permissions.get(0);
        }
        for (String permission : permissions) {
            // 只要有一个权限被彻底拒绝，就返回
            if (XXPermissions.isPermanentDenied(context, permission)) {
                return permission;
            }
        }
        // Null makes getPermissionSettingTip use its generic fallback text.
        return null;
    }

    /**
     * 使用自定义Dialog提示用户手动开启权限设置
     * @param permissions
     */
    private void showCustomDialogGoSettings(final List<String> permissions) {

        // Reached from onDenied only when dialogBuilder is set. The OK listener sends the user to
        // settings and leaves this executor registered. The cancel listener reports a permanent
        // denial and clears the current executor.
        dialogBuilder
                .buildCustomDialog(permissions,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The current executor is not cleared here, so it is still
                                // registered in PluginPermissionManager after the settings page
                                // returns.
                                goApplicationSettings(permissions.toArray(new String[0]));
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onPermissionsDenied(permissions, true);
                                PluginPermissionManager.setCurrentpermissionExecutor(null);
                            }
                        }
                )
                .show();
    }

    /**
     * 使用默认的ConfirmDialog提示用户手动开启权限设置
     * @param permissions
     */
    private void showConfirmDialogGoSettings(final List<String> permissions) {

        String title = context.getString(R.string.ipu_permission_dialog_title);
        String message = getPermissionSettingTip(permissions);
        ConfirmDialog confirmDialog;
        // 如果没有自定义Dialog，就使用默认的
        if (dialogBuilder == null) {
            confirmDialog = new ConfirmDialog(context, title, message) {
                @Override
                protected void okEvent() {
                    goApplicationSettings(permissions.toArray(new String[0]));
                }

                @Override
                protected void cancelEvent() {
                    onPermissionsDenied(permissions, true);
                    PluginPermissionManager.setCurrentpermissionExecutor(null);
                }
            };
            confirmDialog.show();
        }
    }

    /**
     * 跳转到权限设置界面
     */
    public void goApplicationSettings(String[] permissions) {
        // Keeps the permissions in PluginPermissionManager for reading after the settings page
        // returns; null permissions are passed on as a null list.
        PluginPermissionManager.setCurrentPermissions(permissions);
        List<String> permissionList = permissions != null ? Arrays.asList(permissions) : null;
        XXPermissions.startPermissionActivity(context, permissionList, CODE_GO_SETTING);
    }

    /**
     * 从权限设置界面回来后执行
     */
    public void onSettingsBack() {

    }

    /**
     * 执行权限检测
     * @param permissions 需要检测的权限清单
     */
    public void execute(String[] permissions) {
        // 检测所有权限是否都授权，如果都授权，执行业务
        if (permissions == null
                || permissions.length == 0
                || XXPermissions.isGranted(context, permissions)) {
            // Null, empty or fully granted input runs the business at once, without registering
            // this executor or showing any dialog.
            onPermissionsGranted();
            return;
        }
        // 执行到这里，说明至少有一个权限未授权
        // 注册这个执行者，在回到本界面之后执行
        PluginPermissionManager.setCurrentpermissionExecutor(this);
        // 如果配置了跳过初次申请权限的弹窗提示，则直接请求权限
        if ("true".equalsIgnoreCase(MobileConfig.getInstance().getConfigValue(SKIP_HINT_ON_REQUEST_PERMISSIONS))) {
            // The hint is skipped only when the config value equals "true", ignoring case; the
            // request then goes straight to XXPermissions.
            XXPermissions.with(context).permission(permissions).request(XXPermissionCallback);
            return;
        }
        String title = context.getString(R.string.ipu_permission_dialog_title);
        // 获取提示语
        String message =null;
        // A custom on-request reason is used first.
        if(customPermissionsReason != null){
            message = customPermissionsReason.getPermissionsReasonOnRequest(permissions);
        }
        // If that reason is null or empty, the text comes from the first still-denied permission,
        // e.g. [CAMERA, CALL_PHONE] with camera already granted shows the call text.
        if(StringUtil.isEmpty(message)){
            List<String> denied = XXPermissions.getDenied(context, permissions);
            message = getPermissionTipOnRequest(denied.get(0));
        }

        final String[] finalPermissions = permissions;
        // The system permission request starts only from this dialog's click event.
        HintDialog hintDialog = new HintDialog(context, message, title) {
            @Override
            protected void clickEvent() {
                // 请求权限
                XXPermissions.with(PermissionExecutor.this.context)
                        .permission(finalPermissions)
                        .request(XXPermissionCallback);
            }
        };
        // 展示弹窗
        hintDialog.show();

    }

    /**
     * Static setter that affects every executor, because the field is read at the moment a denial
     * is handled.
     */
    public static void setDialogBuilder(DialogBuilder dialogBuilder) {
        PermissionExecutor.dialogBuilder = dialogBuilder;
    }

    /**
     * Static setter, read both when execute builds the hint and when the settings tip is built.
     */
    public static void setCustomPermissionsReason(PermissionsReason customPermissionsReason) {
        PermissionExecutor.customPermissionsReason = customPermissionsReason;
    }

    /**
     * Shared by both request paths in execute, the direct request and the one started from the
     * hint dialog.
     */
    OnPermissionCallback XXPermissionCallback = new OnPermissionCallback() {

        @Override
        public void onGranted(List<String> permissions, boolean all) {
            // A partial grant does nothing in this method. The business runs only when every
            // requested permission is granted, and the executor is then cleared.
            if (all) {
                onPermissionsGranted();
                PluginPermissionManager.setCurrentpermissionExecutor(null);
            }
        }

        @Override
        public void onDenied(List<String> permissions, boolean never) {
            // A permanent denial with settings allowed shows a settings dialog (the custom builder
            // if set, else ConfirmDialog), and that dialog clears the executor. Any other denial
            // is reported and the executor is cleared right away.
            if (never && goSettingWhenPermanentDenied()) {
                if (dialogBuilder == null) {
                    showConfirmDialogGoSettings(permissions);
                } else {
                    showCustomDialogGoSettings(permissions);
                }
                // 当前执行者在弹窗的取消回调中清除
            } else {
                onPermissionsDenied(permissions, never);
                PluginPermissionManager.setCurrentpermissionExecutor(null);
            }
        }
    };

    /**
     * 是否在权限被彻底拒绝后引导用户去设置页
     * @return true：使用默认的 false：不使用并在onPermissionsDenied方法中自行处理（错误或文案提示等）
     */
    public boolean goSettingWhenPermanentDenied() {
        // Subclasses return false to skip the settings dialog and get onPermissionsDenied with
        // permanentlyDenied set to true.
        return true;
    }


    /**
     * 自定义的权限请求弹框，有源码概念的开发人员使用
     */
    public interface DialogBuilder {
        /**
         * 创建权限请求弹窗
         * @param permissions
         * @param okclick
         * @param cancelclick
         * @return
         */
        Dialog buildCustomDialog(List<String> permissions, DialogInterface.OnClickListener okclick, DialogInterface.OnClickListener cancelclick);
    }

    /**
     * 自定义的权限说明，用于处理默认提示语不符合需求的情况
     */
    public interface PermissionsReason {
        /**
         * 获取权限被彻底拒绝时弹窗的提示语
         * @param permissions
         * @return
         */
        String getPermissionsReason(List<String> permissions);

        /**
         * 获取请求权限时弹窗的提示语
         * @param permissions
         * @return
         */
        String getPermissionsReasonOnRequest(String[] permissions);
    }

    /**
     * 无权限时调用该方法
     * @param permissions 无权限清单
     * @param permanentlyDenied 是否彻底不允许
     */
    public abstract void onPermissionsDenied(List<String> permissions, boolean permanentlyDenied);

    /**
     * 有权限时调用该方法执行业务
     */
    public abstract void onPermissionsGranted();

}
