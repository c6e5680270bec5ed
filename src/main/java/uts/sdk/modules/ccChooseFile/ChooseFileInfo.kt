/*
 * Describes one picked file: name, path and size are marked non-null for JSON, while type may be
 * null.
 */
package uts.sdk.modules.ccChooseFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

public open class ChooseFileInfo (
    @JsonNotNull
    open var name: String,
    @JsonNotNull
    open var path: String,
    @JsonNotNull
    open var size: Number,
    open var type: String? = null,
) : UTSObject()
