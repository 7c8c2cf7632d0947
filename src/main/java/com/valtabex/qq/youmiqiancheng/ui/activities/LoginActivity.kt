/*
 * Runs the login screen. The user logs in with a phone number and password, with a phone number
 * and SMS code, or through WeChat authorization, whose code arrives later as an EventBus event.
 * Each successful path does the same steps: it sets the shared IS_LOGIN and TOKEN values, copies
 * the login name and initial password into App and the local cache, queues a JPush alias of the
 * user id through mHandler, and logs into EMClient with those App credentials. loginChat finishes
 * the activity on success or on error, and onMessageEvent also closes it on LOGIN_SUCCESS or
 * WECHAT_LOGIN_OK. The register, forgot-password and phone-binding screens are started for result
 * with REQUEST_LOGIN_CODE; if one of them returns RESULT_LOGIN_CODE, this activity sets result 102
 * and closes too.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback

import com.valtabex.android.common.Constant.IS_LOGIN
import com.valtabex.android.common.Constant.TOKEN
import com.valtabex.android.common.Constant.TOKEN_KEY
import com.valtabex.android.common.Constant.USER_PASSWORD_KEY
import com.valtabex.android.common.Constant.USER_PHONE_KEY
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.MainActivity
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.DocumentWebPreviewActivity
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.LoginViewModel
import com.valtabex.qq.youmiqiancheng.wxapi.WxViewModel
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity() {
    /**
     * Read from the "type" extra in onCreate. Only when it equals REQUEST_LOGIN_CODE (100) does a
     * successful chat login open MainActivity before finishing.
     */
    private var whichIntent: Int = 0
    /**
     * NewInstanceFactory.create builds a plain new instance that the activity's ViewModelStore
     * does not hold, unlike viewModelWx below, which comes from ViewModelProviders.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java)
    }
    private val viewModelWx by lazy {
        ViewModelProviders.of(this).get(WxViewModel::class.java)
    }
    /**
     * The phone number for which a code request reached its callback. It starts empty, so an SMS
     * login is refused until a code has been fetched for the exact number now in the field.
     */
    private var regPhone = ""
    /**
     * Chooses which login the to_login button runs. Only the two tab listeners in initView change
     * it.
     */
    private var type = 1  // 1 账号密码登录  2 验证码登录

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // An absent extra gives 0, so MainActivity is not started after login.
        whichIntent = intent.getIntExtra("type", 0)
        registerEvent()
        wxInit()
        initView()
    }

    private fun initView() {
        //账号密码登录
        ll_account_login.setOnClickListener {
            tv_password_login.textColor = resources.getColor(R.color.red)
            shape_account.visibility = View.VISIBLE
            tv_code_login.textColor = resources.getColor(R.color.textColorTwo)
            shape_code.visibility = View.GONE
            tv_forget_password.visibility = View.VISIBLE
            ll_password.visibility = View.VISIBLE
            rl_code.visibility = View.GONE
            type = 1
        }
        //验证码登录
        ll_code_login.setOnClickListener {
            tv_password_login.textColor = resources.getColor(R.color.textColorTwo)
            shape_account.visibility = View.GONE
            tv_code_login.textColor = resources.getColor(R.color.red)
            shape_code.visibility = View.VISIBLE
            tv_forget_password.visibility = View.GONE
            ll_password.visibility = View.GONE
            rl_code.visibility = View.VISIBLE
            type = 2
        }
        //用户协议
        tv_user_agreement.setOnClickListener {
            startActivity<DocumentWebPreviewActivity>(
                "path" to App.agreementUrl,
                "title" to "用户协议"
            )
        }
        //隐私政策
        tv_policy.setOnClickListener {
            startActivity<DocumentWebPreviewActivity>(
                "path" to App.privacyUrl,
                "title" to "隐私政策"
            )
        }
        //去注册
        tv_to_register.setOnClickListener {
            // The result of this screen, and of the forgot-password screen below, is handled in
            // onActivityResult.
            startActivityForResult<RegisterActivity>(REQUEST_LOGIN_CODE)
        }
        //忘记密码
        tv_forget_password.setOnClickListener {
            startActivityForResult<ForgetPassActivity>(REQUEST_LOGIN_CODE, "type" to 3)
        }
        //微信登录
        ll_wechat_login.setOnClickListener {
            wxLogin()
        }
        //输入6位验证码自动登录，验证码由服务器校验
        edt_input_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This reads the field, not s, and runs on every edit. Typing the sixth digit
                // starts smsLogin. Deleting one digit and typing it again starts smsLogin again.
                if (edt_input_code.text.length == 6) {
                    smsLogin()
                }
            }
        })
        //登录
        to_login.setOnClickListener {
            if (type == 1) passwordLogin()
            else smsLogin()
        }
        //获取验证码
        tv_get_login_code.setOnClickListener {
            if (checkPhone()) {
                loading(true)
                // The countdown starts before the request is sent and runs whatever the request
                // returns. While it emits a non-zero value, the button shows the seconds left and
                // cannot be clicked. When it reaches 0, the button is enabled again.
                addDisposable(RxTimeHelper.countdown(60).subscribe {
                    if (it == null || it != 0) {
                        tv_get_login_code.isClickable = false
                        tv_get_login_code.text = "${it}秒后获取"
                    } else {
                        tv_get_login_code.isClickable = true
                        tv_get_login_code.text = "再次获取验证码"
                    }
                })
                getVerificationCode()
                // Disabling the button at once stops a second tap from starting another timer and
                // request before the first tick arrives.
                tv_get_login_code.isClickable = false
            }
        }
    }

    /**
     * @Description  获取验证码
     */
    internal fun getVerificationCode() {
        // The number is captured before the request, so regPhone records the number the code was
        // sent to even if the field changes while waiting.
        val phone = edt_input_phone.text.toString()
        viewModel.getVerificationCode(
            phone,
            2
        ) {
            // regPhone and the loading state change only inside this callback.
            regPhone = phone
            loading(false)
        }
    }


    /**
     * @Description 密码登录
     */
    private fun passwordLogin() {
        if (checkPhone() && checkRegPassword()) {
            loading(true)
            viewModel.login(
                edt_input_phone.text.toString(),
                edt_input_password.text.toString()
            ) {
                loading(false)
                // Login data is saved only when the code is 1000. Any other code just clears the
                // loading state, with no message here.
                if (it.code == 1000) {
                    showToast(it.message)
                    //登录成功保存登录信息
                    IS_LOGIN = true
                    // A blank token keeps the previous TOKEN, but the blank value is still written
                    // under TOKEN_KEY below.
                    if (!it.data.token.isBlank()) {
                        TOKEN = it.data.token
                    }
                    App.userLoginAccount = it.data.user.loginName
                    App.userLoginPassword = it.data.user.initialPassword
                    localCache(USER_PHONE_KEY, App.userLoginAccount)
                    localCache(USER_PASSWORD_KEY, App.userLoginPassword)
                    localCache(TOKEN_KEY, it.data.token)
                    setAlias(it.data.user.id.toString())
                    // loginChat reads App.userLoginAccount and App.userLoginPassword, so the two
                    // assignments above must come first.
                    loginChat()
                    postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                }
            }
        }
    }

    /**
     * @description 验证码登录
     */
    private fun smsLogin() {
        // Same save sequence as passwordLogin. Only the view-model call and the checked field
        // differ.
        if (checkPhone() && checkVerificationCode()) {
            loading(true)
            viewModel.smsLogin(
                edt_input_phone.text.toString(),
                edt_input_code.text.toString()
            ) {
                loading(false)
                if (it.code == 1000) {
                    showToast(it.message)
                    //登录成功保存登录信息
                    IS_LOGIN = true
                    if (!it.data.token.isBlank()) {
                        TOKEN = it.data.token
                    }
                    App.userLoginAccount = it.data.user.loginName
                    App.userLoginPassword = it.data.user.initialPassword
                    localCache(USER_PHONE_KEY, App.userLoginAccount)
                    localCache(USER_PASSWORD_KEY, App.userLoginPassword)
                    localCache(TOKEN_KEY, it.data.token)
                    setAlias(it.data.user.id.toString())
                    loginChat()
                    postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                }
            }
        }
    }


    /**
     * @Description : 输入手机号检测
     */
    internal fun checkPhone(): Boolean {
        // A blank number and one that fails isMobileNO both give the same toast and return false.
        return if (edt_input_phone.text.toString().isBlank() || !edt_input_phone.text.toString()
                .isMobileNO()
        ) {
            toast("请输入正确的手机号")
            false
        } else {
            true
        }
    }

    /**
     * @Description : 输入密码检测
     */
    private fun checkRegPassword(): Boolean {
        // The blank test ignores whitespace, but the length tests count it. A 5-character password
        // is too short, 13 is too long, and 6 to 12 is accepted.
        return if (edt_input_password.text.toString().isBlank()) {
            toast("请输入密码")
            false
        } else if (edt_input_password.text.length < 6) {
            toast("密码不能少于6位")
            false
        } else if (edt_input_password.text.length > 12) {
            toast("密码不能大于12位")
            false
        } else {
            true
        }
    }

    /**
     * @description 检测 获取验证码
     */
    private fun checkVerificationCode(): Boolean {
        return when {
            // This test comes first. If a code was fetched for one number and the field was then
            // changed to another, the user is told no code was fetched, even if a code was typed.
            regPhone != edt_input_phone.text.toString() -> {
                toast("您还未获取验证码")
                false
            }
            edt_input_code.text.toString().isBlank() -> {
                toast("请先输入验证码")
                false
            }
            else -> true
        }
    }

    /**
     * Events are delivered on the main thread, so the loading and finish calls here run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: EventMessage) {
        when (msg.state) {
            EventMessage.EventState.LOGIN_SUCCESS -> {
                loading(false)
                finish()
            }
            EventMessage.EventState.WECHAT_LOGIN_OK -> {
                loading(false)
                finish()
            }
            EventMessage.EventState.WECHAT_LOGIN_ERR -> {
                loading(false)
            }
            EventMessage.EventState.authorization_success -> {
                // The cast expects a String. Any other payload throws ClassCastException.
                val code = msg.`object` as String
                // The code is used only when App.isWxLogin is set. Otherwise the event is ignored.
                if (App.isWxLogin) {
                    viewModelWx.weChatLogin(code, 1) {
                        // Status 2 sends the user to BindPhoneActivity with the WeChat
                        // identifiers. Its result comes back through onActivityResult, like the
                        // other screens. Any other status saves the login.
                        if (it.status == 2) {
                            startActivityForResult<BindPhoneActivity>(
                                REQUEST_LOGIN_CODE,
                                "openId" to it.openid,
                                "unionid" to it.unionid,
                                "type" to "login",
                                "wxName" to it.wxName
                            )
                        } else {
                            //成功保存数据
                            IS_LOGIN = true
                            // Unlike the phone paths, the token is assigned here without a blank
                            // check.
                            TOKEN = it.token
                            App.userLoginAccount = it.user.loginName
                            App.userLoginPassword = it.user.initialPassword
                            localCache(USER_PHONE_KEY, App.userLoginAccount)
                            localCache(USER_PASSWORD_KEY, App.userLoginPassword)
                            localCache(TOKEN_KEY, it.token)
                            setAlias(it.user.id.toString())
                            loginChat()
                            postEvent(EventMessage.EventState.WECHAT_LOGIN_OK, "")
                        }
                    }
                }
            }
            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request and result pair closes the screen. Other results leave it open.
        if (requestCode == REQUEST_LOGIN_CODE && resultCode == RESULT_LOGIN_CODE) {
            setResult(102)
            finish()
        }
    }

    companion object {
        /**
         * One request code is shared by the register, forgot-password and phone-binding screens.
         * whichIntent is also compared with it.
         */
        const val REQUEST_LOGIN_CODE = 100
        const val RESULT_LOGIN_CODE = 101
    }

    private fun loginChat() {
        loading(true)
        // The chat login uses the App credentials that the calling login path has just stored.
        EMClient.getInstance().login(
            App.userLoginAccount,
            App.userLoginPassword,
            object : EMCallBack {
                override fun onSuccess() {
                    loading(false)
                    // Groups and conversations are loaded before the activity is left.
                    EMClient.getInstance().groupManager().loadAllGroups()
                    EMClient.getInstance().chatManager().loadAllConversations()
                    if (whichIntent == REQUEST_LOGIN_CODE) {
                        startActivity<MainActivity>()
                    }
                    finish()
                }

                override fun onProgress(progress: Int, status: String) {
                }

                override fun onError(code: Int, error: String) {
                    loading(false)
                    // The activity finishes even on a chat error, although IS_LOGIN and the token
                    // were already saved by the caller.
                    runOnUiThread { showToast("环信异常");finish()  }
                }
            })
    }


    /**
     * ----------------------------------------极光设置别名，唯一标识---------------------------------------------------
     */
    private val MSG_SET_ALIAS = 1001

    /**
     * Concatenating with "" makes the payload a String, which the handler casts back.
     */
    fun setAlias(alias: String) {
        //调用JPush API设置Alias
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, "" + alias))
    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs the activity. The
     * first alias attempt and any timeout retries all go through it.
     */
    private val mHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                MSG_SET_ALIAS -> {
                    Log.d("TAG", "Set alias in handler.")
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(
                        this@LoginActivity, msg.obj as String, null,
                        mAliasCallback
                    )
                }
                else -> Log.i("TAG", "Unhandled msg - " + msg.what)
            }
        }
    }

    override fun onDestroy() {
        // Clearing the queue drops any pending alias retry, so a delayed message does not run
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Code 0 is only logged. For 6002, which the log below reports as a timeout, the same alias is
     * sent again after 1000 * 60 = 60,000 ms, and each further timeout schedules one more attempt.
     * Other codes are only logged.
     */
    private val mAliasCallback: TagAliasCallback = TagAliasCallback { code, alias, tags ->
        when (code) {
            0 -> {
                Log.i("TAGSuccess", "Set tag and alias success$alias")
            }
            6002 -> {
                Log.i("TAG", "Failed to set alias and tags due to timeout. Try again after 60s.")
                //超时后往 handler 里发消息，过60秒重新调用 JPush 接口设置
                mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(
                        MSG_SET_ALIAS,
                        alias
                    ), 1000 * 60
                )
            }
            else -> {
                Log.e("TAG", "Failed with errorCode = $code")
            }
        }
    }

}
