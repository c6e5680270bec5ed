/*
 * Builds the fail object from a code, filling its subject and message from Index's error table.
 */
package uts.sdk.modules.ccShare

import io.dcloud.uniapp.UniError

open class ShareWithSystemFailImpl : UniError, ShareWithSystemFail {

  constructor(errCode: Number) : super() {
    this.errSubject = UniErrorSubject
    this.errCode = errCode
    // A code missing from UniErrors gives an empty errMsg.
    this.errMsg = UniErrors.get(errCode) ?: ""
  }

  override lateinit var errCode: Number
}
