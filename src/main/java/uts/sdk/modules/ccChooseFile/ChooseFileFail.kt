/*
 * Error contract for failed file picks, with errCode as a mutable Number.
 */
package uts.sdk.modules.ccChooseFile

import io.dcloud.uniapp.IUniError

public interface ChooseFileFail : IUniError {
    public override var errCode: Number
}
