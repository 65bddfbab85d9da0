/*
 * Splits a '/'-separated path into its last segment and that segment's extension.
 */
package com.welronex.model.lslib.utils

object FileUtils {

    /**
     * 文件名（路径最后一个分隔符之后的部分）
     */
    fun getFileName(filePath: String): String {
        // With no '/', lastIndexOf gives -1, so the whole string is kept.
        return filePath.substring(filePath.lastIndexOf('/') + 1)
    }

    /**
     * 文件扩展名，不含点；没有扩展名时为空
     */
    fun getFileType(filePath: String): String {
        val name = getFileName(filePath)
        val dot = name.lastIndexOf('.')
        // Only the last dot counts: "b.tar.gz" gives "gz".
        return if (dot == -1) "" else name.substring(dot + 1)
    }
}
