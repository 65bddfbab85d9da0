package com.welronex.model.lslib.utils

import java.io.File
import java.util.Locale

@Suppress("MemberVisibilityCanBePrivate")
object MediaTypeUtils {
    /**
     * Keys keep the leading dot and are lower case, because getMIMEType compares the lowercased
     * suffix from the last dot for exact equality.
     */
    private val mediaTypeList: ArrayList<Pair<String,String>> = arrayListOf(
        Pair(".json","application/json"),
        Pair(".zip","application/zip"),
        Pair(".xml","application/xml"),
        Pair(".wmv","video/x-ms-wmv"),
        Pair(".wmx","video/x-ms-wmx"),
        Pair(".wma","audio/x-ms-wma"),
        Pair(".txt","text/plain"),
        Pair(".tif","image/tiff"),
        Pair(".tiff","image/tiff"),
        Pair(".pqf","application/x-cprplayer"),
        Pair(".pptx","application/vnd.openxmlformats-officedocument.presentationml.presentation"),
        Pair(".ppt","application/vnd.ms-powerpoint"),
        Pair(".pps","application/vnd.ms-powerpoint"),
        Pair(".pdf","application/pdf"),
        Pair(".ogg","audio/ogg"),
        Pair(".mov","video/quicktime"),
        Pair(".movie","video/x-sgi-movie"),
        Pair(".mp2","video/mpeg"),
        Pair(".mp3","audio/mpeg"),
        Pair(".mp4","video/mp4"),
        Pair(".jpeg","image/jpeg"),
        Pair(".jpg","image/jpeg"),
        Pair(".flv","flv-application/octet-stream"),
        Pair(".doc","application/msword"),
        Pair(".dmg","application/octet-stream"),
        Pair(".apk","application/vnd.android.package-archive"),
        Pair(".png","image/png")
    )

    fun getMIMEType(file:File):String{
        var type = "*/*"
        val fileName = file.name
        val dotIndex = fileName.lastIndexOf(".")
        if(dotIndex < 0)
            return "*/*"
        val end = fileName.substring(dotIndex,fileName.length).toLowerCase(Locale.ROOT)
        if(end == "")
            return "*/*"
        // The loop scans the whole list. The keys are unique, so at most one entry matches and the
        // list order does not matter.
        for(item in mediaTypeList)
        {
            if(end == item.first)
            {
                type = item.second
            }
        }
        return type
    }
}
