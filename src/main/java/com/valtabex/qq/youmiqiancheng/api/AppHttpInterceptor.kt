/*
 * Inspects each HTTP response before the caller reads it. The body is buffered and copied for
 * logging and for parsing into BaseResultEntity, the current activity's loading indicator is
 * hidden, and for codes 500 and 9999 the server message is toasted on the main thread. The
 * response itself is returned unchanged.
 */
package com.valtabex.qq.youmiqiancheng.api

import android.os.Handler
import android.os.Looper
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.loading
import com.valtabex.android.common.loge
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import org.jetbrains.anko.toast
import java.nio.charset.Charset

class AppHttpInterceptor: Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        val response:Response = chain.proceed(chain.request())
        val responseBody:ResponseBody = response.body!!
        val source:BufferedSource = responseBody.source()
        // Buffers the whole body so the clones below see all of it, while the source stays unread
        // for the caller.
        source.request(Long.MAX_VALUE)
        val buffer:Buffer = source.buffer()
        var charset:Charset = Charset.forName("UTF-8")
        val contentType:MediaType? = responseBody.contentType()
        if(contentType!=null){
            // Defaults to UTF-8 when the content type names no charset.
            charset = contentType.charset(Charset.forName("UTF-8"))!!
        }
        val result:String = buffer.clone().readString(charset)
        loge(result)

        // Uses a second clone because reading the first one consumed it. An empty body makes
        // fromJson return null, which skips the code handling below, and so does a body that is
        // not a JSON object.
        val resultEntity:BaseResultEntity<*>? = try {
            Gson().fromJson(buffer.clone().readString(charset),BaseResultEntity::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }

        val activity = ActivityCollector.getCurrentActivity()
        // Runs for every response, whatever its code, even one that fails to parse.
        loading(activity,false)
        resultEntity?.let{
            when(resultEntity.code){
                8007->{
                    Handler(Looper.getMainLooper()).post{
            }

                }
                500->{
                     Handler(Looper.getMainLooper()).post{
                         // Looked up inside the posted task because intercept runs off the main
                         // thread, and the front activity may change before the task runs.
                         val thisActivity = ActivityCollector.getCurrentActivity()
                         thisActivity.toast(resultEntity.message)

                     }
                }
                9999->{
                    Handler(Looper.getMainLooper()).post{

                        val thisActivity = ActivityCollector.getCurrentActivity()
                        thisActivity.toast(resultEntity.message)


                    }
                }
                else->{}
            }
        }

        return response
    }
}
