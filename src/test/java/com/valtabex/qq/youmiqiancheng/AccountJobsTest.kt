/*
 * Drives the account flows end to end with Robolectric activities against the stub server.
 * AccountTest supplies the shared helpers: taps and lookups, submitting a form with a freshly
 * requested code, and following the next started activity with its intent. It also presses
 * MainActivity's bottom tabs and fakes WeChat's SendAuth answer. Each job in AccountJobsTest then
 * checks the stub server's records, the cached login values, and the activity results passed
 * between LoginActivity and the screens it opens. Steps inside a test change server and Constant
 * state, so each depends on the ones before it.
 */
package com.valtabex.qq.youmiqiancheng

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valtabex.android.common.Constant
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.localCache
import com.valtabex.qq.youmiqiancheng.ui.activities.BindPhoneActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ForgetPassActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.LoginActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.RegisterActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.StartActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SystemSetActivity
import com.valtabex.qq.youmiqiancheng.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.StubServer
import server.s

/** Helpers of the account tests: typing, tapping, the SMS code the phone receives, WeChat's answer. */
abstract class AccountTest : AppTest() {
    fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * A missing key reads as an empty string because of the empty default.
     */
    fun cache(key: String): String = context.getLocalCache(key, "")
    /**
     * Returns null when no stub user has that phone.
     */
    fun user(phone: String) = StubServer.users.firstOrNull { it.s("phone") == phone }
    /**
     * Maps the app's current token to the stub user id it was issued for; null means that token is
     * unknown to the server.
     */
    fun tokenOwner(): Int? = StubServer.tokens[Constant.TOKEN]

    /** Gets a code for [phone], types it (and [pass]), taps [submit] and waits for the screen to close. */
    fun submitWithCode(a: Activity, phone: String, pass: String?, submit: Int) {
        // requestCode runs before anything is typed, so the field gets the code just issued for
        // phone.
        type(a, R.id.edt_input_code, requestCode(a, phone))
        // A null pass leaves the password field alone, as the bind test does.
        pass?.let { type(a, R.id.edt_input_pass, it) }
        tap(a, submit)
        waitUntil("the answer") { a.isFinishing }
    }

    /**
     * Asserts that the next started activity is cls and opens it with that same intent. The intent
     * is returned so a result can later be delivered against it.
     */
    fun <T : Activity> next(from: Activity, cls: Class<T>): Pair<T, Intent> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return open(cls, intent) to intent
    }

    /** MainActivity's bottom tabs (the home tab holds another view with the id tabLayout). */
    fun tabs(v: View): CommonTabLayout? =
        v as? CommonTabLayout ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { tabs(g.getChildAt(it)) } }

    /**
     * Finds the first CommonTabLayout in a depth-first walk of the window and clicks child i of
     * its first child. The tests use 3 for the screen showing the user's nickname.
     */
    fun tab(main: MainActivity, i: Int) = (tabs(main.window.decorView)!!.getChildAt(0) as ViewGroup).getChildAt(i).performClick()

    /** Plays WeChat: it hands its SendAuth answer (allowed with [code], or refused with [err]) to WXEntryActivity. */
    fun weChatAnswers(code: String?, err: Int = BaseResp.ErrCode.ERR_OK): WXEntryActivity {
        // The SendAuth response goes into a bundle with state wechat_login and is sent together
        // with the message extras built below, as the intent that opens WXEntryActivity.
        val b = Bundle()
        SendAuth.Resp().apply { errCode = err; this.code = code; state = "wechat_login" }.toBundle(b)
        val content = "weixin://sendresp?appid=" + Constant.WECHAT_APP_ID
        return open(WXEntryActivity::class.java, Intent(context, WXEntryActivity::class.java).putExtras(b)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm")))
    }
}

/** Jobs 3-8: log in, register, reset password, WeChat login with phone binding, log out, cancel the account. */
class AccountJobsTest : AccountTest() {

