package com.valtabex.qq.youmiqiancheng.api

import com.valtabex.android.common.Constant
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit services of the app's server at baseUrl (system property app.server.url), and of WeChat's
 * OAuth server at weChatBaseUrl (app.wechat.url; the app's server when unset). Every request carries
 * the login token in the "token" header and passes AppHttpInterceptor. A service is built once per URL,
 * so setting a URL before the next call takes effect.
 */
object ApiServiceClient {

    var baseUrl: String = System.getProperty("app.server.url") ?: "http://127.0.0.1:8080/"

    var weChatBaseUrl: String? = System.getProperty("app.wechat.url")

    private val client = OkHttpClient.Builder()
        .addInterceptor { it.proceed(it.request().newBuilder().header("token", Constant.TOKEN).build()) }
        .addInterceptor(AppHttpInterceptor())
        .build()

    private val services = HashMap<String, Any>()

    val apiService: ApiService get() = service(baseUrl, ApiService::class.java)

    val loginApiService: LoginService get() = service(baseUrl, LoginService::class.java)

    val weChatApiService: LoginService get() = service(weChatBaseUrl ?: baseUrl, LoginService::class.java)

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun <T> service(url: String, type: Class<T>): T = services.getOrPut(url + " " + type.name) {
        Retrofit.Builder().baseUrl(url).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(type) as Any
    } as T
}
