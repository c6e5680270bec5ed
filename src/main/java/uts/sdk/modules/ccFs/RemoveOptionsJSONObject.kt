/*
 * Options for a remove as a JSON object; path is lateinit, so reading it while unset throws.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class RemoveOptionsJSONObject : UTSJSONObject() {
    open lateinit var path: String
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
