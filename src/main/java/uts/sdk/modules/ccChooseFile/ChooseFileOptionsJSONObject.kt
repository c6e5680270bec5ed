/*
 * Holds the same option fields as ChooseFileOptions inside a UTSJSONObject, but its success, fail
 * and complete callbacks are untyped UTSCallback values rather than typed lambdas.
 */
package uts.sdk.modules.ccChooseFile

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ChooseFileOptionsJSONObject : UTSJSONObject {
    open var count: Number? = null;
    open var maxSize: Number? = null;
    open var extensions: Any? = null;
    open var success: UTSCallback? = null;
    open var fail: UTSCallback? = null;
    open var complete: UTSCallback? = null;
    constructor() : super()
}
