/*
 * Turns share options into an Android send intent and opens the system chooser. share picks the
 * action and MIME type from the type string. For media and file types, collectUris copies each
 * local path into a cache subfolder under a unique name and exposes it through one of two
 * FileProvider authorities, falling back to a MediaStore entry. createChooserWithFilter then drops
 * the packages named by filterApp from the chooser. Failures come back as a (false, code) pair
 * that uses the codes of the UniErrors table, not as exceptions.
 */
package uts.sdk.modules.ccShare

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import io.dcloud.uts.console
import java.io.File

object ShareHelper {

    /**
     * 解析 path 为可分享的 Uri。
     * - 支持 content:// 直接返回
     * - 本地路径先 copy 到 cacheDir，再生成可分享 Uri（FileProvider 或 MediaStore）
     */
    private fun getFileUri(context: Context, path: String, taken: MutableSet<String>): Uri? {
        // Any exception while copying or building the Uri is logged and turned into null, and
        // collectUris then leaves that path out.
        try {
            if (path.startsWith("content://")) {
                return Uri.parse(path)
            }
            val srcFile = File(path)
            // A path that points to no file is skipped. If every path is missing, the list ends up
            // empty and share returns the path-invalid code for that type.
            if (!srcFile.exists()) {
                return null
            }
            val cacheDir = File(context.cacheDir, "cc-share")
            // The result of mkdirs is not checked. If the folder cannot be made, copyTo throws and
            // the catch returns null.
            cacheDir.mkdirs()
            // The copy keeps only the file name; a name another file of the same share already
            // took gets a number in front, so a/x.jpg and b/x.jpg land in x.jpg and 1_x.jpg.
            var targetFile = File(cacheDir, srcFile.name)
            var n = 1
            // n keeps counting across collisions, so a third x.jpg tries x.jpg, then 1_x.jpg, and
            // lands on 2_x.jpg.
            while (!taken.add(targetFile.name)) targetFile = File(cacheDir, "${n++}_${srcFile.name}")
            // taken is new for each collectUris call, so a same-named copy left in the folder by
            // an earlier share is overwritten, not renamed.
            srcFile.copyTo(targetFile, overwrite = true)
            return getSharableUri(context, targetFile)
        } catch (e: Exception) {
            console.log("getFileUri error: " + e.message)
            return null
        }
    }

    /**
     * 将 File 转成可外部分享的 Uri（FileProvider 或 MediaStore）。
     */
    private fun getSharableUri(context: Context, file: File): Uri? {
        // 尝试不同的 Provider authority 后缀
        val authorities = listOf(
            context.packageName + ".fileprovider",
            context.packageName + ".uni-fileprovider"
        )
        // The authorities are tried in order and the first one FileProvider accepts wins.
        // getUriForFile throws when an authority is not declared or does not cover the cache path,
        // and the catch moves on to the next one.
        for (authority in authorities) {
            try {
                return FileProvider.getUriForFile(context, authority, file)
            } catch (e: Exception) {
                // 该 authority 不可用，继续尝试下一个
            }
        }
        // FileProvider 都不可用，fallback 到 MediaStore
        return insertToMediaStore(context, file)
    }

