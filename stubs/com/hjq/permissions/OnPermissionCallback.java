// Stand-in for XXPermissions (com.hjq.permissions), not served by any registry: the callback PermissionExecutor implements.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** @param all 是否全部授予 */
    void onGranted(List<String> permissions, boolean all);

    /** @param never 是否有被永久拒绝(不再询问)的权限 */
    void onDenied(List<String> permissions, boolean never);
}
