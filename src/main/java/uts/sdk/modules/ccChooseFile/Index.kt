/*
 * Opens Android's system document picker and reports each chosen file's display name, content URI
 * string, size and MIME type through success, fail and complete callbacks. chooseFile turns the
 * extension filter into MIME types for the Intent, registers an activity-result listener keyed on
 * CHOOSE_FILE_REQUEST_CODE, then starts the picker. The listener reads every returned URI on a
 * background thread through getFileInfoFromUri, which checks extension and size, and posts the
 * outcome to the UI thread. The shared isChoosing flag blocks overlapping calls, so every exit
 * path after it is set must clear it. chooseFileByJs feeds a JSON-style options object into the
 * same flow.
 */
package uts.sdk.modules.ccChooseFile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns

import io.dcloud.uniapp.UniError
import io.dcloud.uts.*
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray

import java.util.concurrent.Executors

// ============================================================
// 1. 常量
// ============================================================

// 文件类型扩展名定义
val IMAGE_EXTS: UTSArray<String> = _uA(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".svg", ".ico", ".tiff", ".heic")
/**
 * The category arrays hold lowercase extensions with a leading dot, because isExtensionAllowed
 * compares them with the lowercased text from the last dot, so "Clip.MP4" becomes ".mp4".
 */
val VIDEO_EXTS: UTSArray<String> = _uA(".mp4", ".avi", ".mov", ".mkv", ".flv", ".wmv", ".3gp", ".webm", ".m4v")
val AUDIO_EXTS: UTSArray<String> = _uA(".mp3", ".wav", ".aac", ".flac", ".ogg", ".wma", ".m4a", ".amr")
/**
 * "doc" has no entry in CATEGORY_MIME_MAP, so getAcceptMimeTypes expands it into seven separate
 * MIME types instead of one wildcard.
 */
