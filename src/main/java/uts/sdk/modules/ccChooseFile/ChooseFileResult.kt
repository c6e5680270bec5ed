/*
 * Outcome of one pick: success defaults to false, while fileInfo and failReason stay null unless
 * set.
 */
package uts.sdk.modules.ccChooseFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ChooseFileResult (
    @JsonNotNull
    open var success: Boolean = false,
    open var fileInfo: ChooseFileInfo? = null,
    open var failReason: String? = null
) : UTSObject()
