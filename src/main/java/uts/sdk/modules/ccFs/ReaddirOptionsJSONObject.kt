/*
 * Options for a directory listing as a JSON object, with callbacks held as untyped UTSCallback
 * values.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ReaddirOptionsJSONObject : UTSJSONObject() {
    /**
     * Reading this before it is set throws, because lateinit has no default value.
     */
    open lateinit var path: String
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
