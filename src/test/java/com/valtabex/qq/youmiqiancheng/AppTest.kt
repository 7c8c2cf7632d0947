package com.valtabex.qq.youmiqiancheng

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.valtabex.android.common.Constant
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.chat.MyUserProvider
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import server.StubServer

/** The text of the latest toast: the app's own toasts carry a custom view (ui.util.showToast), Anko's plain text. */
internal fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString()
    ?: ShadowToast.getTextOfLatestToast()

/** The view and all views under it. */
internal fun View.all(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

/** Base of the app's tests: the server stand-in on a free port, the client pointed at it, a logged-out app. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        StubServer.reset()
        if (port == 0) port = StubServer.start()
        ApiServiceClient.baseUrl = "http://127.0.0.1:$port/"
        Constant.TOKEN = ""
        Constant.IS_LOGIN = false
        // the chat kit's names are asked once a process: each test asks its own server again
        (MyUserProvider::class.java.getDeclaredField("users").apply { isAccessible = true }.get(MyUserProvider.instance()) as MutableMap<*, *>).clear()
    }

    @After
    fun closeScreens() {
        // a request still out would come back with no screen left for AppHttpInterceptor, and its crash post would land in the next test
        waitForRequests()
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    private val calls get() = (ApiServiceClient::class.java.getDeclaredField("client").apply { isAccessible = true }.get(null) as OkHttpClient).dispatcher

    /** Waits until the app's client has no request out, running the screens meanwhile. */
    fun waitForRequests() = waitUntil("the open requests") { calls.runningCallsCount() == 0 }

    /** Waits until the server has answered every request out, without running the screens: the answers wait on the main looper. */
    fun answersWaiting() {
        val end = System.currentTimeMillis() + 10000
        while (calls.runningCallsCount() > 0) { assertTrue("timed out waiting for the answers", System.currentTimeMillis() < end); Thread.sleep(20) }
    }

    /** Runs [block] with the server stand-in slow: it answers under its own lock, so no answer comes back meanwhile. */
    fun <T> slowServer(block: () -> T): T = synchronized(StubServer) { block() }

    val context: Context get() = RuntimeEnvironment.getApplication()

    fun <T : Activity> open(cls: Class<T>, intent: android.content.Intent? = null): T {
        val c = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(c)
        idle()
        return c.get()
    }

    /** Runs the main looper (and its delayed posts up to [ms]) while background requests come back. */
    fun idle(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(java.time.Duration.ofMillis(ms))
        looper.idle()
    }

    fun waitUntil(what: String, timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (cond()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for: $what")
    }

    /** Logs a seed account in the way LoginActivity leaves the app: token set and flag raised. */
    fun logInAs(phone: String) {
        val id = StubServer.users.first { it.get("phone").asString == phone }.get("id").asInt
        Constant.TOKEN = "test-token-$id"
        StubServer.tokens[Constant.TOKEN] = id
        Constant.IS_LOGIN = true
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown && v.text.isNotEmpty()) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenText(a: Activity) = texts(a.window.decorView).joinToString(" | ")

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Types [phone], taps the code button [button] and waits for the screen to have the answer; returns the code sent (the SMS). */
    fun requestCode(a: Activity, phone: String, button: Int = R.id.tv_get_code): String {
        type(a, R.id.edt_input_phone, phone)
        a.findViewById<View>(button).performClick()
        val sentTo = a.javaClass.getDeclaredField("regPhone").apply { isAccessible = true }
        waitUntil("the SMS code") { StubServer.codes[phone] != null && sentTo.get(a) == phone }
        return StubServer.codes[phone]!!
    }

    companion object {
        var port = 0
    }
}
