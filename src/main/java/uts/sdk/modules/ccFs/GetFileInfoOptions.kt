/*
 * Typed arguments for reading file information: a required path, plus optional success, fail and
 * complete callbacks, each null by default.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetFileInfoOptions (
    @JsonNotNull
     var path: String,
     
     var success: ((res: GetFileInfoSuccess) -> Unit)? = null,
     
     var fail: ((error: UniError) -> Unit)? = null,
     
     var complete: ((res: Any) -> Unit)? = null,
     
) : UTSObject()
