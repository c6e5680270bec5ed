/*
 * Typed options for removing a path, with optional success, fail and complete callbacks that
 * default to null.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RemoveOptions (
	@JsonNotNull
    open var path: String,
	open var success: ((result: RemoveSuccess) -> Unit)? = null,
	open var fail: ((error: UniError) -> Unit)? = null,
	open var complete: ((result: Any) -> Unit)? = null
) : UTSObject()
