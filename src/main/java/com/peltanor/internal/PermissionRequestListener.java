package com.peltanor.internal;

import java.util.Map;

/**
 * Receives a request's outcome: onGrant with per-permission results, or onCancel naming the
 * permission that stopped it.
 */
public abstract class PermissionRequestListener {

    /**
     * 权限申请结果
     */
    public abstract void onGrant(Map<String,GrantResult> result);

    /**
     * 由于某些必需权限用户拒绝后再次申请,则停止这次的权限申请,一般是需要返回关闭当前页或某种其他操做, 回调此函数
     */
    public abstract void onCancel(String stopPermission);
}
