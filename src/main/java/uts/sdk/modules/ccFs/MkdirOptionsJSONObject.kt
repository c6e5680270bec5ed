/*
 * JSON-object form of MkdirOptions; path is lateinit and throws if read before it is set, while
 * recursive and the UTSCallback fields default to null.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MkdirOptionsJSONObject : UTSJSONObject() {
    public open lateinit var path: String
    public open var recursive: Boolean? = null
    public open var success: UTSCallback? = null
    public open var fail: UTSCallback? = null
    public open var complete: UTSCallback? = null
}
