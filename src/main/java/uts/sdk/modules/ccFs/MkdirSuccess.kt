/*
 * Result type taken by the mkdir success callback, holding only a required errMsg.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class MkdirSuccess (
    @JsonNotNull
    var errMsg: String,
) : UTSObject()
