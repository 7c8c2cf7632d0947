/*
 * Checks the validation of the account screens under Robolectric. Each case drives real activities
 * through the helpers of AccountTest, reads the toast the app shows, and inspects the stub
 * server's users, codes and tokens to see what reached it. Constant.IS_LOGIN and Constant.TOKEN
 * are read after the steps to confirm that a refused action changed nothing. The last cases cover
 * restoring login from the local cache, the 60-second countdown driven by a TestScheduler, and the
 * personal info screen switching its password label from set to change.
 */
package com.valtabex.qq.youmiqiancheng

import android.content.Intent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.valtabex.android.common.Constant
import com.valtabex.android.common.localCache
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.LoginService
import com.valtabex.qq.youmiqiancheng.ui.activities.BindPhoneActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ForgetPassActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.LoginActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.PersonalInfoActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.RegisterActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.StartActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import server.StubServer
import server.s
import java.util.concurrent.TimeUnit

/** The checks the account screens make: phone, password, SMS code, WeChat refused, a cached token, the code button's countdown, set vs change password. */
class AccountChecksTest : AccountTest() {

    /** Runs [action] and expects the toast [msg] from it. */
    fun says(msg: String, action: () -> Unit) {
        // The toast shadow is cleared first, so an older toast cannot satisfy the check.
        ShadowToast.reset()
        action()
        assertEquals(msg, toast())
    }

    /**
     * Two kinds of bad number are tried. 1380000000 has only ten digits and is used on the login
     * screen; 23800000001 has eleven but starts with 2 and is used on the register, reset and bind
     * screens. An empty field is also refused.
     */
    @Test
    fun phone_blankOrNotAMobileNumberIsRefusedOnEveryAccountScreen() {
        val login = open(LoginActivity::class.java)
        says("请输入正确的手机号") { tap(login, R.id.to_login) }
        type(login, R.id.edt_input_phone, "1380000000")
        says("请输入正确的手机号") { tap(login, R.id.to_login) }
        says("请输入正确的手机号") { tap(login, R.id.tv_get_login_code) }
        for (cls in listOf(RegisterActivity::class.java, ForgetPassActivity::class.java, BindPhoneActivity::class.java)) {
            val a = open(cls)
            type(a, R.id.edt_input_phone, "23800000001")
            says("请输入正确的手机号") { tap(a, R.id.tv_get_code) }
        }
        // StubServer.codes stays empty, showing that none of the refused taps asked the server for
        // a code.
        assertTrue(StubServer.codes.isEmpty())
    }

    /**
     * The length checks run on the client before any request: 5 characters are refused as too
     * short and 13 as too long. 654321 passes them, reaches the server and is rejected there.
     */
    @Test
    fun password_blankShortLongOrWrongOnTheServer() {
        val login = open(LoginActivity::class.java)
        type(login, R.id.edt_input_phone, "13800000001")
        says("请输入密码") { tap(login, R.id.to_login) }
        type(login, R.id.edt_input_password, "12345")
        says("密码不能少于6位") { tap(login, R.id.to_login) }
        type(login, R.id.edt_input_password, "1234567890123")
        says("密码不能大于12位") { tap(login, R.id.to_login) }
        type(login, R.id.edt_input_password, "654321")
        tap(login, R.id.to_login)
        // The server's answer arrives after the tap returns, so the test waits for its toast.
        waitUntil("the server's answer") { toast() == "密码错误" }
        assertFalse(Constant.IS_LOGIN)
        assertFalse(login.isFinishing)
    }

    /**
     * Covers three cases: an SMS code never requested for the phone now in the field, an empty
     * code field, and a code the server rejects. Each must leave the user logged out and the bind
     * and reset screens open.
     */
    @Test
    fun smsCode_notRequestedForThisPhoneBlankOrRefusedByTheServer() {
        val login = open(LoginActivity::class.java)
        tap(login, R.id.ll_code_login)
        type(login, R.id.edt_input_phone, "13800000001")
        says("您还未获取验证码") { tap(login, R.id.to_login) }
        val code = requestCode(login, "13800000001", R.id.tv_get_login_code)
        // A code was issued for 13800000001 only, so changing the field to 13800000003 brings back
        // the same refusal.
        type(login, R.id.edt_input_phone, "13800000003")
        says("您还未获取验证码") { tap(login, R.id.to_login) }
        type(login, R.id.edt_input_phone, "13800000001")
        says("请先输入验证码") { tap(login, R.id.to_login) }
        ShadowToast.reset()
        // The typed code always differs from the issued one: 123456 is used unless that was the
        // issued code, in which case 654321 is used.
        type(login, R.id.edt_input_code, if (code == "123456") "654321" else "123456") // six digits submit by themselves
        waitUntil("the server's answer") { toast() == "验证码不正确" }
        assertFalse(Constant.IS_LOGIN)

        // binding a phone also wants the code it sent before asking the server
        val bind = open(BindPhoneActivity::class.java, Intent(context, BindPhoneActivity::class.java)
            .putExtra("openId", "openid_wx9").putExtra("unionid", "unionid_wx9").putExtra("wxName", "微信用户wx9").putExtra("type", "login"))
        type(bind, R.id.edt_input_phone, "13900000005")
        says("您还未获取验证码") { tap(bind, R.id.stv_bind) }
        idle()
        // No stub user exists for 13900000005, so the refused bind created no account.
        assertNull(user("13900000005"))
        assertFalse(bind.isFinishing)

        // a wrong code keeps the bind and reset screens open, so the right one can follow
        val reset = open(ForgetPassActivity::class.java)
        type(reset, R.id.edt_input_pass, "abcdef")
        // The same wrong-code check runs on the bind screen and on the reset screen, each using a
        // code requested on that screen.
        for ((a, phone, submit) in listOf(Triple(bind, "13900000005", R.id.stv_bind), Triple(reset, "13800000001", R.id.commit_forget))) {
            val right = requestCode(a, phone)
            type(a, R.id.edt_input_code, if (right == "123456") "654321" else "123456")
            ShadowToast.reset()
            tap(a, submit)
            waitUntil("the server's answer") { toast() == "验证码不正确" }
            assertFalse(a.isFinishing)
        }
        assertNull(user("13900000005"))
        // 13800000001 still has password 123456 rather than the abcdef typed on the reset form, so
        // the rejected reset changed nothing.
        assertEquals("123456", user("13800000001")!!.s("password"))
    }

