/*
 * Sets up process-wide services for the app. The constructor installs an uncaught-exception
 * handler that logs the error and hides the loading indicator on the main thread. onCreate then
 * configures the update checker, initializes the chat SDK and its UI layer with one shared
 * EMOptions, and starts the X5 web kernel. instance exposes the Application object globally from
 * construction on.
 */
package com.valtabex.qq.youmiqiancheng.chat

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.R
import com.cretin.www.cretinautoupdatelibrary.model.UpdateConfig
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions
import com.hyphenate.easeui.EaseUI
import com.tencent.smtt.sdk.QbSdk
import com.wanjian.cockroach.Cockroach

class MyAppApplication : Application() {

    companion object {
        /**
         * Assigned in init, so it is set before onCreate runs.
         */
        lateinit var instance: MyAppApplication
    }

    init {
        instance = this
        //------------------1.安装初始化方法--------------------------------------------------------
        Cockroach.install(object : Cockroach.ExceptionHandler {
            // handlerException内部建议手动try{  你的异常处理逻辑  }catch(Throwable e){ } ，以防handlerException内部再次抛出异常，导致循环调用handlerException
            override fun handlerException(thread: Thread, e: Throwable) {
                // Posting to the main looper moves the recovery onto the UI thread, whichever
                // thread failed.
                val handler = Handler(Looper.getMainLooper())
                handler.post(Runnable {
                    try {
                        Log.e("AndroidRuntime", "--->CockroachException:" + thread + "<---", e)
                        // This nested post hides the current activity's indicator on a later
                        // main-loop pass.
                        Handler(Looper.getMainLooper()).post {
                            val activity = ActivityCollector.getCurrentActivity()
                            activity.loading(false)
                        }
                    } catch (e: Throwable) {
                        // Errors inside the recovery are only logged, so the handler itself does
                        // not throw; finally still hides the loader.
                        Log.e("AndroidRuntime", "ignored")
                    } finally {
                        loading(false)
                    }
                })
            }
        })
    }


    override fun onCreate() {
        super.onCreate()
        initUpdateConfig()
        val options = EMOptions()
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.acceptInvitationAlways = false
        // 设置是否需要已读回执 用来显示已读
        options.requireAck = true
        // 设置是否需要已送达回执
        options.requireDeliveryAck = false
        //初始化
        EMClient.getInstance().init(this, options)
        EaseUI.getInstance().init(this, options)
        EaseUI.getInstance().setUserProfileProvider(MyUserProvider.instance())
        //初始化注册消息
        EaseUI.getInstance().registerMessageListener()
        //在调用TbsSdk初始化之前设置
        QbSdk.setDownloadWithoutWifi(true)

        // Both callbacks are empty, so the outcome of X5 loading is not acted upon.
        val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(flag: Boolean) {
                //x5内核初始化完成的回调，为true表示x5内核加载成功，
                //否则表示x5内核加载失败，会自动切换到系统内核。
            }

            override fun onCoreInitFinished() {
            }

        }
        //x5内核初始化接口
        QbSdk.initX5Environment(this, cb)
    }

    /**
     * APP更新
     */
    private fun initUpdateConfig() {
        // Debug mode is on, and the notification uses the app's round logo; the numeric method,
        // source and theme types are passed as they stand.
        val updateConfig = UpdateConfig()
                .setDebug(true)
                .setMethodType(20)
                .setDataSourceType(11)
                .setShowNotification(true)
                .setNotificationIconRes(R.mipmap.ic_logo_circle)
                .setUiThemeType(301)
                .setRequestHeaders(null)
                .setRequestParams(null)
                .setAutoDownloadBackground(false)  //是否自动在后台下载
                .setNeedFileMD5Check(false)   // 校验文件 MD5 ,再次下载的时候校验要升级的文件是否有完整，依赖于文件的 MD5 比对
        // Runs first in onCreate, before any chat SDK setup.
        AppUpdateUtils.init(this, updateConfig)
    }
}
