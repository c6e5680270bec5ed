/*
 * Callbacks for openWith: success gets the file list, fail gets a UniError, and complete gets
 * whichever result was sent.
 */
package uts.sdk.modules.ccOpenWith

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

open class OpenWithOptions(
    open var success: ((res: OpenWithSuccess) -> Unit)? = null,
    open var fail: ((err: UniError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null,
) : UTSObject()
