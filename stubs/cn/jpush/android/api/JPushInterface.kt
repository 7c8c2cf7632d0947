// Stand-in for JPush's JPushInterface (cn.jpush.android.api, no push service here): setAliasAndTags reports success to the callback.
package cn.jpush.android.api

import android.content.Context
import android.os.Handler
import android.os.Looper

fun interface TagAliasCallback {
    fun gotResult(code: Int, alias: String?, tags: Set<String>?)
}

object JPushInterface {
    /** Reports success (code 0) to [callback] on the main thread, as the push service would once set. */
    @JvmStatic
    fun setAliasAndTags(context: Context, alias: String?, tags: Set<String>?, callback: TagAliasCallback?) {
        Handler(Looper.getMainLooper()).post { callback?.gotResult(0, alias, tags) }
    }
}
