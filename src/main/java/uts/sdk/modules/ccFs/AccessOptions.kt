/*
 * Holds the typed arguments of an access call: a required path, plus optional success, fail and
 * complete callbacks that default to null.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AccessOptions (
    @JsonNotNull
     var path: String,
     
     var success: ((res: AccessSuccess) -> Unit)? = null,
     
     var fail: ((error: UniError) -> Unit)? = null,
     
     var complete: ((res: Any) -> Unit)? = null,
     
) : UTSObject()
