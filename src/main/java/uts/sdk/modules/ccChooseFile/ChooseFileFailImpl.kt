package uts.sdk.modules.ccChooseFile

import io.dcloud.uniapp.UniError

internal open class ChooseFileFailImpl : UniError, ChooseFileFail {
    constructor(errCode: Number) : super() {
        errSubject = uniErrorSubject;
        this.errCode = errCode;
        // An errCode missing from uniErrors yields an empty errMsg, never null.
        this.errMsg = uniErrors[errCode] ?: "";
    }

    override lateinit var errCode: Number;
}
