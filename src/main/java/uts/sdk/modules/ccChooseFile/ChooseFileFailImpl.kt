package uts.sdk.modules.ccChooseFile

import io.dcloud.uniapp.UniError

internal open class ChooseFileFailImpl : UniError, ChooseFileFail {
    constructor(errCode: Number) : super() {
        errSubject = UniErrorSubject;
        this.errCode = errCode;
        // An errCode missing from UniErrors yields an empty errMsg, never null.
        this.errMsg = UniErrors[errCode] ?: "";
    }

    override lateinit var errCode: Number;
}
