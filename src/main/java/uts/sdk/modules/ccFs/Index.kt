package uts.sdk.modules.ccFs

import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import io.dcloud.uniapp.UniError
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.Uint8Array
import io.dcloud.uts._uA
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.charset.Charset

public val UniErrorSubject: String = "cc-fs"

// 错误码定义
val FsErrors = Map<Number, String>(_uA(
    _uA(0, "ok"),
    _uA(9010001, "file not exist"),
    _uA(9010002, "mkdir failed"),
    _uA(9010003, "copyFile failed"),
    _uA(9010004, "path is empty"),
    _uA(9010005, "source file not exist"),
    _uA(9010006, "readFile failed"),
    _uA(9010007, "remove failed"),
    _uA(9010008, "readdir failed"),
    _uA(9010009, "rename failed"),
    _uA(9010010, "getFileInfo failed")
))

/**
 * Returns the directory that contains the app's files directory, so for a files dir of
 * /data/user/0/pkg/files it gives /data/user/0/pkg; the !! throws if no app context is available.
 */
val getSandboxPath = fun(): String {
    return UTSAndroid.getAppContext()!!.getFilesDir().getParent() ?: ""
}

val getCachePath = fun(): String {
    return UTSAndroid.getAppContext()!!.getCacheDir().getAbsolutePath()
}

val getUserDataPath = fun(): String {
    return UTSAndroid.getAppContext()!!.getFilesDir().getAbsolutePath()
}

/**
 * Reports existence through success rather than fail: a missing path still yields access:ok with
 * exists false, and only an empty path or a thrown exception reaches fail.
 */
val access = fun(options: AccessOptions): Unit {
    if (isPathEmpty(options.path)) {
        val error = FsFailImpl(9010004)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
        return
    }

    try {
        val file = File(options.path)
        val exists = file.exists()
        // The second argument carries the existence flag, so callers must read it instead of
        // treating success as "file exists".
        val result = AccessSuccess("access:ok", exists)
        options.success?.invoke(result)
        options.complete?.invoke(result)
    } catch (e: Throwable) {
        val error = FsFailImpl(9010001)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
    }
}

val copyFile = fun(options: CopyFileOptions): Unit {
    if (isPathEmpty(options.srcPath) || isPathEmpty(options.destPath)) {
        val error = FsFailImpl(9010004)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
        return
    }

    // Because this block is inside the try, an exception thrown by the caller's success callback
    // is also caught, and fail and complete then run after success.
    try {
        // 确保目标目录存在
        val destFile = File(options.destPath)
        // The destination's parent directories are created before the source is checked, so a
        // missing source can still leave newly created directories behind.
        val destDir = destFile.getParentFile()
        if (destDir != null && !destDir.exists()) {
            destDir.mkdirs()
        }

        val inputStream: InputStream

        // 检查源路径是 URI 还是文件路径
        if (options.srcPath.startsWith("content://")) {
            // URI 类型
            val context = UTSAndroid.getAppContext()!!
            val uri = Uri.parse(options.srcPath)
            // openInputStream may return null; the !! turns that into an exception caught below as
            // 9010003.
            inputStream = context.getContentResolver().openInputStream(uri)!!
        } else {
            // 文件路径
            val srcFile = File(options.srcPath)
            if (!srcFile.exists()) {
                val error = FsFailImpl(9010005)
                options.fail?.invoke(error)
                options.complete?.invoke(error)
                return
            }
            inputStream = FileInputStream(srcFile)
        }

        // 源可读后再打开目标，避免截断已有目标文件
        // use closes both streams, also when the target cannot be opened or a read or write fails.
        inputStream.use {
            FileOutputStream(destFile).use { outputStream ->
                val buffer = ByteArray(8192)
                // Reads in 8192-byte chunks until read returns -1; a 20000-byte source is written
                // as 8192, 8192 and 3616 bytes.
                var read = inputStream.read(buffer)
                while (read > 0) {
                    outputStream.write(buffer, 0, read)
                    read = inputStream.read(buffer)
                }
            }
        }

        val result = CopyFileSuccess("copyFile:ok")
        options.success?.invoke(result)
        options.complete?.invoke(result)
    } catch (e: Throwable) {
        val error = FsFailImpl(9010003)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
    }
}

val mkdir = fun(options: MkdirOptions): Unit {
    if (isPathEmpty(options.path)) {
        val error = FsFailImpl(9010004)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
        return
    }

    try {
        val dir = File(options.path)
        val success: Boolean
        // A null recursive is treated as false, so only the final path segment is created and a
        // missing parent makes mkdir return false.
        if (options.recursive ?: false) {
            // mkdirs and mkdir both return false when the directory already exists, so an existing
            // path is reported as 9010002, not as success.
            success = dir.mkdirs()
        } else {
            success = dir.mkdir()
        }

        if (success) {
            val result = MkdirSuccess("mkdir:ok")
            options.success?.invoke(result)
            options.complete?.invoke(result)
        } else {
            val error = FsFailImpl(9010002)
            options.fail?.invoke(error)
            options.complete?.invoke(error)
        }
    } catch (e: Throwable) {
        val error = FsFailImpl(9010002)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
    }
}

