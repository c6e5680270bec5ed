package uts.sdk.modules.ccFs

import io.dcloud.uniapp.UniError

open class FsFailImpl(
    errCode: Number,
) : UniError(), FsFail {
    /**
     * Keep this lateinit with no initializer; init below sets it from the constructor argument.
     */
    override lateinit var errCode: Number
    init{
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        // Codes missing from FsErrors get an empty errMsg.
        this.errMsg = FsErrors.get(errCode) ?: ""
    }
}