    /**
     * Sends login, register and reset through a separate Retrofit LoginService whose interceptor
     * records every request URL.
     */
    @Test
    fun passwords_goInTheRequestBodyNotInTheUrl() {
        val urls = mutableListOf<String>()
        val client = OkHttpClient.Builder().addInterceptor { urls += it.request().url.toString(); it.proceed(it.request()) }.build()
        val service = Retrofit.Builder().baseUrl(ApiServiceClient.baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(LoginService::class.java)
        runBlocking {
            assertEquals(1000, service.passwordLogin("13800000001", "123456").code)
            service.register("000000", "13900000011", "abc123")
            service.forgetPassword("000000", "13800000001", "abc123")
        }
        // There were three requests and three URLs, and none may contain 123456 or abc123 even
        // though both values were sent.
        assertEquals(3, urls.size)
        assertTrue(urls.none { it.contains("123456") || it.contains("abc123") })
    }

    /**
     * A cancelled WeChat answer must close the entry screen with a failure toast, keep the login
     * screen open and leave the token empty.
     */
    @Test
    fun weChat_refusedLeavesTheUserOnTheLoginScreen() {
        val login = open(LoginActivity::class.java)
        val entry = weChatAnswers(null, BaseResp.ErrCode.ERR_USER_CANCEL)
        idle()
        assertEquals("登录失败", toast())
        assertTrue(entry.isFinishing)
        assertFalse(login.isFinishing)
        assertEquals("", Constant.TOKEN)
    }

    /**
     * StartActivity reads the cached token on launch: a non-empty one sets IS_LOGIN and an empty
     * one leaves it false.
     */
    @Test
    fun coldStart_aCachedTokenRestoresTheLoggedInState() {
        context.localCache(Constant.TOKEN_KEY, "cached-token")
        open(StartActivity::class.java)
        assertTrue(Constant.IS_LOGIN)
        context.localCache(Constant.TOKEN_KEY, "")
        open(StartActivity::class.java)
        assertFalse(Constant.IS_LOGIN)
    }

    @Test
    fun codeButton_countsDown60SecondsThenOffersAnotherCode() {
        val clock = TestScheduler()
        // The computation scheduler is replaced with a TestScheduler, so the countdown moves only
        // when the test advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val login = open(LoginActivity::class.java)
            tap(login, R.id.ll_code_login)
            requestCode(login, "13800000001", R.id.tv_get_login_code)
            // triggerActions runs the work due at time zero, and the label already reads 60 before
            // any time passes.
            clock.triggerActions(); idle()
            assertEquals("60秒后获取", text(login, R.id.tv_get_login_code))
            assertFalse(login.findViewById<android.view.View>(R.id.tv_get_login_code).isClickable)
            // After 59 seconds the label reads 1. One more second ends the count and makes the
            // button clickable again.
            clock.advanceTimeBy(59, TimeUnit.SECONDS); idle()
            assertEquals("1秒后获取", text(login, R.id.tv_get_login_code))
            clock.advanceTimeBy(1, TimeUnit.SECONDS); idle()
            assertEquals("再次获取验证码", text(login, R.id.tv_get_login_code))
            assertTrue(login.findViewById<android.view.View>(R.id.tv_get_login_code).isClickable)
        } finally {
            // Resetting in finally restores the default schedulers even when an assertion fails,
            // so later tests run on real time.
            RxJavaPlugins.reset()
        }
    }

    /**
     * Removing the stub user's password makes the personal info screen offer to set one. Once a
     * password is set and the profile refreshed, the screen offers to change it, and the form
     * title follows the label both times.
     */
    @Test
    fun passwordScreen_setWhenTheUserHasNoneChangeOnceSet() {
        StubServer.users.first { it.s("phone") == "13800000003" }.remove("password")
        logInAs("13800000003")
        val main = open(MainActivity::class.java)
        tab(main, 3)
        waitUntil("我的") { main.findViewById<android.widget.TextView>(R.id.tv_user_nick_name)?.text == "张同学" }
        tap(main, R.id.rl_click_personal_info)
        var (info, _) = next(main, PersonalInfoActivity::class.java)
        assertEquals("设置密码", text(info, R.id.tv_password_set))
        tap(info, R.id.tv_password_set)
        var (form, _) = next(info, ForgetPassActivity::class.java)
        assertEquals("设置密码", text(form, R.id.common_bar_title))
        submitWithCode(form, "13800000003", "abc123", R.id.commit_forget)
        assertEquals("abc123", user("13800000003")!!.s("password"))

        // Switching to tab 0 and back to 3 is what reloads the profile; the test waits until
        // App.userLoginPass holds the new password.
        tab(main, 0); tab(main, 3)
        waitUntil("the refreshed profile") { App.userLoginPass == "abc123" }
        tap(main, R.id.rl_click_personal_info)
        info = next(main, PersonalInfoActivity::class.java).first
        assertEquals("修改密码", text(info, R.id.tv_password_set))
        tap(info, R.id.tv_password_set)
        form = next(info, ForgetPassActivity::class.java).first
        assertEquals("修改密码", text(form, R.id.common_bar_title))
    }
}
