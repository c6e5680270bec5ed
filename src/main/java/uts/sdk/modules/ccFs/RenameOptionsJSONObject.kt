/*
 * Options for a rename as a JSON object, with callbacks held as untyped UTSCallback values.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class RenameOptionsJSONObject : UTSJSONObject() {
    /**
     * Both paths are lateinit, so reading either one before it is set throws.
     */
    open lateinit var oldPath: String
    open lateinit var newPath: String
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