/**
 * Reads the whole file into memory, then returns it as a string when encoding is set, or as an
 * ArrayBuffer when encoding is null.
 */
val readFile = fun(options: ReadFileOptions): Unit {
    if (isPathEmpty(options.path)) {
        val error = FsFailImpl(9010004)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
        return
    }

    try {
        val file = File(options.path)
        // Only existence is checked; a directory path passes this test and fails when opened,
        // which is reported as 9010006.
        if (!file.exists()) {
            val error = FsFailImpl(9010001)
            options.fail?.invoke(error)
            options.complete?.invoke(error)
            return
        }

        val outputStream = ByteArrayOutputStream()
        // use closes the file also when a read fails.
        FileInputStream(file).use { inputStream ->
            val buffer = ByteArray(8192)
            var read = inputStream.read(buffer)
            while (read > 0) {
                outputStream.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
        }

        outputStream.close()

        val bytes = outputStream.toByteArray()

        // Any non-null encoding other than base64 or ascii, including an empty string, decodes as
        // UTF-8.
        if (options.encoding != null) {
            // 字符串格式
            val content: String = when (options.encoding) {
                "base64" -> Base64.encodeToString(bytes, Base64.NO_WRAP)
                "ascii" -> String(bytes, Charset.forName("US-ASCII"))
                else -> String(bytes, Charset.forName("UTF-8")) // 默认 utf-8
            }
            val result = ReadFileSuccess("readFile:ok", content)
            options.success?.invoke(result)
            options.complete?.invoke(result)
        } else {
            // ArrayBuffer 格式 - 使用 Uint8Array 构造并保留长度
            val arr = Uint8Array(bytes.size)
            // Copies byte by byte so the Uint8Array, and therefore the returned buffer, has
            // exactly bytes.size elements; an empty file yields a zero-length buffer.
            for (i in 0 until bytes.size) {
                arr[i] = bytes[i]
            }
            val arrayBuffer = arr.buffer!!
            val result = ReadFileSuccess("readFile:ok", arrayBuffer)
            options.success?.invoke(result)
            options.complete?.invoke(result)
        }
    } catch (e: Throwable) {
        val error = FsFailImpl(9010006)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
    }
}

/**
 * Deletes a file or a whole directory tree; a missing path is reported as 9010001 before any
 * deletion is tried.
 */
val remove = fun(options: RemoveOptions): Unit {
    if (isPathEmpty(options.path)) {
        val error = FsFailImpl(9010004)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
        return
    }

    try {
        val file = File(options.path)
        if (!file.exists()) {
            val error = FsFailImpl(9010001)
            options.fail?.invoke(error)
            options.complete?.invoke(error)
            return
        }

        // A file or tree that could not be wholly deleted is reported as 9010007.
        if (!deleteRecursive(file)) {
            val error = FsFailImpl(9010007)
            options.fail?.invoke(error)
            options.complete?.invoke(error)
            return
        }

        val result = RemoveSuccess("remove:ok")
        options.success?.invoke(result)
        options.complete?.invoke(result)
    } catch (e: Throwable) {
        val error = FsFailImpl(9010007)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
    }
}

/**
 * Lists the direct children of a directory, each with name, absolute path, directory flag, length
 * and last-modified time in milliseconds.
 */
val readdir = fun(options: ReaddirOptions): Unit {
    if (isPathEmpty(options.path)) {
        val error = FsFailImpl(9010004)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
        return
    }

    try {
        val dir = File(options.path)
        if (!dir.exists()) {
            val error = FsFailImpl(9010001)
            options.fail?.invoke(error)
            options.complete?.invoke(error)
            return
        }

        // A path that exists but is not a directory is reported with the readdir failure code, not
        // as 9010001.
        if (!dir.isDirectory) {
            val error = FsFailImpl(9010008)
            options.fail?.invoke(error)
            options.complete?.invoke(error)
            return
        }

        // listFiles returns null on an I/O error; that case falls through to an empty list
        // reported as success, and the order of the entries is not defined.
        val files = dir.listFiles()
        val itemList = UTSArray<ReaddirItem>()

        if (files != null) {
            for (file in files) {
                itemList.push(ReaddirItem(
                    file.name,
                    file.absolutePath,
                    file.isDirectory(),
                    file.length(),
                    file.lastModified()
                ))
            }
        }

        val result = ReaddirSuccess("readdir:ok", itemList)
        options.success?.invoke(result)
        options.complete?.invoke(result)
    } catch (e: Throwable) {
        val error = FsFailImpl(9010008)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
    }
}

/**
 * Moves oldPath to newPath with File.renameTo after creating missing parent directories of the
 * target; a false return from renameTo becomes 9010009.
 */
val rename = fun(options: RenameOptions): Unit {
    if (isPathEmpty(options.oldPath) || isPathEmpty(options.newPath)) {
        val error = FsFailImpl(9010004)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
        return
    }

    try {
        val oldFile = File(options.oldPath)
        if (!oldFile.exists()) {
            val error = FsFailImpl(9010001)
            options.fail?.invoke(error)
            options.complete?.invoke(error)
            return
        }

        val newFile = File(options.newPath)

        // 确保目标目录存在
        val newDir = newFile.getParentFile()
        if (newDir != null && !newDir.exists()) {
            newDir.mkdirs()
        }

        // renameTo behaviour is platform dependent, for example when the move crosses file systems
        // or the target already exists, and any such failure only shows up as false.
        val success = oldFile.renameTo(newFile)

        if (success) {
            val result = RenameSuccess("rename:ok")
            options.success?.invoke(result)
            options.complete?.invoke(result)
        } else {
            val error = FsFailImpl(9010009)
            options.fail?.invoke(error)
            options.complete?.invoke(error)
        }
    } catch (e: Throwable) {
        val error = FsFailImpl(9010009)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
    }
}

val getFileInfo = fun(options: GetFileInfoOptions): Unit {
    if (isPathEmpty(options.path)) {
        val error = FsFailImpl(9010004)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
        return
    }

    try {
        val context = UTSAndroid.getAppContext()!!
        var name = ""
        var size: Number = 0
        var type = ""
        var createTime: Number = 0
        var lastModifiedTime: Number = 0

        if (options.path.startsWith("content://")) {
            // URI 类型
            val uri = Uri.parse(options.path)
            val contentResolver = context.getContentResolver()

            // 查询文件元信息
            val cursor = contentResolver.query(uri, null, null, null, null)
            // An empty or null cursor means the URI resolved to no row and is reported as 9010010;
            // a cursor with rows reads only its first row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst()
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)

                // getColumnIndex returns -1 for a missing column, so name and size keep their
                // defaults of "" and 0 when the provider does not supply them.
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex) ?: ""
                }
                if (sizeIndex >= 0) {
                    size = cursor.getLong(sizeIndex)
                }

                // 获取 MIME 类型（作为 type）
                type = contentResolver.getType(uri) ?: ""

                cursor.close()
            } else {
                if (cursor != null) {
                    cursor.close()
                }
                val error = FsFailImpl(9010010)
                options.fail?.invoke(error)
                options.complete?.invoke(error)
                return
            }
        } else {
            // 文件路径类型
            val file = File(options.path)
            if (!file.exists()) {
                val error = FsFailImpl(9010001)
                options.fail?.invoke(error)
                options.complete?.invoke(error)
                return
            }

            name = file.name
            size = file.length()
            type = getMimeType(name)
            lastModifiedTime = file.lastModified()
        }

        val result = GetFileInfoSuccess("getFileInfo:ok", name, size, type, createTime, lastModifiedTime)
        options.success?.invoke(result)
        options.complete?.invoke(result)
    } catch (e: Throwable) {
        val error = FsFailImpl(9010010)
        options.fail?.invoke(error)
        options.complete?.invoke(error)
    }
}

