/*
 * Declares Retrofit suspend endpoints for SMS, password and WeChat login, registration, password
 * reset and mobile binding. Every call except getWechatInfo returns a BaseResultEntity wrapper,
 * while getWechatInfo returns WechatInfoEntity directly. The openid, unionid and wxName fields of
 * a LoginEntity match the query parameters that bindingMobile takes.
 */
package com.valtabex.qq.youmiqiancheng.api

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginService {

    @GET("api/login/getVerficationCode")
    suspend fun getVerificationCode(@Query("mobile") mobile: String, @Query("type") type: Int): BaseResultEntity<String>

    /**
     * Although this is a POST, it sends no body, and the mobile goes only in the query.
     */
    @POST("api/login/verificationMobile")
    suspend fun verificationMobile(@Query("mobile") mobile: String): BaseResultEntity<Boolean>

    @POST("api/login/smsLogin")
    suspend fun smsLogin(@Query("authCode") authCode: String, @Query("mobile") mobile: String): BaseResultEntity<LoginEntity>

    @FormUrlEncoded
    @POST("api/login/passwordLogin")
    suspend fun passwordLogin(@Query("mobile") loginName: String, @Field("password") password: String): BaseResultEntity<LoginEntity>

    @FormUrlEncoded
    @POST("api/login/register2")
    suspend fun register(@Query("authCode") authCode: String, @Query("mobile") mobile: String, @Field("password") password: String): BaseResultEntity<LoginEntity>

    @FormUrlEncoded
    @POST("api/login/updatePassword")
    suspend fun forgetPassword(@Query("authCode") authCode: String, @Query("mobile") mobile: String, @Field("password") password: String): BaseResultEntity<Any>

    @GET("api/login/weChatLogin2")
    suspend fun weChatLogin(@Query("code") code: String, @Query("type") type: Int): BaseResultEntity<LoginEntity>

    //第三方微信登录是需要先填写手机号码,绑定之后才能进行登录
    @POST("api/login/bindingMobile2")
    suspend fun bindingMobile(@Query("authCode") code: String, @Query("mobile") mobile: String, @Query("openid") openId: String, @Query("unionid") unionid: String, @Query("wxName") wxName: String): BaseResultEntity<LoginEntity>

    /**
     * This relative path resolves against the base URL of whichever Retrofit instance builds this
     * service.
     */
    @GET("sns/oauth2/access_token")
    suspend fun getWechatInfo(@Query("appid") appid: String, @Query("secret") secret: String, @Query("code") code: String, @Query("grant_type") grant_type: String): WechatInfoEntity

}
