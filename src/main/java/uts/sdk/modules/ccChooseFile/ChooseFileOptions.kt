/*
 * Call options for picking files: optional count and byte limit, extensions of any shape, and
 * callbacks where success gets ChooseFileSuccess, fail gets UniError and complete gets an untyped
 * result.
 */
package uts.sdk.modules.ccChooseFile

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

public open class ChooseFileOptions (
    /**
     * 选择数量
     */
    open var count: Number? = null,
    /**
     * 文件限制最大字节
     */
    open var maxSize: Number? = null,
    open var extensions: Any? = null,
    open var success: ((result: ChooseFileSuccess) -> Unit)? = null,
    open var fail: ((error: UniError) -> Unit)? = null,
    open var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
