/*
 * Typed arguments of a copy call: required source and destination paths, with optional success,
 * fail and complete callbacks that default to null.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CopyFileOptions (
    @JsonNotNull
     var srcPath: String,
    @JsonNotNull
     var destPath: String,
     
     var success: ((res: CopyFileSuccess) -> Unit)? = null,
     
     var fail: ((error: UniError) -> Unit)? = null,
     
     var complete: ((res: Any) -> Unit)? = null,
     
) : UTSObject()
