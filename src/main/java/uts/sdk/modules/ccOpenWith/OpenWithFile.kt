/*
 * One received file as handed to success: display name, local cache path, byte size and optional
 * MIME type.
 */
package uts.sdk.modules.ccOpenWith

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OpenWithFile(
    @JsonNotNull
    open var name: String,
    @JsonNotNull
    open var path: String,
    @JsonNotNull
    open var size: Number,
    open var type: String? = null,
) : UTSObject()
