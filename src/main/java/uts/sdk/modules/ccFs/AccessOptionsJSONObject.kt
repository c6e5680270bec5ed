/*
 * Mirrors AccessOptions as a UTSJSONObject with UTSCallback fields; path is lateinit, so reading
 * it before assignment throws.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AccessOptionsJSONObject : UTSJSONObject() {
    public open lateinit var path: String
    public open var success: UTSCallback? = null
    public open var fail: UTSCallback? = null
    public open var complete: UTSCallback? = null
}
