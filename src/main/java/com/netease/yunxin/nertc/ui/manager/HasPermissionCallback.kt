/*
 * Maps a permission outcome onto one call of an optional NECallback, with null as the success
 * value.
 */
package com.netease.yunxin.nertc.ui.manager

import com.netease.yunxin.nertc.ui.callback.NECallback
import com.netease.yunxin.nertc.ui.permission.PermissionCallback

/**
 * 将权限请求结果转发给 [callback]：已授权时回调成功，拒绝或仍在请求中时回调错误
 */
internal class HasPermissionCallback(private val callback: NECallback<Void?>?) :
    PermissionCallback() {
    override fun onGranted() {
        if (callback != null) {
            callback.onSuccess(null)
        }
    }

    override fun onDenied() {
        callback?.onError(-1, "Permission denied")
    }

    /**
     * A pending request reports the same -1 error as a denial, so callers cannot tell the two
     * apart.
     */
    override fun onRequesting() {
        callback?.onError(-1, "Permission denied")
    }
}
