package com.ai.ipu.mobile.permission;

import com.ai.ipu.mobile.frame.plugin.Plugin;

import java.util.List;

/**
 * 权限申请及回调监听，用于处理业务界面与权限的关联
 */
public interface IPluginPermissionResultListener {

    /**
     * 有权限拒绝时回调
     * @param plugin
     * @param permissions
     * @param permanentlyDenied
     * @param executor
     */
    void onPermissionsDenied(Plugin plugin, List<String> permissions, boolean permanentlyDenied, PermissionExecutor executor);

    /**
     * 权限彻底拒绝时要不要进入权限设置页面
     * @return
     */
    boolean goSettingWhenPermanentDenied();

    /**
     * 从权限设置页面回来后执行该方法
     */
    void onSettingsBack(Plugin plugin);
}
