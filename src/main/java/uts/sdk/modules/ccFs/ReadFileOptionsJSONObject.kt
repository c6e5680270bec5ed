/*
 * UTSJSONObject version of ReadFileOptions; path is lateinit and throws if read before it is set,
 * while encoding and the callbacks start as null.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ReadFileOptionsJSONObject : UTSJSONObject() {
    public open lateinit var path: String
    public open var encoding: String? = null
    public open var success: UTSCallback? = null
    public open var fail: UTSCallback? = null
    public open var complete: UTSCallback? = null
}
