/*
 * Each method returns a Flow in one of the shapes FlowCallAdapterFactory adapts. Flow<Response<T>>
 * hands over non-2xx replies as values, while the plain and Void? forms raise HttpException for
 * them. Methods without a path take a full URL from the caller instead of the base URL.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.model.AliCardInfoData
import com.welronex.netlib.net.model.BaseStation
import com.welronex.netlib.net.model.CmccCode
import com.welronex.netlib.net.model.CmccCodeSn
import com.welronex.netlib.net.model.PostInfo
import com.welronex.netlib.net.model.QxAsAk
import com.welronex.netlib.net.model.ResultBean
import com.welronex.netlib.net.model.VersionInfo
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The vendor HTTP API, relative to ApiManager's base URL (the paths are listed in the README);
 * the methods taking a @Url go to the full URL their caller gives.
 */
interface MobileApi {

    /** 所有基站（lat / lon），距离筛选与排序在 StationMapFlow 中做 */
    @GET("api/station")
    fun getStation(@QueryMap param: HashMap<String, Any>): Flow<ArrayList<BaseStation>>

    /**
     * This is wrapped in Response, so the caller reads the status and body itself, and a non-2xx
     * reply does not end the flow with an exception.
     */
    @GET("api/qx_sdk")
    fun getQxSdK(@Query("sn") sn: String): Flow<Response<QxAsAk>>

    /**
     * The plain body type means a non-2xx reply raises HttpException when the flow is collected.
     */
    @GET("api/cmcc_sdk")
    fun getCmccSdK(@Query("sn") sn: String): Flow<CmccCode>

    @POST
    fun getCmccSdkWithSn(@Url url: String, @HeaderMap headers: @JvmSuppressWildcards Map<String, Any?>, @Body postInfo: PostInfo): Flow<CmccCodeSn>

    /**
     * Flow<Void?> emits the empty body of a 2xx reply as null, so collecting it only tells success
     * from failure.
     */
    @POST
    fun syncCmccDataSn(@Url url: String, @HeaderMap headers: @JvmSuppressWildcards Map<String, Any?>, @Body postInfo: PostInfo): Flow<Void?>

    @FormUrlEncoded
    @POST("api/cmcc_sync")
    fun syncCmccData(@Field("sn") sn: String, @Field("code") code: String): Flow<Void?>

    @GET
    fun getUrlResult(@Url url: String): Flow<String>

    @GET
    fun getVersionInfo(@Url url: String): Flow<VersionInfo>

    /** data：AES 加密的 {"sn": ...}；返回的 data 同样加密 */
    @FormUrlEncoded
    @POST("api/user_info")
    fun getUserInfo(@FieldMap param: HashMap<String, String>): Flow<ResultBean<String>>

    /** data：AES 加密的 {"uid": ...}；返回的 data 同样加密 */
    @FormUrlEncoded
    @POST("api/flow_data")
    fun getFlowData(@FieldMap params: MutableMap<String, String>): Flow<ResultBean<String?>>

    @Multipart
    @POST
    fun uploadFile(@Url url: String, @Query("api_token") api_token: String, @Part file: MultipartBody.Part): Flow<ResultBean<Any?>>

    @GET
    fun getAliCardApnDetailUrl(@Url url: String): Flow<AliCardInfoData>
}
