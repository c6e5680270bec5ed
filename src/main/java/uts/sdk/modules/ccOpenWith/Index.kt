/*
 * Exposes openWith, which registers a callback on OpenWithHandler and then feeds it the host
 * activity's current intent and every later one. The handler hands back a JSON array string, which
 * the callback turns into OpenWithFile objects before calling success and then complete. An empty
 * array calls fail and then complete with code 9010001.
 */
package uts.sdk.modules.ccOpenWith

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.inc
import io.dcloud.uts.numberEquals

val UniErrorSubject = "cc-open-with"

/**
 * Maps an error code to the errMsg that OpenWithFailImpl gives it; a code not listed gets an empty
 * message.
 */
val OpenWithErrors: Map<Number, String> = Map<Number, String>(
    _uA(
        _uA(0, "ok"),
        _uA(9010001, "openWith:fail no data received"),
        _uA(9010002, "openWith:fail get file info error"),
    )
)

fun openWith(options: OpenWithOptions) {
    // Registered before any intent is processed, so a result stored while no callback existed is
    // delivered at this point.
    OpenWithHandler.setCallback { jsonStr ->
        val rawArr = JSON.parse(jsonStr) as UTSArray<Any>
        if (numberEquals(rawArr.length, 0)) {
            val failRes = OpenWithFailImpl(errCode = 9010001)
            options.fail?.invoke(failRes)
            options.complete?.invoke(failRes)
            return@setCallback
        }

        val files = UTSArray<OpenWithFile>()
        var i: Number = 0
        while (i < rawArr.length) {
            // Each element must carry name, path and size, while type may be null because the
            // handler writes null when no MIME type is known.
            val f = rawArr[i] as UTSJSONObject
            files.push(
                OpenWithFile(
                    name = f.get("name") as String,
                    path = f.get("path") as String,
                    size = f.get("size") as Number,
                    type = f.get("type") as String?,
                )
            )
            i++
        }

        val successResult = OpenWithSuccess(
            errMsg = "openWith:ok",
            files = files,
        )
        options.success?.invoke(successResult)
        options.complete?.invoke(successResult)
    }
    // The intent the host activity was opened with, then any intent that reaches it later
    UTSAndroid.getUniActivity()?.intent?.let { OpenWithHandler.processIntent(it) }
    UTSAndroid.onAppActivityNewIntent(OpenWithHandler::processIntent)
}

/** UTSJSONObject 适配版本 */
fun openWithByJs(options: OpenWithOptionsJSONObject) {
    val opts = OpenWithOptions(
        success = { res -> options.success?.invoke(res) },
        fail = { err -> options.fail?.invoke(err) },
        complete = { res -> options.complete?.invoke(res) },
    )
    openWith(opts)
}
