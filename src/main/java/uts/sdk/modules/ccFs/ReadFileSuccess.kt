/*
 * Holds a read result: a non-null message string and data of any type.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ReadFileSuccess (
    @JsonNotNull
	open var errMsg: String,
    @JsonNotNull
    open var data: Any
) : UTSObject()
