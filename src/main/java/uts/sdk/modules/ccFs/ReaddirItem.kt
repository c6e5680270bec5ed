/*
 * Describes one directory entry by its name, path, size and modification time.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ReaddirItem (
    @JsonNotNull
	open var name: String,
	@JsonNotNull
	open var path: String,
    @JsonNotNull
	open var isDirectory: Boolean = false,
	@JsonNotNull
	open var size: Number,
	@JsonNotNull
	open var modifyTime: Number
) : UTSObject()
