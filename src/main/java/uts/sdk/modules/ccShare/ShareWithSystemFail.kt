/*
 * Error type handed to fail callbacks: an IUniError with a numeric errCode.
 */
package uts.sdk.modules.ccShare

import io.dcloud.uniapp.IUniError

interface ShareWithSystemFail : IUniError {
  /** 错误码 */
  override var errCode: Number
}
