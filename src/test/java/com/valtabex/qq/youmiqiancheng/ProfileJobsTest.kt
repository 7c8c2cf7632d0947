package com.valtabex.qq.youmiqiancheng

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.valtabex.qq.youmiqiancheng.ui.activities.CertificationActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ChangePhoneActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.HaveCertificationInfoActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ModifyNicknameActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.PersonalInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import server.s
import java.io.File

/** Helpers of the profile and resume tests: tapping, typing, dialogs, the gallery's part, results handed back. */
abstract class ProfileTest : AppTest() {
    fun tap(a: Activity, id: Int) = last<View>(a, id).performClick()
    fun user(id: Int) = StubServer.users.first { it.get("id").asInt == id }

    /** The last view with [id] on the screen (a layer shown over the page comes last). */
    fun <V : View> last(a: Activity, id: Int): V {
        @Suppress("UNCHECKED_CAST")
        return a.window.decorView.all().last { it.id == id } as V
    }

    /** Taps row [index] of the list [id] in the layer on top. */
    fun pickRow(a: Activity, id: Int, index: Int) {
        idle(50)
        last<RecyclerView>(a, id).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        idle(50)
    }

    /** 确定 on the picker dialog on top. */
    fun pickerOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The wheels of the picker dialog on top. */
    fun wheels(): List<NumberPicker> {
        return ShadowAlertDialog.getLatestAlertDialog().window!!.decorView.all().filterIsInstance<NumberPicker>()
    }

    /** The Mine tab of MainActivity, header loaded. */
    fun mineTab(): MainActivity {
        val main = open(MainActivity::class.java)
        val bar = main.findViewById<View>(R.id.content_layout).parent as ViewGroup
        val tabs = (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is CommonTabLayout } as ViewGroup
        (tabs.getChildAt(0) as ViewGroup).getChildAt(3).performClick()
        waitUntil("the Mine header") { main.findViewById<TextView>(R.id.tv_user_nick_name)?.text?.isNotEmpty() == true }
        return main
    }