// 辅助函数：检查路径是否为空
fun isPathEmpty(path: String?): Boolean {
    // Only null and "" count as empty; a path of spaces passes and is handed to File as it is.
    return path == null || path.length == 0
}

// 辅助函数：递归删除文件/文件夹
fun deleteRecursive(file: File): Boolean {
    // Children are deleted first because File.delete() fails on a non-empty directory; the
    // directory itself is deleted last, and whether that worked is returned.
    if (file.isDirectory()) {
        val files = file.listFiles()
        if (files != null) {
            for (child in files) {
                deleteRecursive(child)
            }
        }
    }
    return file.delete()
}

// 辅助函数：获取文件 MIME 类型
fun getMimeType(fileName: String): String {
    // The extension is taken from the last dot, including the dot, and lowercased, so "Photo.JPG"
    // gives ".jpg" and image/jpeg, while "a.tar.gz" gives ".gz" and "".
    val lastDot = fileName.lastIndexOf(".")
    // Names without a dot have no extension and map to "", as do names ending in a dot, since "."
    // is not a key.
    if (lastDot < 0) return ""

    val extension = fileName.substring(lastDot).toLowerCase()
    // The table is rebuilt on each call; lookup is an exact key match, so any extension not listed
    // returns "".
    return Map<String, String>(_uA(
        // 图片
        _uA(".jpg", "image/jpeg"),
        _uA(".jpeg", "image/jpeg"),
        _uA(".png", "image/png"),
        _uA(".gif", "image/gif"),
        _uA(".webp", "image/webp"),
        _uA(".bmp", "image/bmp"),
        _uA(".svg", "image/svg+xml"),
        // 视频
        _uA(".mp4", "video/mp4"),
        _uA(".avi", "video/x-msvideo"),
        _uA(".mov", "video/quicktime"),
        // 音频
        _uA(".mp3", "audio/mpeg"),
        _uA(".wav", "audio/wav"),
        _uA(".aac", "audio/aac"),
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
        _uA(".html", "text/html"),
        _uA(".htm", "text/html"),
        _uA(".json", "application/json"),
        _uA(".xml", "application/xml"),
        // 压缩包
        _uA(".zip", "application/zip"),
        _uA(".rar", "application/vnd.rar"),
        _uA(".7z", "application/x-7z-compressed")
    )).get(extension) ?: ""
}

