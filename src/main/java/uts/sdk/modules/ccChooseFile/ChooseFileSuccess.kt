/*
 * Success payload with an errMsg and the array of picked files, both marked non-null for JSON.
 */
package uts.sdk.modules.ccChooseFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

public open class ChooseFileSuccess (
    @JsonNotNull
    open var errMsg: String,
    @JsonNotNull
    open var files: UTSArray<ChooseFileInfo>,
) : UTSObject()
