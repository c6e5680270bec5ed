/*
 * Result type taken by the file-info success callback: errMsg, fileName, size, type, createTime
 * and modifyTime, every one of them required.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetFileInfoSuccess (
    @JsonNotNull
     var errMsg: String,
    @JsonNotNull
     var fileName: String,
    @JsonNotNull
     var size: Number,
    @JsonNotNull
     var type: String,
    @JsonNotNull
     var createTime: Number,
    @JsonNotNull
     var modifyTime: Number,
) : UTSObject()
