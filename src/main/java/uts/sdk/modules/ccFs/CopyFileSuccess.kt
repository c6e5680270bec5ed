/*
 * Result type taken by the copy success callback, carrying only a required errMsg.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CopyFileSuccess (
    @JsonNotNull
    var errMsg: String,
) : UTSObject()
