package com.welronex.netlib.net

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.awaitResponse

/**
 * Lets MobileApi return Flow<T>, Flow<Response<T>> and Flow<Void?>. Each collect makes the call
 * once. Flow<Response<T>> hands over every reply as it is; the others emit the body of a 2xx reply
 * and raise HttpException for any other, so that ExceptionHandle maps it.
 */
class FlowCallAdapterFactory private constructor() : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next adapter factory for other return types.
        if (getRawType(returnType) != Flow::class.java) return null
        // A raw Flow with no type argument fails this cast.
        val flowType = getParameterUpperBound(0, returnType as ParameterizedType)
        return if (getRawType(flowType) == Response::class.java) {
            FlowCallAdapter<Any>(getParameterUpperBound(0, flowType as ParameterizedType), true)
        } else {
            FlowCallAdapter<Any>(flowType, false)
        }
    }

    private class FlowCallAdapter<R>(private val type: Type, private val isResponse: Boolean) :
        CallAdapter<R, Flow<Any?>> {
        override fun responseType(): Type = type

        override fun adapt(call: Call<R>): Flow<Any?> = flow {
            // clone() gives each collect its own request, since a Call can be executed only once.
            val response = call.clone().awaitResponse()
            if (isResponse) {
                emit(response)
            } else if (response.isSuccessful) {
                // A 2xx reply with no body emits null, which Flow<Void?> relies on.
                emit(response.body())
            } else {
                throw HttpException(response)
            }
        }
    }

    companion object {
        fun create(): FlowCallAdapterFactory = FlowCallAdapterFactory()
    }
}
