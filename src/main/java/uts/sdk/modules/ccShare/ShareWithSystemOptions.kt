package uts.sdk.modules.ccShare

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/*
options 参数
*/
open class ShareWithSystemOptions (
    open var type: String? = null,
    open var summary: String? = null,
    open var href: String? = null,
    open var imageUrl: String? = null,
    open var imagePaths: UTSArray<String>? = null,
    open var videoPaths: UTSArray<String>? = null,
    open var audioPaths: UTSArray<String>? = null,
    open var filePaths: UTSArray<String>? = null,
    open var filterApp: Any? = null,
    open var success: ((res: ShareWithSystemSuccess) -> Unit)? = null,
    open var fail: ((res: ShareWithSystemFail) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
):UTSObject()
