/*
 * Typed arguments for reading a file: a required path, an optional encoding string that stays null
 * when not given, plus optional success, fail and complete callbacks.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ReadFileOptions (
    @JsonNotNull
     var path: String,
     
     var encoding: String? = null,
     
     var success: ((res: ReadFileSuccess) -> Unit)? = null,
     
     var fail: ((error: UniError) -> Unit)? = null,
     
     var complete: ((res: Any) -> Unit)? = null,
     
) : UTSObject()
