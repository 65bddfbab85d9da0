/*
 * Base for network service classes: each constructor stores the Context and builds a Retrofit
 * instance through ApiManager, and subclasses run their requests through launch. Inside the
 * request block, serverResult, serverResultOne or the two Flow transforms unwrap a response
 * wrapper and throw ServerException when it reports failure. That exception reaches the catch in
 * launch, where the shared ExceptionHandle turns it into an ApiException for the optional error
 * callback.
 */
package com.welronex.netlib.net

import android.content.Context
import com.welronex.netlib.net.exception.ApiException
import com.welronex.netlib.net.exception.ApiException.Companion.CODE_NOT_FOUND
import com.welronex.netlib.net.exception.ExceptionHandle
import com.welronex.netlib.net.exception.ServerException
import com.welronex.netlib.net.model.ResultBean
import com.welronex.netlib.net.model.ResultBeanOne
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * 网络访问基础类
 * {@link com.welronex.netlib.net.model.ResultBean} 默认通用返回类
 *
 */
abstract class ApiService {

    private var mCtx: Context
    protected var retrofit: Retrofit
    /**
     * Created on first use and then reused by every launch call on this instance.
     */
    protected val commonExceptionHandle by lazy { ExceptionHandle() }

    /**
     * 构造方法，初始化 Retrofit
     * @param ctx 上下文
     */
    protected constructor(ctx: Context) {
        mCtx = ctx
        this.retrofit = ApiManager.buildRetrofit(ctx)
    }

    /**
     * 构造方法，初始化 Retrofit
     * @param ctx 上下文
     * @param path 传给 ApiManager.buildRetrofit 的路径
     */
    protected constructor(ctx: Context, path: String) {
        mCtx = ctx
        this.retrofit = ApiManager.buildRetrofit(ctx, path)
    }

    /**
     * 发起请求
     * @param block 请求体
     * @param error 错误信息
     * @param context 调用线程
     */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        error: ((ApiException) -> Unit)? = null,
        context: CoroutineContext = Dispatchers.Main
    ): Job {
        // The job runs in GlobalScope, so it is not tied to any lifecycle and stops only when the
        // returned Job is cancelled. The handler element gets exceptions that escape the body,
        // such as one thrown by the error callback inside the catch.
        return GlobalScope.launch(context + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                error?.let {
                    it(commonExceptionHandle.handle(exception))
                }
            }
        }) {
            // Exceptions from the block are mapped to ApiException here. When no error callback is
            // given, they are dropped, not rethrown. A cancelled job is no failure.
            try {
                block()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                error?.let {
                    it(commonExceptionHandle.handle(e))
                }
            }
        }
    }

    /**
     * 分离实体类中code、msg、data
     * @param bean 返回实体
     * @return data
     */
    protected fun <T> serverResult(bean: ResultBean<T>): T {
        // The not-found check runs only for a failed wrapper. It replaces the server message with
        // a fixed one and uses CODE_NOT_FOUND.
        if (!bean.isSuccess()) {
            if (bean.isNotFound()) {
                throw ServerException(CODE_NOT_FOUND, "服务不可用!!")
            } else {
                // A failed wrapper with a null code raises NullPointerException here, not
                // ServerException; launch still passes it to ExceptionHandle.
                throw ServerException(bean.getCode()!!, bean.getMsg() ?: "")
            }
        }
        // Data is returned as is, so a successful wrapper with null data yields null when T is
        // nullable.
        return bean.getData()
    }

    /**
     * 分离实体类中code、msg、data
     * @param bean 返回实体
     * @return data
     */
    protected fun <T> serverResultOne(bean: ResultBeanOne<T>): T {
        // Same rules as serverResult, applied to the ResultBeanOne wrapper.
        if (!bean.isSuccess()) {
            if (bean.isNotFound()) {
                throw ServerException(CODE_NOT_FOUND, "服务不可用!!")
            } else {
                throw ServerException(bean.getCode()!!, bean.getMsg() ?: "")
            }
        }
        return bean.getData()
    }


    /**
     * 解析通用实体类(ResultBean)分离实体类中code、msg、data 中的data数据
     */
    protected suspend fun <T> Flow<ResultBean<T>>.transformBackData(): Flow<T> = flow {
        // The returned flow is cold: nothing is checked until it is collected. The first failed
        // wrapper throws and ends collection, so later wrappers are never read.
        collect {
            if (!it.isSuccess()) {
                if (it.isNotFound()) {
                    throw ServerException(CODE_NOT_FOUND, "服务不可用!!")
                } else {
                    throw ServerException(it.getCode()!!, it.getMsg() ?: "")
                }
            } else {
                // Reads the data property directly instead of getData, unlike serverResult.
                emit(it.data)
            }
        }
    }

    /**
     * 解析通用实体类(ResultBeanOne)分离实体类中code、msg、data 中的data数据
     */
    protected suspend fun <T> Flow<ResultBeanOne<T>>.transformOneBackData(): Flow<T> = flow {
        // Same rules as transformBackData, applied to ResultBeanOne items.
        collect {
            if (!it.isSuccess()) {
                if (it.isNotFound()) {
                    throw ServerException(CODE_NOT_FOUND, "服务不可用!!")
                } else {
                    throw ServerException(it.getCode()!!, it.getMsg() ?: "")
                }
            } else {
                emit(it.data)
            }
        }
    }

}
