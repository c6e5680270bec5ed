/*
 * Holds the share request fields as a JSON-backed object; unlike a typed options class, the
 * success, fail and complete handlers are stored as UTSCallback values instead of Kotlin function
 * types.
 */
package uts.sdk.modules.ccShare

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ShareWithSystemOptionsJSONObject : UTSJSONObject () {
    open var type: String? = null
    open var summary: String? = null
    open var href: String? = null
    open var imageUrl: String? = null
    open var imagePaths: UTSArray<String>? = null
    open var videoPaths: UTSArray<String>? = null
    open var audioPaths: UTSArray<String>? = null
    open var filePaths: UTSArray<String>? = null
    /**
     * Typed as Any, so any value can be stored here.
     */
    open var filterApp: Any? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
