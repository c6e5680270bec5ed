package uts.sdk.modules.ccFs

import io.dcloud.uniapp.UniError

open class FsFailImpl(
    errCode: Number,
) : UniError(), FsFail {
    /**
     * Keep this lateinit with no initializer; one would run after init and overwrite errCode.
     */
    override lateinit var errCode: Number
    init{
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        // Codes missing from fsErrors get an empty errMsg.
        this.errMsg = FsErrors.get(errCode) ?: ""
    }
}
