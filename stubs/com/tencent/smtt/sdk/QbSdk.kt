// Stand-in for Tencent X5's QbSdk (a browser engine that downloads its core; not run here): reports that the system WebView is used.
package com.tencent.smtt.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

object QbSdk {
    interface PreInitCallback {
        fun onCoreInitFinished()
        fun onViewInitFinished(flag: Boolean)
    }

    @JvmStatic
    fun setDownloadWithoutWifi(allowed: Boolean) {
    }

    /** No X5 core is loaded: the callback hears the core is done and the X5 view is not (false). */
    @JvmStatic
    fun initX5Environment(context: Context, callback: PreInitCallback?) {
        Handler(Looper.getMainLooper()).post {
            callback?.onCoreInitFinished()
            callback?.onViewInitFinished(false)
        }
    }
}
