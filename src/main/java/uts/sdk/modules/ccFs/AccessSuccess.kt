/*
 * Result type taken by the access success callback: a message and an exists flag that defaults to
 * false.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AccessSuccess (
    @JsonNotNull
     var errMsg: String,
     @JsonNotNull
     var exists: Boolean = false,
) : UTSObject()
