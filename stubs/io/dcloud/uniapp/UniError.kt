// Stand-in for the host runtime's UniError and IUniError: an error (a Throwable) with subject, code and message.
package io.dcloud.uniapp

interface IUniError {
    var errSubject: String
    var errCode: Number
    var errMsg: String
}

open class UniError() : Throwable(), IUniError {
    override var errSubject: String = ""
    override open var errCode: Number = 0
    override var errMsg: String = ""
}
