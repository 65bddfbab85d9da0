/*
 * Creates a directory path on demand and names files by the MD5 of a string plus its file type.
 */
package com.welronex.model.lslib.extension

import com.welronex.model.lslib.utils.FileUtils
import com.blankj.utilcode.util.EncryptUtils
import java.io.File

/**
 * mkdirs also creates every missing parent, and its result is ignored. The path comes back
 * unchanged whether or not the directory now exists.
 */
fun getFilePathWithCreate(path: String): String {
    val file = File(path)
    if (!file.exists()) {
        file.mkdirs()
    }
    return path
}

fun String.getMd5String(): String {
    return EncryptUtils.encryptMD5ToString(this)
}

fun String.getFileType(): String {
    return FileUtils.getFileType(this)
}

fun String.getFileMd5Name(): String {
    // The MD5 of the string, then its file type: "<md5>.<type>".
    return "${getMd5String()}.${getFileType()}"
}
