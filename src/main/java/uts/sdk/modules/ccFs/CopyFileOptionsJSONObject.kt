/*
 * JSON-object form of CopyFileOptions; srcPath and destPath are lateinit and throw if read while
 * unset, while the callbacks start as null.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CopyFileOptionsJSONObject : UTSJSONObject() {
    public open lateinit var srcPath: String
    public open lateinit var destPath: String
    public open var success: UTSCallback? = null
    public open var fail: UTSCallback? = null
    public open var complete: UTSCallback? = null
}
