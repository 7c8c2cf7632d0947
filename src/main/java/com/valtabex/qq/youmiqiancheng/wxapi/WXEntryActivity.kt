/*
 * Receives the results that the WeChat SDK sends back for login and share requests and turns them
 * into toasts, EventBus events and closing of this screen. onCreate and onNewIntent hand the
 * incoming intent to the SDK object, which calls onResp. A successful login posts the returned
 * code as an event, and a failed login posts an error event. The activity also subscribes to
 * EventBus itself, so any login-ok or login-error event, including the ones it posts, makes it
 * finish.
 */
package com.valtabex.qq.youmiqiancheng.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.valtabex.android.common.Constant
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.isEventRegistered
import com.valtabex.qq.youmiqiancheng.App
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

/**
 * 微信 回调activity
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var iwxapi: IWXAPI
    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        when (resp.errCode) {
            // For a denied or cancelled request that is not a share, a toast is shown and an error
            // event carrying the response type is posted. That event also closes this screen
            // through onEventMessage.
            BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL -> {//发送被拒绝，用户取消
                if (resp.type != RETURN_MSG_TYPE_SHARE) {
                    toast("登录失败")
                    EventBus.getDefault()
                        .post(
                            EventMessage(
                                EventMessage.EventState.WECHAT_LOGIN_ERR,
                                resp.type
                            )
                        )
                } else {
                    finish()
                    toast("分享失败")
                }
            }
            BaseResp.ErrCode.ERR_OK -> {
                // An ERR_OK response whose type is neither login nor share matches no branch, so
                // nothing is posted and the screen stays open.
                when (resp.type) {
                    RETURN_MSG_TYPE_LOGIN -> {//微信登录
                        // The cast happens only for the login type, where the SDK response is an
                        // auth response that carries the code.
                        val code = (resp as SendAuth.Resp).code
                        Log.i("requestCode","3")
                        // The app-wide flag is set before the event is posted.
                        App.isWxLogin = true
                        EventBus.getDefault()
                            .post(
                                EventMessage(
                                    EventMessage.EventState.authorization_success,
                                    code
                                )
                            )
                        finish()
                    }
                    RETURN_MSG_TYPE_SHARE -> {//微信分享
                        toast("分享成功")
                        finish()

                    }
                }
            }
            else -> EventBus.getDefault()
                .post(EventMessage(EventMessage.EventState.WECHAT_LOGIN_ERR, ""))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isEventRegistered()) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is guarded by the same check that guards unregistering in onDestroy.
        if (!isEventRegistered()) EventBus.getDefault().register(this)

        // The SDK object is created and registered with the app id, then given the launch intent
        // so the SDK can call onResp with the result.
        iwxapi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID)
        iwxapi.registerApp(Constant.WECHAT_APP_ID)
        iwxapi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // When the activity is reused, this replaces the stored intent so that getIntent matches
        // the intent being handled.
        setIntent(intent)
        iwxapi.handleIntent(intent, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: EventMessage) {
        when (event.state) {
            EventMessage.EventState.WECHAT_LOGIN_ERR,
            EventMessage.EventState.WECHAT_LOGIN_OK -> finish()
            else -> {}
        }
    }

    companion object {
        /**
         * These values are compared with resp.type to tell a login response from a share response.
         */
        private const val RETURN_MSG_TYPE_LOGIN = 1 //授权登录

        private const val RETURN_MSG_TYPE_SHARE = 2 //分享
    }
}
