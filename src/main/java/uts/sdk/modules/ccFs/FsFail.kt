/*
 * Error contract for these file operations: a UniError interface that redeclares errCode as a
 * writable Number.
 */
package uts.sdk.modules.ccFs

import io.dcloud.uniapp.IUniError

interface FsFail : IUniError {
	override var errCode: Number
}
