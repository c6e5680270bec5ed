/*
 * Typed arguments for creating a directory: a required path, an optional recursive flag that stays
 * null when not given, and optional success, fail and complete callbacks.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class MkdirOptions (
    @JsonNotNull
     var path: String,
     
     var recursive: Boolean? = null,
     
     var success: ((res: MkdirSuccess) -> Unit)? = null,
     
     var fail: ((error: UniError) -> Unit)? = null,
     
     var complete: ((res: Any) -> Unit)? = null,
     
) : UTSObject()
