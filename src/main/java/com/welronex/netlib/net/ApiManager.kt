/*
 * Builds Retrofit instances whose calls run through a new OkHttp client made for each build, with
 * a logging interceptor, a header interceptor, 50-second timeouts, a Flow call adapter and a Gson
 * converter backed by the shared GsonUtils.gson. The mutable baseUrl is the only state kept across
 * builds. The logging level depends on whether the app is debuggable. Network reachability comes
 * from NetworkUtils.
 */
package com.welronex.netlib.net

import android.content.Context
import android.content.pm.ApplicationInfo
import com.welronex.netlib.net.gson.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiManager {

    /**
     * The vendor API's base URL that services use unless they name their own; an app sets it
     * before the first service is built.
     */
    var baseUrl: String = "http://api.example/"

    /**
     * Each call creates its own OkHttpClient, so built instances share no connection pool. The
     * default argument reads baseUrl when the call is made, so changing baseUrl affects only later
     * builds. Retrofit rejects a base URL whose path does not end in "/".
     */
    fun buildRetrofit(
        ctx: Context,
        `default`: String = baseUrl
    ): Retrofit {
        val builder = Retrofit.Builder()
            .baseUrl(`default`)
            .client(buildHttpClient(ctx))
            .addCallAdapterFactory(FlowCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson))
        return builder.build()
    }

    /**
     * Application interceptors run in the order they are added. The logger therefore sees each
     * request before the header interceptor rebuilds it, and sees each response after that
     * interceptor returns.
     */
    private fun buildHttpClient(ctx: Context): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(addHttpLoggingInterceptor(ctx))
            .addInterceptor(addHeaderInterceptor())
            .connectTimeout(50, TimeUnit.SECONDS)
            .readTimeout(50, TimeUnit.SECONDS)
            .writeTimeout(50, TimeUnit.SECONDS).build()
    }

    private fun addHttpLoggingInterceptor(ctx: Context): HttpLoggingInterceptor {
        // Every log line goes out at error level under the "ApiManager" tag, whatever the message
        // content.
        val interceptor = HttpLoggingInterceptor { message ->
            LogUtils.e("ApiManager", message)
        }
        // BODY level logs full request and response bodies, buffering them in memory to do so; only
        // a debuggable app logs at all, since bodies carry accounts and keys.
        interceptor.level = if (ctx.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // The signature header's value is shown redacted in the log output.
        interceptor.redactHeader("sign")
        return interceptor
    }

    private fun addQueryParameterInterceptor(): Interceptor {
        return Interceptor {
            val originalRequest = it.request()
            val originalHttpUrl = originalRequest.url
            val url = originalHttpUrl.newBuilder()
                .build()
            val request = originalRequest.newBuilder().url(url).build()
            return@Interceptor it.proceed(request)
        }
    }

    private fun addHeaderInterceptor(): Interceptor {
        return Interceptor {
            val oldRequest = it.request()
            val newRequestBuilder = oldRequest.newBuilder()
            // The rebuilt request keeps the original method and body.
            newRequestBuilder.method(oldRequest.method, oldRequest.body)
            return@Interceptor it.proceed(newRequestBuilder.build())
        }
    }

    // Forces the cache when offline
    private fun addCacheInterceptor(ctx: Context): Interceptor {
        return Interceptor {
            var request = it.request()
            // With no network, FORCE_CACHE makes OkHttp answer only from its cache. When nothing
            // is cached, it returns a 504 response instead of going to the network.
            if (!isNetworkAvailable()) {
                request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build()
            }
            val response = it.proceed(request)
            if (isNetworkAvailable()) {
                response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + 0)
                    .removeHeader("Retrofit")
                    .build()
            } else {
                response.newBuilder()
                    .header(
                        "Cache-Control",
                        "public, only-if-cached, max-stale=" + 2419200
                    )
                    .removeHeader("nyn")
                    .build()
            }
            return@Interceptor response
        }
    }

    /**
     * The cache interceptor calls this both before and after proceeding, so the two checks can
     * disagree if connectivity changes while the request runs.
     */
    fun isNetworkAvailable(): Boolean {
        return NetworkUtils.isAvailable()
    }


}
