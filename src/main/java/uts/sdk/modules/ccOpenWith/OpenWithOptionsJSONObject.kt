/*
 * JS-facing options object that openWithByJs wraps into OpenWithOptions before calling openWith.
 */
package uts.sdk.modules.ccOpenWith

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * 各回调字段为 UTSCallback。
 */
open class OpenWithOptionsJSONObject : UTSJSONObject() {
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