    fun <T : Activity> next(from: Activity, cls: Class<T>): Pair<T, Intent> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return open(cls, intent) to intent
    }

    /** Hands [child]'s result back to [to], which started it with [started]. */
    fun handBack(to: Activity, started: Intent, child: Activity) {
        assertTrue(child.isFinishing)
        shadowOf(to).receiveResult(started, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    /**
     * Taps [id] on [from], which opens PictureSelector, and plays the gallery's part: the user picks and crops [name],
     * which comes back compressed. PictureSelector ignores an opening within 800 ms of the last (real time, a double-tap
     * guard); a user's taps are further apart, so the guard is cleared first.
     */
    fun gallery(from: Activity, id: Int, name: String): File {
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        tap(from, id)
        val started = shadowOf(from).nextStartedActivity
        assertEquals(PictureSelectorActivity::class.java.name, started.component!!.className)
        val file = File(context.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = LocalMedia().apply { path = file.path; cutPath = file.path; compressPath = file.path; isCompressed = true }
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        idle()
        return file
    }

    /** Waits for the loading dialog the upload showed to close. */
    fun loaded() = waitUntil("the loading dialog to close") { ShadowDialog.getLatestDialog()?.isShowing == false }

    /** The URL the server stand-in gave the upload of [file]. */
    fun uploaded(file: File): String {
        val n = StubServer.uploads.entries.last { it.key.endsWith(file.name) && it.value.contentEquals(file.readBytes()) }.key
        return "http://127.0.0.1:$port/files/$n"
    }
}

/** Jobs 31-34: the 我的 tab header, avatar and nickname, change phone, real-name certification. */
class ProfileJobsTest : ProfileTest() {
    private fun personalInfo(): PersonalInfoActivity {
        logInAs("13800000001")
        val main = mineTab()
        tap(main, R.id.rl_click_personal_info)
        return next(main, PersonalInfoActivity::class.java).first
    }

    @Test
    fun job31_mineTabHeaderShowsAvatarNicknameAndWallet() {
        logInAs("13800000001")
        user(1).addProperty("accountBalance", "612.50")
        val main = mineTab()
        waitUntil("the server's nickname") { text(main, R.id.tv_user_nick_name) == "求职者小王" }
        assertEquals("钱包：612.50", text(main, R.id.tv_wallet))
        assertEquals("http://127.0.0.1:$port/files/avatar1.png", App.userHeadIcon)
    }

    @Test
    fun job32_avatarFromTheGalleryAndNewNickname() {
        val info = personalInfo()
        assertEquals("求职者小王", text(info, R.id.tv_nick_name))
        assertEquals("13800000001", text(info, R.id.tv_phone))

        val picked = gallery(info, R.id.rl_head, "head.png")
        waitUntil("the avatar saved") { toast() == "修改头像成功！" }
        assertEquals(uploaded(picked), user(1).s("imageHead"))
        assertEquals(uploaded(picked), App.userHeadIcon)

        tap(info, R.id.tv_nick_name)
        val (nick, asked) = next(info, ModifyNicknameActivity::class.java)
        assertEquals("求职者小王", text(nick, R.id.edt_input_nickname))
        type(nick, R.id.edt_input_nickname, "王师傅")
        tap(nick, R.id.stv_confirm_modify)
        waitUntil("the nickname saved") { toast() == "修改昵称成功！" }
        assertEquals("王师傅", user(1).s("nickName"))
        handBack(info, asked, nick)
        assertEquals("王师傅", text(info, R.id.tv_nick_name))
    }

    @Test
    fun job33_changePhoneWithACodeForTheNewNumber() {
        val info = personalInfo()
        tap(info, R.id.rl_change_phone)
        val (change, asked) = next(info, ChangePhoneActivity::class.java)
        assertEquals("当前手机号：13800000001", text(change, R.id.current_phone))

        type(change, R.id.edt_phone, "13912345678")
        tap(change, R.id.stv_code)
        waitUntil("the SMS code") { StubServer.codes["13912345678"] != null }
        waitUntil("the countdown") { text(change, R.id.stv_code).endsWith("秒后获取") }
        type(change, R.id.edt_code, StubServer.codes["13912345678"]!!)
        tap(change, R.id.confirm)
        waitUntil("the number changed") { toast() == "更换手机号成功！" }
        assertEquals("13912345678", user(1).s("phone"))
        handBack(info, asked, change)
        waitUntil("the new number shown") { text(info, R.id.tv_phone) == "13912345678" }
    }

    @Test
    fun job34_realNameCertificationWithBothIdPhotos() {
        val info = personalInfo()
        assertEquals("未认证", text(info, R.id.tv_certification_info))
        tap(info, R.id.rl_certification)
        val (cert, asked) = next(info, CertificationActivity::class.java)

        val front = gallery(cert, R.id.ll_id_front, "front.png")
        waitUntil("the front uploaded") { cert.imagePicFront.isNotEmpty() }
        loaded() // read by the OCR stand-in, which reads no words: the fields stay for the user to fill
        val back = gallery(cert, R.id.ll_id_back, "back.png")
        waitUntil("the back uploaded") { cert.imagePicBack.isNotEmpty() }
        type(cert, R.id.edt_name, "王小明")
        type(cert, R.id.edt_id_number, "370211199901011234")
        tap(cert, R.id.stv_commit)
        waitUntil("the certification") { toast() == "实名认证成功！" }
        val stored = StubServer.auths.last()
        assertEquals(listOf("王小明", "370211199901011234", uploaded(front), uploaded(back), "1"),
            listOf(stored.s("name"), stored.s("identityNum"), stored.s("positiveImg"), stored.s("backImg"), stored.s("userId")))

        handBack(info, asked, cert)
        waitUntil("已认证") { text(info, R.id.tv_certification_info) == "已认证" }
        tap(info, R.id.rl_certification)
        val (have, _) = next(info, HaveCertificationInfoActivity::class.java)
        waitUntil("the stored name and number") { text(have, R.id.certification_number) == "370211199901011234" }
        assertEquals("王小明", text(have, R.id.certification_name))
    }
}