val DOC_EXTS: UTSArray<String> = _uA(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx")

// 扩展名 → MIME 类型映射
val EXT_MIME_MAP: Map<String, String> = Map<String, String>(_uA(
    // 图片
    _uA(".jpg", "image/jpeg"),
    _uA(".jpeg", "image/jpeg"),
    _uA(".png", "image/png"),
    _uA(".gif", "image/gif"),
    _uA(".bmp", "image/bmp"),
    _uA(".webp", "image/webp"),
    _uA(".svg", "image/svg+xml"),
    _uA(".tiff", "image/tiff"),
    _uA(".heic", "image/heic"),
    // 视频
    _uA(".mp4", "video/mp4"),
    _uA(".mov", "video/quicktime"),
    _uA(".avi", "video/x-msvideo"),
    _uA(".mkv", "video/x-matroska"),
    _uA(".flv", "video/x-flv"),
    _uA(".wmv", "video/x-ms-wmv"),
    _uA(".3gp", "video/3gpp"),
    _uA(".webm", "video/webm"),
    _uA(".m4v", "video/x-m4v"),
    // 音频
    _uA(".mp3", "audio/mpeg"),
    _uA(".wav", "audio/wav"),
    _uA(".aac", "audio/aac"),
    _uA(".flac", "audio/flac"),
    _uA(".ogg", "audio/ogg"),
    _uA(".wma", "audio/x-ms-wma"),
    _uA(".m4a", "audio/mp4"),
    _uA(".amr", "audio/amr"),
    // 文档
    _uA(".pdf", "application/pdf"),
    _uA(".doc", "application/msword"),
    _uA(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    _uA(".xls", "application/vnd.ms-excel"),
    _uA(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    _uA(".ppt", "application/vnd.ms-powerpoint"),
    _uA(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    // 文本
    _uA(".txt", "text/plain"),
    // 压缩包
    _uA(".zip", "application/zip"),
    _uA(".rar", "application/vnd.rar"),
    _uA(".7z", "application/x-7z-compressed"),
    // 其他
    _uA(".json", "application/json"),
    _uA(".xml", "text/xml"),
    _uA(".html", "text/html"),
    _uA(".css", "text/css"),
    _uA(".js", "application/javascript")
))

// 类型分类 → 扩展名映射
val CATEGORY_EXT_MAP: Map<String, UTSArray<String>> = Map<String, UTSArray<String>>(_uA(
    _uA("image", IMAGE_EXTS),
    _uA("video", VIDEO_EXTS),
    _uA("audio", AUDIO_EXTS),
    _uA("doc", DOC_EXTS)
))

// 类型分类 → MIME 映射
val CATEGORY_MIME_MAP: Map<String, String> = Map<String, String>(_uA(
    _uA("image", "image/*"),
    _uA("video", "video/*"),
    _uA("audio", "audio/*")
))

val UniErrorSubject = "cc-choose-file"

/**
 * Code 0 means success. chooseFile raises 9010001, 9010002, 9010005, 9010006 and 9010007 directly,
 * and it gets 9010003 and 9010004 through getErrorCode.
 */
val UniErrors: Map<Number, String> = Map<Number, String>(_uA(
    _uA(0, "ok"),
    _uA(9010001, "chooseFile:fail user cancel"),
    _uA(9010002, "chooseFile:fail count exceed limit"),
    _uA(9010003, "chooseFile:fail file size exceed limit"),
    _uA(9010004, "chooseFile:fail file type not supported"),
    _uA(9010005, "chooseFile:fail get file info error"),
    _uA(9010006, "chooseFile:fail platform not supported"),
    _uA(9010007, "chooseFile:fail already choosing")
))

/**
 * The listener acts only on results that carry this request code. Any other result is ignored and
 * leaves the listener registered.
 */
val CHOOSE_FILE_REQUEST_CODE = 7408

// ============================================================
// 2. 方法实现
// ============================================================

/**
 * 是否正在选择文件
 */
var isChoosing = false

/**
 * 选择文件
 */
val chooseFile = fun(options: ChooseFileOptions): Unit {
    // 防重复触发
    if (isChoosing) {
        // A second call while a picker is open fails at once and does not touch the first call's
        // listener or flag.
        val err = ChooseFileFailImpl(9010007)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }

    // 获取 Application 上下文
    val appContext = UTSAndroid.getAppContext()
    // This check runs before isChoosing is set, so this return needs no reset.
    if (appContext == null) {
        val err = ChooseFileFailImpl(9010006)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }

    // Every later exit must set this back to false, or all future calls fail with 9010007.
    isChoosing = true

    // 获取当前 Activity
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        isChoosing = false
        val err = ChooseFileFailImpl(9010006)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }

    // 默认值
    val maxCount: Number = options.count ?: 9
    // A maxSize of 0 turns the size check off, because getFileInfoFromUri only compares sizes when
    // maxSize > 0.
    val maxSize: Number = options.maxSize ?: 0

    // 解析扩展名过滤
    val normalizedExtensions = normalizeExtensions(options.extensions)

    // 构建 MIME 类型
    val acceptMimeTypes = getAcceptMimeTypes(normalizedExtensions)

    // 构建 Intent
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
    intent.addCategory(Intent.CATEGORY_OPENABLE)

    if (acceptMimeTypes.size == 1) {
        intent.type = acceptMimeTypes[0]
    } else {
        // 多个 MIME 类型：使用通配符 + EXTRA_MIME_TYPES
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptMimeTypes.toTypedArray())
    }

    // 是否允许多选
    if (maxCount > 1) {
        // Multi-select is only switched on here. The count is checked after the picker returns,
        // against the number of ClipData items.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }

    // 清除之前的监听
    UTSAndroid.offAppActivityResult()

    // 注册结果回调
    UTSAndroid.onAppActivityResult(fun(requestCode: Int, resultCode: Int, data: Intent?): Unit {
        if (requestCode != CHOOSE_FILE_REQUEST_CODE) {
            return
        }

        // 移除监听
        UTSAndroid.offAppActivityResult()

        // A cancelled picker or a result with no data reports 9010001 as a user cancel.
        if (resultCode != Activity.RESULT_OK || data == null) {
            // 用户取消
            isChoosing = false
            val err = ChooseFileFailImpl(9010001)
            options.fail?.invoke(err)
            options.complete?.invoke(err)
            return
        }

        // 使用单线程执行文件读取（避免阻塞 UI）
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(fun() {
            try {
                val tempFiles = UTSArray<ChooseFileInfo>()

                // ClipData carries a multi-selection. When it is null, the single URI from getData
                // is used instead.
                val clipData = data.getClipData()
                if (clipData != null) {
                    // 多选模式
                    val itemCount = clipData.getItemCount()
                    // For example, with count 3 and five files picked, this fails with 9010002
                    // before any file is read.
                    if (itemCount > maxCount) {
                        throw ChooseFileFailImpl(9010002)
                    }

                    for (i in 0 until itemCount) {
                        val uri = clipData.getItemAt(i).getUri()
                        // The first file that fails aborts the whole selection, so no partial list
                        // is ever delivered.
                        val fileResult = getFileInfoFromUri(uri!!, normalizedExtensions, maxSize)
                        if (!fileResult.success) {
                            val failCode = getErrorCode(fileResult.failReason!!)
                            throw ChooseFileFailImpl(failCode)
                        }
                        tempFiles.push(fileResult.fileInfo!!)
                    }
                } else {
                    // 单选模式
                    val singleUri = data.getData()
                    if (singleUri == null) {
                        throw ChooseFileFailImpl(9010005)
                    }

                    val fileResult = getFileInfoFromUri(singleUri, normalizedExtensions, maxSize)
                    if (!fileResult.success) {
                        val failCode = getErrorCode(fileResult.failReason!!)
                        throw ChooseFileFailImpl(failCode)
                    }
                    tempFiles.push(fileResult.fileInfo!!)
                }

                // This guards against an empty ClipData, which would otherwise report success with
                // no files.
                if (numberEquals(tempFiles.length, 0)) {
                    throw ChooseFileFailImpl(9010005)
                }

                // 成功回调
                activity.runOnUiThread(fun(): Unit {
                    isChoosing = false
                    val successRes = ChooseFileSuccess("chooseFile:ok", tempFiles)
                    options.success?.invoke(successRes)
                    options.complete?.invoke(successRes)
                    executor.shutdown()
                })
            } catch (e: Throwable) {
                // 失败回调
                activity.runOnUiThread(fun(): Unit {
                    isChoosing = false
                    // Any other throwable, such as one raised while querying the content resolver,
                    // is reported as 9010005.
                    val err = (e as? ChooseFileFailImpl) ?: ChooseFileFailImpl(9010005)
                    options.fail?.invoke(err)
                    options.complete?.invoke(err)
                    executor.shutdown()
                })
            }
        })
    })

    // 启动系统文件选择器
    activity.startActivityForResult(intent, CHOOSE_FILE_REQUEST_CODE)
}

// ============================================================
// 3. 辅助函数
// ============================================================

/**
 * 规范化扩展名参数
 */
fun normalizeExtensions(extensions: Any?): UTSArray<String>? {
    // null means no filter. A single string becomes a one-element array. Entries are neither
    // lowercased nor given a leading dot here.
    if (extensions == null) return null
    // UTS 泛型类型在运行时会被擦除，instanceof UTSArray<String> 无法区分
    // UTSArray<String> 和 UTSArray<Any>，因为泛型参数在运行时被擦除
    if (extensions is UTSArray<*>) return extensions as UTSArray<String>
    // 单个字符串转为数组
    return _uA(extensions as String)
}

/**
 * 判断文件扩展名是否被允许
 */
fun isExtensionAllowed(fileName: String, extensions: UTSArray<String>?): Boolean {
    // An empty filter allows every file.
    if (extensions == null || extensions.isEmpty()) {
        return true
    }

    // 获取文件扩展名
    val lastDot = fileName.lastIndexOf(".")
    // When a filter is active, a name with no dot is rejected.
    if (lastDot < 0) {
        return false
    }
    // The extension keeps its dot and takes only the last part, so "a.tar.gz" gives ".gz".
    val ext = fileName.substring(lastDot).toLowerCase()

    for (i in 0 until extensions.size) {
        val allowed = extensions[i].toLowerCase()
        // 检查是否是分类关键字（image/video/audio/doc）
        val categoryExts = CATEGORY_EXT_MAP.get(allowed)
        // A category keyword matches any extension in its list. Any other entry must equal the
        // extension exactly, dot included, so "pdf" never matches ".pdf".
        if (categoryExts != null) {
            if (categoryExts.indexOf(ext) >= 0) {
                return true
            }
        } else {
            if (allowed == ext) {
                return true
            }
        }
    }

    return false
}

/**
 * 根据扩展名获取允许的 MIME 类型列表
 */
fun getAcceptMimeTypes(extensions: UTSArray<String>?): UTSArray<String> {
    // With no filter, the picker accepts every type.
    if (extensions == null || extensions.isEmpty()) {
        return _uA("*/*")
    }

    val mimeTypes = UTSArray<String>()

    for (i in 0 until extensions.size) {
        val item = extensions[i].toLowerCase()

        // 先检查是否是分类关键字
        val categoryMime = CATEGORY_MIME_MAP.get(item)
        // image, video and audio map to a wildcard and stop here. "doc" falls through to the
        // expansion below.
        if (categoryMime != null) {
            mimeTypes.push(categoryMime)
            continue
        }

        // 检查是否是分类扩展名列表
        val categoryExts = CATEGORY_EXT_MAP.get(item)
        if (categoryExts != null) {
            for (j in 0 until categoryExts.size) {
                val mime = EXT_MIME_MAP.get(categoryExts[j])
                if (mime != null) {
                    mimeTypes.push(mime)
                }
            }
            continue
        }

        // 精确扩展名匹配
        val mime = EXT_MIME_MAP.get(item)
        // An entry found in neither map is passed through unchanged, so "application/pdf" is used
        // as a MIME type as written.
        if (mime != null) {
            mimeTypes.push(mime)
        } else {
            // 未知扩展名，尝试作为 MIME 类型直接使用
            mimeTypes.push(item)
        }
    }

    return mimeTypes
}

/**
 * 从 URI 获取文件信息
 */
fun getFileInfoFromUri(uri: Uri, extensions: UTSArray<String>?, maxSize: Number): ChooseFileResult {
    // The "other" reason maps to 9010005 in getErrorCode.
    val appContext = UTSAndroid.getAppContext()
    if (appContext == null) {
        return ChooseFileResult(success = false, failReason = "other")
    }

    val contentResolver = appContext.getContentResolver()

    // 获取 MIME 类型
    val mimeType = contentResolver.getType(uri)

    // 获取文件名和大小
    var displayName = ""
    var fileSize: Number = 0

    // The cursor may be null or empty. In that case the name stays "" and the size stays 0, so a
    // maxSize limit never rejects the file.
    val cursor = contentResolver.query(uri, arrayOf(
        OpenableColumns.DISPLAY_NAME,
        OpenableColumns.SIZE
    ), null, null, null)

    cursor?.use { c ->
        if (c.moveToFirst()) {
            val nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = c.getColumnIndex(OpenableColumns.SIZE)

            if (nameIndex >= 0) {
                displayName = c.getString(nameIndex)
            }
            if (sizeIndex >= 0) {
                fileSize = c.getLong(sizeIndex)
            }
        }
    }

    // 如果获取不到文件名，从 URI 提取
    if (displayName.isEmpty()) {
        // The fallback name comes from the URI. If it has no dot, it fails any active extension
        // filter.
        displayName = uri.lastPathSegment ?: "unknown"
    }

    // 校验扩展名
    if (!isExtensionAllowed(displayName, extensions)) {
        // The extension is checked before the size, so a file that fails both reports 9010004.
        return ChooseFileResult(success = false, failReason = "extension")
    }

    // 校验大小
    if (maxSize > 0 && fileSize > maxSize) {
        return ChooseFileResult(success = false, failReason = "size")
    }

    // 文件路径使用 URI 字符串
    val filePath = uri.toString()

    // The path is the content URI string, not a filesystem path.
    return ChooseFileResult(true, ChooseFileInfo(
        displayName,
        filePath,
        fileSize,
        mimeType
    ))
}

/**
 * 根据失败原因获取错误码
 */
fun getErrorCode(reason: String): Number {
    // "extension" maps to 9010004 and "size" to 9010003. Anything else, including "other", maps to
    // 9010005.
    when (reason) {
        "extension" -> return 9010004
        "size" -> return 9010003
        else -> return 9010005
    }
}

// ============================================================
// 4. JS 包装
// ============================================================

/**
 * 供 JS 调用的 chooseFile 包装，把回调转发给 UTSCallback
 */
fun chooseFileByJs(options: ChooseFileOptionsJSONObject) {
    // Each callback only forwards its argument, so JS callers receive the same result and error
    // objects as chooseFile produces.
    chooseFile(ChooseFileOptions(
        count = options.count,
        maxSize = options.maxSize,
        extensions = options.extensions,
        success = fun(res: ChooseFileSuccess): Unit {
            options.success?.invoke(res)
        },
        fail = fun(e: UniError): Unit {
            options.fail?.invoke(e)
        },
        complete = fun(o: Any): Unit {
            options.complete?.invoke(o)
        }
    ))
}
