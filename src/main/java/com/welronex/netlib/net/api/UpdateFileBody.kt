/*
 * Uploads one local file as a multipart form part and hands the response data to an optional
 * success callback. The part uses params as its field name, takes its file name from the path and
 * its media type from the file. The transform step turns each unsuccessful response into a
 * ServerException, using CODE_NOT_FOUND when isNotFound() is true, so collect only sees data from
 * successful responses.
 */
package com.welronex.netlib.net.api

import com.welronex.model.lslib.utils.FileUtils
import com.welronex.model.lslib.utils.MediaTypeUtils
import com.welronex.netlib.net.exception.ApiException.Companion.CODE_NOT_FOUND
import com.welronex.netlib.net.exception.ServerException
import java.io.File
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.transform
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal suspend fun updateFileBody(filePath: String, params: String, service: MobileService, url: String, token: String, mSuccess: ((t: Any?) -> Unit)?) {
    val file = File(filePath)
    val part = MultipartBody.Part.createFormData(params,FileUtils.getFileName(filePath),
        RequestBody.create(MediaTypeUtils.getMIMEType(file).toMediaType(),file));
    service.api.uploadFile(url = url, api_token = token,file = part).transform {
        if (!it.isSuccess) {
            if (it.isNotFound()) { //404异常--服务器不存在
                throw ServerException(CODE_NOT_FOUND,"服务不可用!!")
            }
            // A null msg becomes an empty message string here.
            throw ServerException(it.code!!,it.msg ?: "")
        }
        emit(it.data)
    }.collect {
        // When mSuccess is null, the data is still collected but then dropped.
        mSuccess?.invoke(it)
    }
}
