/*
 * Typed options for renaming oldPath to newPath; both paths are required, and the success, fail
 * and complete callbacks default to null.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RenameOptions (
	@JsonNotNull
    open var oldPath: String,
	@JsonNotNull
	open var newPath: String,
	open var success: ((result: RenameSuccess) -> Unit)? = null,
	open var fail: ((error: UniError) -> Unit)? = null,
	open var complete: ((result: Any) -> Unit)? = null
) : UTSObject()
