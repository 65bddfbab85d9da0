/*
 * Unwraps each ResultBean into its data and throws ServerException for any unsuccessful response.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException.Companion.CODE_NOT_FOUND
import com.welronex.netlib.net.exception.ServerException
import com.welronex.netlib.net.model.ResultBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

/**
 * Description: 用户信息的回调定义
 */
internal fun Flow<ResultBean<String>>.userInfoBackData()= flow {
    this@userInfoBackData.collect {
        if (!it.isSuccess) {
            // Not-found results get CODE_NOT_FOUND with a fixed message, and others keep the
            // server's code, where a null code makes !! throw NullPointerException and a null msg
            // becomes an empty string.
            if (it.isNotFound){
                throw ServerException(CODE_NOT_FOUND,"服务不可用!!")
            }else{
                throw ServerException(it.code!!,it.msg?:"")
            }
        }else{

            emit(it.data)
        }
    }
}