    @Test
    fun job3_logInByPasswordThenBySmsCode() {
        val login = open(LoginActivity::class.java)
        type(login, R.id.edt_input_phone, "13800000001")
        type(login, R.id.edt_input_password, "123456")
        tap(login, R.id.to_login)
        waitUntil("logged in") { login.isFinishing }
        assertEquals("登录成功", toast())
        assertTrue(Constant.IS_LOGIN)
        // Stub user 1 now owns the token, and the token, phone and password are all in the local
        // cache.
        assertEquals(1, tokenOwner())
        assertEquals(Constant.TOKEN, cache(Constant.TOKEN_KEY))
        assertEquals("13800000001", cache(Constant.USER_PHONE_KEY))
        assertEquals("123456", cache(Constant.USER_PASSWORD_KEY))
        idle()
        // After idling, a successful login has also written its success message under the
        // TAGSuccess log tag.
        assertTrue(ShadowLog.getLogsForTag("TAGSuccess").any { it.msg == "Set tag and alias success1" })

        val main = open(MainActivity::class.java)
        tab(main, 2)
        assertEquals(2, tabs(main.window.decorView)!!.currentTab)
        tab(main, 3)
        waitUntil("我的") { main.findViewById<TextView>(R.id.tv_user_nick_name)?.text == "求职者小王" }

        val sms = open(LoginActivity::class.java)
        tap(sms, R.id.ll_code_login)
        // Logs in with a code for a different stub user, after which the token belongs to user 3
        // and the cached phone changes with it.
        val code = requestCode(sms, "13800000003", R.id.tv_get_login_code)
        type(sms, R.id.edt_input_code, code) // the exact code submits by itself
        waitUntil("logged in by code") { sms.isFinishing }
        assertEquals(3, tokenOwner())
        assertEquals("13800000003", cache(Constant.USER_PHONE_KEY))
    }

    @Test
    fun job4_registerWithSmsCodeClosesLoginToo() {
        val login = open(LoginActivity::class.java)
        tap(login, R.id.tv_to_register)
        val (reg, asked) = next(login, RegisterActivity::class.java)
        submitWithCode(reg, "13900000009", "abc123", R.id.to_register)
        assertEquals("注册成功", toast())
        // The register screen finishes with result 101. When LoginActivity receives 101 for the
        // request it made, it also finishes, with 102.
        assertEquals(101, shadowOf(reg).resultCode)
        val u = user("13900000009")!!
        assertEquals("abc123", u.s("password"))
        assertEquals(u.s("id").toInt(), tokenOwner())
        assertTrue(Constant.IS_LOGIN)
        assertEquals(Constant.TOKEN, cache(Constant.TOKEN_KEY))
        assertEquals("13900000009", cache(Constant.USER_PHONE_KEY))

        shadowOf(login).receiveResult(asked, 101, null)
        assertTrue(login.isFinishing)
        assertEquals(102, shadowOf(login).resultCode)
    }

    @Test
    fun job5_forgotPasswordBySmsCodeThenTheNewOneLogsIn() {
        val login = open(LoginActivity::class.java)
        tap(login, R.id.tv_forget_password)
        val (forget, _) = next(login, ForgetPassActivity::class.java)
        assertEquals("忘记密码", text(forget, R.id.common_bar_title))
        submitWithCode(forget, "13800000001", "newpass1", R.id.commit_forget)
        assertEquals("密码设置成功", toast())
        assertEquals("newpass1", user("13800000001")!!.s("password"))

        // The login screen is still open under the reset form, so logging in there with newpass1
        // proves the server stored the new password.
        type(login, R.id.edt_input_phone, "13800000001")
        type(login, R.id.edt_input_password, "newpass1")
        tap(login, R.id.to_login)
        waitUntil("logged in") { login.isFinishing }
        assertEquals(1, tokenOwner())
    }

    @Test
    fun job6_weChatLoginOfAKnownUserAndOfANewOneWhoBindsAPhone() {
        // A WeChat code the stub server knows logs user 2 straight in, with that user's phone
        // cached.
        val first = Robolectric.buildActivity(LoginActivity::class.java).setup()
        weChatAnswers("wx002")
        waitUntil("logged in by WeChat") { first.get().isFinishing }
        assertEquals(2, tokenOwner())
        assertTrue(Constant.IS_LOGIN)
        assertEquals("13800000002", cache(Constant.USER_PHONE_KEY))
        // This first login screen is destroyed and the token and flag are cleared, so the second
        // round starts logged out.
        first.pause().stop().destroy()

        Constant.TOKEN = ""
        Constant.IS_LOGIN = false
        val login = open(LoginActivity::class.java)
        weChatAnswers("wx777")
        // An unknown WeChat code makes LoginActivity open the bind screen, carrying the WeChat ids
        // and type login.
        waitUntil("the bind screen") { shadowOf(login).peekNextStartedActivity() != null }
        val (bind, asked) = next(login, BindPhoneActivity::class.java)
        assertEquals("openid_wx777", asked.getStringExtra("openId"))
        assertEquals("login", asked.getStringExtra("type"))
        submitWithCode(bind, "13900000007", null, R.id.stv_bind)
        assertEquals("绑定成功", toast())
        val u = user("13900000007")!!
        assertEquals("openid_wx777", u.s("openId"))
        assertEquals(u.s("id").toInt(), tokenOwner())
        assertTrue(Constant.IS_LOGIN)
        assertEquals(101, shadowOf(bind).resultCode)
        shadowOf(login).receiveResult(asked, 101, null)
        assertTrue(login.isFinishing)
    }

