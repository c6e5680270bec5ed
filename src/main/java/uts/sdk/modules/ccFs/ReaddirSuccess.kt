/*
 * Success result of a listing: a message plus the array of ReaddirItem entries found.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ReaddirSuccess (
    @JsonNotNull
    open var errMsg: String,
	@JsonNotNull
	open var files: UTSArray<ReaddirItem>
) : UTSObject()
