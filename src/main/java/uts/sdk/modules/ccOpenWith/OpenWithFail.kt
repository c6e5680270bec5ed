/*
 * Error type for openWith failures, requiring a numeric errCode on top of IUniError.
 */
package uts.sdk.modules.ccOpenWith

import io.dcloud.uniapp.IUniError

interface OpenWithFail : IUniError {
    override var errCode: Number
}