/**
 * Plain forwarder so the JS side reaches the same path getter.
 */
fun getSandboxPathByJs(): String {
    return getSandboxPath()
}

fun getCachePathByJs(): String {
    return getCachePath()
}

fun getUserDataPathByJs(): String {
    return getUserDataPath()
}

/**
 * Each ByJs function wraps the optional JSON-object callbacks in non-null lambdas, so a callback
 * the caller left out becomes a no-op while the typed options still get all three.
 */
fun accessByJs(options: AccessOptionsJSONObject) {
    access(
        AccessOptions(
            options.path,
            { res: AccessSuccess -> options.success?.invoke(res) },
            { err: UniError -> options.fail?.invoke(err) },
            { res: Any -> options.complete?.invoke(res) }
        )
    )
}

fun copyFileByJs(options: CopyFileOptionsJSONObject) {
    copyFile(
        CopyFileOptions(
            options.srcPath,
            options.destPath,
            { res: CopyFileSuccess -> options.success?.invoke(res) },
            { err: UniError -> options.fail?.invoke(err) },
            { res: Any -> options.complete?.invoke(res) }
        )
    )
}

/**
 * recursive is forwarded as given, so a missing value reaches mkdir as null and is treated as
 * false there.
 */
fun mkdirByJs(options: MkdirOptionsJSONObject) {
    mkdir(
        MkdirOptions(
            options.path,
            options.recursive,
            { res: MkdirSuccess -> options.success?.invoke(res) },
            { err: UniError -> options.fail?.invoke(err) },
            { res: Any -> options.complete?.invoke(res) }
        )
    )
}

/**
 * encoding is forwarded as given, so leaving it out selects the ArrayBuffer result in readFile.
 */
fun readFileByJs(options: ReadFileOptionsJSONObject) {
    readFile(
        ReadFileOptions(
            options.path,
            options.encoding,
            { res: ReadFileSuccess -> options.success?.invoke(res) },
            { err: UniError -> options.fail?.invoke(err) },
            { res: Any -> options.complete?.invoke(res) }
        )
    )
}

/**
 * remove deletes directories recursively, so this call can remove a whole tree.
 */
fun removeByJs(options: RemoveOptionsJSONObject) {
    remove(
        RemoveOptions(
            options.path,
            { res: RemoveSuccess -> options.success?.invoke(res) },
            { err: UniError -> options.fail?.invoke(err) },
            { res: Any -> options.complete?.invoke(res) }
        )
    )
}

/**
 * readdir returns an empty list, not a failure, when the directory listing comes back null.
 */
fun readdirByJs(options: ReaddirOptionsJSONObject) {
    readdir(
        ReaddirOptions(
            options.path,
            { res: ReaddirSuccess -> options.success?.invoke(res) },
            { err: UniError -> options.fail?.invoke(err) },
            { res: Any -> options.complete?.invoke(res) }
        )
    )
}

/**
 * oldPath and newPath are forwarded unchanged; rename creates missing parent directories of
 * newPath itself.
 */
fun renameByJs(options: RenameOptionsJSONObject) {
    rename(
        RenameOptions(
            options.oldPath,
            options.newPath,
            { res: RenameSuccess -> options.success?.invoke(res) },
            { err: UniError -> options.fail?.invoke(err) },
            { res: Any -> options.complete?.invoke(res) }
        )
    )
}

fun getFileInfoByJs(options: GetFileInfoOptionsJSONObject) {
    getFileInfo(
        GetFileInfoOptions(
            options.path,
            { res: GetFileInfoSuccess -> options.success?.invoke(res) },
            { err: UniError -> options.fail?.invoke(err) },
            { res: Any -> options.complete?.invoke(res) }
        )
    )
}
