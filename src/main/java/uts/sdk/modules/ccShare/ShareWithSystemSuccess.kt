/*
 * Carries the result handed to a share success callback, with a non-null errMsg.
 */
package uts.sdk.modules.ccShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShareWithSystemSuccess (
    @JsonNotNull open var errMsg: String
):UTSObject()
