/*
 * Result passed to success and complete: the message openWith sets, plus the received files.
 */
package uts.sdk.modules.ccOpenWith

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class OpenWithSuccess(
    @JsonNotNull
    open var errMsg: String,
    @JsonNotNull
    open var files: UTSArray<OpenWithFile>,
) : UTSObject()
