/*
 * Turns incoming Android view and share intents into local file copies and reports them as a JSON
 * array string. processIntent collects the URIs, getFileInfo copies each one into the cache
 * directory, and buildJsonArray serializes the results for pendingCallback. If no callback is
 * registered yet, the string waits in pendingJson until setCallback delivers it, and a newer
 * result replaces one that was never delivered.
 */
package uts.sdk.modules.ccOpenWith

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import java.io.File

object OpenWithHandler {
    /** 由 openWith 注册，收到 Intent 后调此回调 */
    var pendingCallback: ((String) -> Unit)? = null

    /** 回调尚未注册时暂存的结果 */
    private var pendingJson: String? = null

    /**
     * 注册回调。若此前已有待分发结果，
     * 立即触发回调。
     */
    fun setCallback(cb: ((String) -> Unit)?) {
        pendingCallback = cb
        // The stored result is cleared before the callback is invoked, so the same result is
        // delivered at most once.
        if (cb != null && pendingJson != null) {
            val json = pendingJson!!
            pendingJson = null
            cb(json)
        }
    }

    /**
     * 处理 Intent，从 URI 读取文件信息。
     * 支持 VIEW / SEND / SEND_MULTIPLE 三种 action。
     */
    fun processIntent(intent: Intent) {
        val files = mutableListOf<Map<String, Any?>>()
        // Cache file names this intent's copies have taken
        val taken = HashSet<String>()

        // Other actions, and intents that carry no stream URI, leave files empty, so nothing is
        // sent.
        when (intent.action) {
            Intent.ACTION_VIEW -> {
                val uri = intent.data
                if (uri != null) getFileInfo(uri, taken)?.let { files.add(it) }
            }
            Intent.ACTION_SEND -> {
                // From Android 13 (TIRAMISU) the typed overload is used; older versions need the
                // deprecated untyped one.
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                }
                if (uri != null) getFileInfo(uri, taken)?.let { files.add(it) }
            }
            Intent.ACTION_SEND_MULTIPLE -> {
                val uris = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                }
                // A URI that fails to copy is skipped and the rest are kept, so the array can be
                // shorter than the URI list.
                uris?.forEach { u -> getFileInfo(u, taken)?.let { files.add(it) } }
            }
        }

        if (files.isNotEmpty()) {
            val json = buildJsonArray(files)
            val cb = pendingCallback
            if (cb != null) {
                cb(json)
            } else {
                pendingJson = json
            }
        }
    }

    /**
     * Copies one content URI into the cache directory and returns its name, path, copied byte size
     * and MIME type, or null when there is no app context or any step throws.
     */
    private fun getFileInfo(uri: Uri, taken: MutableSet<String>): Map<String, Any?>? {
        return try {
            console.log("复制文件！！")
            val context = UTSAndroid.getAppContext() ?: return null
            val resolver = context.contentResolver

            // Kept when the provider has no display-name column or returns null for it.
            var name = "unknown"
            resolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val idxName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val idxSize = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (idxName >= 0) name = cursor.getString(idxName) ?: name
                    if (idxSize >= 0) cursor.getLong(idxSize)
                }
            }

            val type = resolver.getType(uri)

            // 将 content:// 内容复制到应用缓存目录，提供可直读的本地路径；只取文件名部分，防止写出缓存目录
            // A name another file of the same intent already took gets a number in front, so each
            // file keeps its own copy.
            var cacheFile = File(context.cacheDir, File(name).name)
            var n = 1
            // For example, when two shared files are both named a.pdf, the first keeps a.pdf and
            // the second tries 1_a.pdf, then 2_a.pdf if that is also taken. Names are unique only
            // within one intent, so a later intent writes over an earlier copy with the same name.
            while (!taken.add(cacheFile.name)) cacheFile = File(context.cacheDir, "${n++}_${File(name).name}")
            resolver.openInputStream(uri)?.use { input ->
                cacheFile.outputStream().use { output -> input.copyTo(output) }
            }

            val actualSize = cacheFile.length()
            mapOf(
                "name" to name,
                "path" to cacheFile.absolutePath,
                "size" to actualSize,
                "type" to type,
            )
        } catch (e: Exception) {
            console.log("getFileInfo copy error: $e")
            null
        }
    }

    /**
     * Builds the array by hand: strings are escaped, size is a bare number (0 if absent), and a
     * missing type becomes JSON null, e.g.
     * [{"name":"a.pdf","path":".../a.pdf","size":12,"type":null}].
     */
    private fun buildJsonArray(items: List<Map<String, Any?>>): String {
        val sb = StringBuilder("[")
        items.forEachIndexed { idx, f ->
            if (idx > 0) sb.append(",")
            sb.append("{")
            sb.append("\"name\":\"${escapeJson(f["name"]?.toString() ?: "")}\",")
            sb.append("\"path\":\"${escapeJson(f["path"]?.toString() ?: "")}\",")
            sb.append("\"size\":${f["size"] ?: 0},")
            val typeStr = if (f["type"] != null) "\"${escapeJson(f["type"].toString())}\"" else "null"
            sb.append("\"type\":$typeStr")
            sb.append("}")
        }
        sb.append("]")
        return sb.toString()
    }

    /**
     * Backslashes must be doubled first; if this ran later, it would also double the backslashes
     * just added before quotes, turning a"b into a\\"b instead of a\"b.
     */
    private fun escapeJson(s: String): String = s
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\t", "\\t")
}