    /**
     * 将文件插入 MediaStore，返回 content:// Uri。
     */
    private fun insertToMediaStore(context: Context, file: File): Uri? {
        try {
            val mimeType = getMimeType(file.name)
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and later the new row is marked pending while its bytes are
                // written, and the mark is cleared after the copy.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val resolver = context.contentResolver
            // The collection follows the MIME prefix. "song.m4a" maps to audio/mp4 and goes to
            // Audio. "report.pdf" goes to Downloads on Android 10 and later; below that it gets
            // null, and the path is dropped.
            val collection = if (mimeType.startsWith("image/")) {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if (mimeType.startsWith("video/")) {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if (mimeType.startsWith("audio/")) {
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI
                } else {
                    return null
                }
            }
            // If insert returns null, the method gives up before writing anything.
            val uri = resolver.insert(collection, values) ?: return null
            val out = resolver.openOutputStream(uri)
            // use closes both streams even when the copy throws.
            out?.use { output ->
                file.inputStream().use { input ->
                    input.copyTo(output)
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // values is cleared so that the update changes only IS_PENDING and does not set
                // the name and MIME type again.
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
            return uri
        } catch (e: Exception) {
            console.log("insertToMediaStore error: " + e.message)
            return null
        }
    }

    private fun getMimeType(fileName: String): String {
        val ext = fileName.substringAfterLast('.', "").lowercase()
        return when (ext) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "bmp" -> "image/bmp"
            "mp4" -> "video/mp4"
            "3gp" -> "video/3gpp"
            "mkv" -> "video/x-matroska"
            "avi" -> "video/x-msvideo"
            "mov", "qt" -> "video/quicktime"
            "mp3" -> "audio/mpeg"
            "aac" -> "audio/aac"
            "flac" -> "audio/flac"
            "wav" -> "audio/wav"
            "wma" -> "audio/x-ms-wma"
            "ogg" -> "audio/ogg"
            "ogv" -> "video/ogg"
            "m4a" -> "audio/mp4"
            "pdf" -> "application/pdf"
            "doc" -> "application/msword"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "xls" -> "application/vnd.ms-excel"
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "ppt" -> "application/vnd.ms-powerpoint"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "zip" -> "application/zip"
            "rar" -> "application/vnd.rar"
            "7z" -> "application/x-7z-compressed"
            "gz", "gzip" -> "application/gzip"
            "txt" -> "text/plain"
            else -> "*/*"
        }
    }

    /**
     * 收集文件路径列表（单个或多个）为 Uri 列表。
     */
    private fun collectUris(
        context: Context,
        singlePath: String?,
        paths: List<String>?,
    ): List<Uri> {
        val uris = ArrayList<Uri>()
        // One set for both singlePath and paths keeps names unique across them. An imageUrl of
        // a/x.jpg and an imagePaths entry of b/x.jpg become x.jpg and 1_x.jpg.
        val taken = HashSet<String>()
        // singlePath is resolved first, so its Uri is at index 0.
        if (singlePath != null) {
            val uri = getFileUri(context, singlePath, taken)
            if (uri != null) {
                uris.add(uri)
            }
        }
        if (paths != null) {
            for (p in paths) {
                val uri = getFileUri(context, p, taken)
                if (uri != null) {
                    uris.add(uri)
                }
            }
        }
        return uris
    }

    /**
     * 打开系统分享面板。
     * @return Pair<Boolean, Int> first=是否成功, second=错误码(0表示成功)
     */
    fun share(
        context: Context,
        type: String,
        summary: String?,
        href: String?,
        imageUrl: String?,
        imagePaths: List<String>?,
        videoPaths: List<String>?,
        audioPaths: List<String>?,
        filePaths: List<String>?,
        filterApp: Any? = null,
    ): Pair<Boolean, Int> {
        try {
            val intent = Intent()

            // type must match exactly. "Text" falls through to the final else.
            if (type == "text") {
                intent.action = Intent.ACTION_SEND
                intent.type = "text/plain"
                // 组合 summary + href
                val textBuilder = StringBuilder()
                // A summary S and an href H become S, a newline, then H. Either one alone is sent
                // unchanged.
                if (summary != null && summary.isNotEmpty()) {
                    textBuilder.append(summary)
                }
                if (href != null && href.isNotEmpty()) {
                    if (textBuilder.length > 0) {
                        textBuilder.append("\n")
                    }
                    textBuilder.append(href)
                }
                val text = textBuilder.toString()
                if (text.isEmpty()) {
                    return Pair(false, 1310601) // 分享内容不能为空
                }
                intent.putExtra(Intent.EXTRA_TEXT, text)

            } else if (type == "image") {
                // Only the image type passes a single path, imageUrl. The other types pass null.
                val uris = collectUris(context, imageUrl, imagePaths)
                if (uris.isEmpty()) {
                    return Pair(false, 1310603) // 图片路径无效
                }
                // One Uri uses ACTION_SEND with a single EXTRA_STREAM. Two or more use
                // ACTION_SEND_MULTIPLE with an ArrayList, the form that action reads.
                if (uris.size == 1) {
                    intent.action = Intent.ACTION_SEND
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_STREAM, uris[0])
                } else {
                    intent.action = Intent.ACTION_SEND_MULTIPLE
                    intent.type = "image/*"
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                }

            } else if (type == "video") {
                val uris = collectUris(context, null, videoPaths)
                if (uris.isEmpty()) {
                    return Pair(false, 1310605) // 视频路径无效
                }
                if (uris.size == 1) {
                    intent.action = Intent.ACTION_SEND
                    intent.type = "video/*"
                    intent.putExtra(Intent.EXTRA_STREAM, uris[0])
                } else {
                    intent.action = Intent.ACTION_SEND_MULTIPLE
                    intent.type = "video/*"
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                }

            } else if (type == "audio") {
                val uris = collectUris(context, null, audioPaths)
                if (uris.isEmpty()) {
                    return Pair(false, 1310607) // 音频路径无效
                }
                if (uris.size == 1) {
                    intent.action = Intent.ACTION_SEND
                    intent.type = "audio/*"
                    intent.putExtra(Intent.EXTRA_STREAM, uris[0])
                } else {
                    intent.action = Intent.ACTION_SEND_MULTIPLE
                    intent.type = "audio/*"
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                }

            } else if (type == "file") {
                val uris = collectUris(context, null, filePaths)
                if (uris.isEmpty()) {
                    return Pair(false, 1310606) // 文件路径无效或文件不存在
                }
                if (uris.size == 1) {
                    intent.action = Intent.ACTION_SEND
                    intent.type = "*/*"
                    intent.putExtra(Intent.EXTRA_STREAM, uris[0])
                } else {
                    intent.action = Intent.ACTION_SEND_MULTIPLE
                    intent.type = "*/*"
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                }
            } else {
                // Any type other than the five listed returns 1310601.
                return Pair(false, 1310601)
            }

            // 授予接收应用读取 Uri 的临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // 构造分享 Chooser，按 filterApp（boolean 或 string[]）排除应用
            val chooser = createChooserWithFilter(context, intent, filterApp)
            // Starting an activity from a non-activity context, such as the application context
            // shareWithSystem passes, requires this flag. Without it startActivity throws, which
            // ends as 1310602.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
            // Success means only that the chooser was started. Nothing here reports whether the
            // user picked a target, so 1310600 is never returned by this method.
            return Pair(true, 0)

        } catch (e: Exception) {
            console.log("share error: " + e.message)
            // Any exception while building or starting the intent, including no activity being
            // able to handle it, maps to 1310602.
            return Pair(false, 1310602) // 系统分享调用失败
        }
    }

    /**
     * 构造带有过滤排除的分享 Intent Chooser。
     * 排除 filterApp 中指定的应用，其余选项保留（仅 Android 13 及以上生效）。
     */
    private fun createChooserWithFilter(
        context: Context,
        intent: Intent,
        filterApp: Any?,
    ): Intent {
        // 解析要排除的包名列表
        val excludePackages = resolveExcludePackages(context, filterApp)
        // With nothing to exclude, a plain chooser is returned.
        if (excludePackages.isEmpty()) {
            return Intent.createChooser(intent, null)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val pm = context.getPackageManager()
            // Finds the activities that handle the send intent. Those whose package is on the
            // exclude list are turned into ComponentNames for EXTRA_EXCLUDE_COMPONENTS.
            val resolveInfoList = pm.queryIntentActivities(intent, 0)
            val excludeComponents = resolveInfoList
                .filter { ri -> excludePackages.contains(ri.activityInfo.packageName) }
                .map { ri -> ComponentName(ri.activityInfo.packageName, ri.activityInfo.name) }
                .toTypedArray()
            val chooser = Intent.createChooser(intent, null)
            // If no excluded package handles the intent, no extra is added.
            if (excludeComponents.isNotEmpty()) {
                chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeComponents)
            }
            return chooser
        }

        // Below API 33 the exclude list is computed but not used, and the full chooser is shown.
        return Intent.createChooser(intent, null)
    }

    /**
     * 解析 filterApp 参数，返回要排除的包名列表。
     */
    private fun resolveExcludePackages(context: Context, filterApp: Any?): List<String> {
        if (filterApp == null) {
            return emptyList()
        }
        // true excludes this app's own package, and false excludes nothing.
        if (filterApp is Boolean) {
            if (filterApp) {
                // 排除自身应用
                return listOf(context.getPackageName())
            }
            return emptyList()
        }
        // Entries that are not strings are skipped, so ["com.a", 5] excludes only com.a. Any other
        // kind of value, such as a single string, excludes nothing.
        if (filterApp is List<*>) {
            val result = ArrayList<String>()
            for (item in filterApp) {
                if (item is String) {
                    result.add(item)
                }
            }
            return result
        }
        return emptyList()
    }
}
