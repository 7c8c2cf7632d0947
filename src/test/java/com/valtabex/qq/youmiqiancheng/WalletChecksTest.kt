/*
 * Checks the client-side messages of the withdraw, add-bank-card and add-Alipay screens, plus one
 * refusal that comes from the server. Each says() call taps a button and compares the latest
 * toast, walking the checks in the order the screen applies them: fix one field and the next
 * message appears. The tests end by reading the stored lists through mine(), confirming that no
 * failing attempt created a withdrawal or an account.
 */
package com.valtabex.qq.youmiqiancheng

import android.content.Intent
import com.valtabex.qq.youmiqiancheng.ui.activities.AddAlipyAccountActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.AddBankCardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.StubServer
import server.obj
import server.s

class WalletChecksTest : WalletTest() {
    /** Tapping [button] on [a] shows the toast [msg]. */
    private fun says(a: android.app.Activity, button: Int, msg: String) {
        click(a, button)
        assertEquals(msg, toast())
    }

    @Test
    fun withdrawAsksForAmountAndTargetAndSendsAnUnboundWeChatToAuthorise() {
        installWeChat()
        val w = openWithdraw()
        says(w, R.id.stv_confirm_add, "请输入提现金额！")
        // A lone "." is treated the same as an empty amount.
        type(w, R.id.edt_input_money, ".")
        says(w, R.id.stv_confirm_add, "请输入提现金额！")
        type(w, R.id.edt_input_money, "100")
        // With an amount entered, the default target is Alipay, and no Alipay account is stored
        // yet.
        says(w, R.id.stv_confirm_add, "请先添加支付宝账户！")
        click(w, R.id.rb_bank_card)
        says(w, R.id.stv_confirm_add, "请先选择提现到的银行！")
        click(w, R.id.rb_wechat)
        // WeChat is installed but not bound, so confirming asks WeChat for authorisation and then
        // shows "请先绑定微信". The screen stays open.
        click(w, R.id.stv_confirm_add)
        weChatAsked(w)
        assertEquals("请先绑定微信", toast())
        assertFalse(w.isFinishing)
        assertTrue(mine("withdrawals").isEmpty())
    }

    @Test
    fun serverRefusesMoreThanTheBalance() {
        // Seeds an Alipay account for user 1 so the withdraw screen shows it as the target.
        StubServer.alipay += obj("id" to 1, "acount" to "wxm@example.com", "name" to "王小明", "userId" to 1)
        val w = openWithdraw()
        waitUntil("the stored account") { text(w, R.id.tv_alipy_account) == "王小明(wxm@example.com)" }
        click(w, R.id.rl_alipy)
        val edit = next(w, AddAlipyAccountActivity::class.java)
        assertEquals("修改支付宝账号 wxm@example.com", text(edit, R.id.common_bar_title) + " " + text(edit, R.id.edt_alipy_account))
        // 600.01 is one cent over the 600.00 balance. The client sends it, and the server refuses
        // with "可提现余额不足".
        type(w, R.id.edt_input_money, "600.01")
        click(w, R.id.stv_confirm_add)
        waitUntil("the refusal") { w.isFinishing && toast() == "可提现余额不足" }
        assertTrue(mine("withdrawals").isEmpty())
        // The balance is unchanged after the refusal.
        assertEquals("600.00", user().s("accountBalance"))
    }

    @Test
    fun addScreensCheckTheirFields() {
        logInAs("13800000001")
        val add = open(AddBankCardActivity::class.java)
        says(add, R.id.stv_confirm_add_bank, "请输入持卡人姓名！")
        type(add, R.id.edt_card_name, "王小明")
        // "622" is too short to pass as a card number.
        type(add, R.id.edt_card_number, "622")
        says(add, R.id.stv_confirm_add_bank, "请输入正确的银行卡号！")
        type(add, R.id.edt_card_number, "6214830532109876")
        says(add, R.id.stv_confirm_add_bank, "请选择所属银行！")
        click(add, R.id.tv_select_bank)
        // the bank list's answer, as AllBankNameActivity gives it
        val pick = Intent().putExtra("id", 1).putExtra("name", "中国工商银行").putExtra("image", "")
        // Result code 101 with the id, name and image extras stands in for the bank list's reply.
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivity, 101, pick)
        // Seven digits fail the phone check, so the card screen stays open.
        type(add, R.id.edt_card_phone, "1380000")
        says(add, R.id.stv_confirm_add_bank, "请输入正确的手机号")
        assertFalse(add.isFinishing)

        val ali = open(AddAlipyAccountActivity::class.java)
        says(ali, R.id.stv_confirm_alipy, "请输入真实姓名！")
        type(ali, R.id.edt_alipy_name, "王小明")
        says(ali, R.id.stv_confirm_alipy, "请输入支付宝账号！")
        // Neither screen stored anything new: alipay is still empty and bankCards still holds one
        // entry.
        assertTrue(mine("alipay").isEmpty() && mine("bankCards").size == 1)
    }
}
