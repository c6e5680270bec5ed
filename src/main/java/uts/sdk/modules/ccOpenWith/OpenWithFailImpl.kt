/*
 * Builds an openWith error from a code, filling subject and message from the shared constants in
 * Index.kt.
 */
package uts.sdk.modules.ccOpenWith

import io.dcloud.uniapp.UniError

open class OpenWithFailImpl : UniError, OpenWithFail {
    override lateinit var errCode: Number

    constructor(errCode: Number) : super() {
        errSubject = UniErrorSubject
        this.errCode = errCode
        errMsg = OpenWithErrors.get(errCode) ?: ""
    }
}
