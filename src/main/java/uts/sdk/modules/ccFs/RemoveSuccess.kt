/*
 * Success result of a remove, carrying only a non-null message string.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RemoveSuccess (
    @JsonNotNull
	open var errMsg: String
) : UTSObject()
