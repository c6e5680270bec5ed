/*
 * Exposes the share entry points: shareWithSystem checks href, gets the application context, hands
 * every option to ShareHelper.share and turns its (ok, code) pair into a result object. Each path
 * calls fail or success first and then complete with the same object. shareWithSystemByJs copies a
 * JSON-style options object field by field into ShareWithSystemOptions and forwards its callbacks,
 * so both entry points share one code path.
 */
package uts.sdk.modules.ccShare

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

/**
 * Set as errSubject on every ShareWithSystemFailImpl.
 */
val UniErrorSubject = "cc-share"

/**
 * ShareWithSystemFailImpl reads errMsg from this table, so a code without an entry here ends up
 * with an empty message.
 */
val UniErrors: Map<Number, String> = Map(
    _uA(
        _uA(1310600, "shareWithSystem:fail cancel"),
        _uA(1310601, "shareWithSystem:fail share content cannot be empty"),
        _uA(1310602, "shareWithSystem:fail system share error"),
        _uA(1310603, "shareWithSystem:fail image path invalid"),
        _uA(1310604, "shareWithSystem:fail invalid href"),
        _uA(1310605, "shareWithSystem:fail video path invalid"),
        _uA(1310606, "shareWithSystem:fail file not found"),
        _uA(1310607, "shareWithSystem:fail audio path invalid")
    )
)

/**
 * 调用系统分享面板
 * @param options 参数集合
 */
val shareWithSystem: (options: ShareWithSystemOptions) -> Unit = fun(
    options: ShareWithSystemOptions
) {
    // With no type, the call shares plain text built from summary and href.
    val type = options.type ?: "text"
    val summary = options.summary
    val href = options.href
    val imageUrl = options.imageUrl
    val imagePaths = options.imagePaths
    val videoPaths = options.videoPaths
    val audioPaths = options.audioPaths
    val filePaths = options.filePaths
    val filterApp = options.filterApp

    // href 校验：必须是 http(s) 形式
    if (href != null && href.length > 0) {
        if (!href.startsWith("http://") && !href.startsWith("https://")) {
            val impl = ShareWithSystemFailImpl(1310604)
            options.fail?.invoke(impl)
            options.complete?.invoke(impl)
            return
        }
    }

    val context = UTSAndroid.getAppContext()
    if (context == null) {
        val impl = ShareWithSystemFailImpl(1310602)
        options.fail?.invoke(impl)
        options.complete?.invoke(impl)
        return
    }

    // ShareHelper catches its own exceptions and returns a pair whose second value is 0 on success
    // and an error code otherwise.
    val result = ShareHelper.share(context, type, summary, href, imageUrl, imagePaths,
        videoPaths, audioPaths, filePaths, filterApp)
    if (result.first) {
        val success = ShareWithSystemSuccess("shareWithSystem:ok")
        options.success?.invoke(success)
        options.complete?.invoke(success)
    } else {
        // For example, 1310603 arrives here when none of the image paths produced a Uri.
        val impl = ShareWithSystemFailImpl(result.second)
        options.fail?.invoke(impl)
        options.complete?.invoke(impl)
    }
}

/**
 * 调用系统分享面板（JS 兼容版本）
 * @param options 参数集合（动态类型）
 */
fun shareWithSystemByJs(
    options: ShareWithSystemOptionsJSONObject
) {
    // Each callback is wrapped, so a callback missing on the JSON object is skipped through
    // ?.invoke.
    shareWithSystem(ShareWithSystemOptions(
        type = options.type,
        summary = options.summary,
        href = options.href,
        imageUrl = options.imageUrl,
        imagePaths = options.imagePaths,
        videoPaths = options.videoPaths,
        audioPaths = options.audioPaths,
        filePaths = options.filePaths,
        filterApp = options.filterApp,
        success = { res: ShareWithSystemSuccess ->
            options.success?.invoke(res)
        },
        fail = { err: ShareWithSystemFail ->
            options.fail?.invoke(err)
        },
        complete = { res: Any ->
            options.complete?.invoke(res)
        },
    ))
}