    @Test
    fun job7_logOutFromMineRestartsAsAGuestAtTheLoginScreen() {
        logInAs("13800000001")
        val main = open(MainActivity::class.java)
        // The cache is filled here so the assertions below can show that logging out empties all
        // three keys.
        context.localCache(Constant.TOKEN_KEY, Constant.TOKEN)
        context.localCache(Constant.USER_PHONE_KEY, "13800000001")
        context.localCache(Constant.USER_PASSWORD_KEY, "123456")
        tab(main, 3)
        waitUntil("我的") { main.findViewById<TextView>(R.id.tv_user_nick_name)?.text == "求职者小王" }
        tap(main, R.id.tv_mine_tcdl)
        assertFalse(Constant.IS_LOGIN)
        assertEquals("", Constant.TOKEN)
        assertEquals(listOf("", "", ""), listOf(Constant.TOKEN_KEY, Constant.USER_PHONE_KEY, Constant.USER_PASSWORD_KEY).map { cache(it) })
        assertTrue(main.isFinishing)

        val (start, _) = next(main, StartActivity::class.java)
        // Advancing 600 lets StartActivity go on to open the login screen.
        idle(600)
        val (login, _) = next(start, LoginActivity::class.java)
        assertFalse(Constant.IS_LOGIN)
        type(login, R.id.edt_input_phone, "13800000003")
        type(login, R.id.edt_input_password, "111111")
        tap(login, R.id.to_login)
        waitUntil("logged in") { login.isFinishing }
        // A login from this fresh start opens MainActivity instead of only closing.
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun job7_logOutBeforeTheHomeScreenHasLoaded() {
        logInAs("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java)
        slowServer { main.setup(); tab(main.get(), 3); idle() } // the home screen asks for its lists and the user's header
        answersWaiting() // the answers are back, but the user logs out before the screen takes them
        tap(main.get(), R.id.tv_mine_tcdl)
        main.pause().stop().destroy() // the system ends the finished screen
        // The destroyed main screen has still recorded its start of StartActivity.
        val (start, _) = next(main.get(), StartActivity::class.java)
        idle(600)
        next(start, LoginActivity::class.java)
        assertFalse(Constant.IS_LOGIN)
        // an answer that threw on the gone screen would have reached the app's crash handler (Cockroach)
        assertEquals(listOf<String>(), ShadowLog.getLogsForTag("AndroidRuntime").map { "${it.msg} ${it.throwable}" })
    }

    /**
     * Cancels the account through system settings and checks the confirmation text before
     * confirming.
     */
    @Test
    fun job8_cancelTheAccountFromSystemSettings() {
        logInAs("13800000003")
        val main = open(MainActivity::class.java)
        tab(main, 3)
        waitUntil("我的") { main.findViewById<TextView>(R.id.tv_user_nick_name)?.text == "张同学" }
        tap(main, R.id.tv_mine_xtsz)
        val (set, _) = next(main, SystemSetActivity::class.java)
        tap(set, R.id.tv_exit_account)
        assertEquals("注销账号以后，您所有的数据都将被清空，确定要注销该账号吗？", text(set, R.id.tv_title))
        tap(set, R.id.tv_login)
        waitUntil("cancelled") { set.isFinishing }
        // Cancelling must remove stub user 3 and every token mapped to it, clear the login flag,
        // the token and its cache entry, and then open MainActivity.
        assertEquals(null, user("13800000003"))
        assertFalse(StubServer.tokens.containsValue(3))
        assertFalse(Constant.IS_LOGIN)
        assertEquals("", Constant.TOKEN)
        assertEquals("", cache(Constant.TOKEN_KEY))
        assertEquals(MainActivity::class.java.name, shadowOf(set).nextStartedActivity.component!!.className)
    }
}
