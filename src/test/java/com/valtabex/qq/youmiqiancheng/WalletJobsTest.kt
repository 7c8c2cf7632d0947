/*
 * Drives the wallet and bank-card screens under Robolectric from the seed user's 我的 tab, then
 * checks both the shown texts and the StubServer tables. WalletTest supplies the navigation:
 * openMine logs in and selects the tab, fromMine clicks an entry there, next takes the intent a
 * screen started and opens that class from it, and back hands a finished child's result to its
 * parent. Screens are opened only through next, so each start must be recorded on the screen that
 * made it. main caches the MainActivity, so later fromMine calls reuse it without logging in
 * again. The tests cover the income and expense lists, withdrawals to Alipay, a bank card and
 * WeChat, and adding and unbinding cards.
 */
package com.valtabex.qq.youmiqiancheng

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.CommonTabLayout
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valtabex.qq.youmiqiancheng.ui.activities.*
import com.valtabex.qq.youmiqiancheng.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.StubServer
import server.d
import server.i
import server.s

/** Helpers of the wallet and settings tests: the 我的 tab of the seed user 13800000001 (balance 600.00). */
abstract class WalletTest : AppTest() {
    /**
     * Null until openMine runs; fromMine reads it, so a second entry in one test goes through the
     * same MainActivity.
     */
    private var main: MainActivity? = null

    /** Logs the seed user in and opens the 我的 tab (the bottom CommonTabLayout's tab 3) of MainActivity. */
    fun openMine(): MainActivity {
        logInAs("13800000001")
        val m = open(MainActivity::class.java).also { main = it }
        // Depth-first search of the view tree for the first CommonTabLayout; gives null when there
        // is none, and the !! below then throws.
        fun tabs(v: View): CommonTabLayout? = v as? CommonTabLayout
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { tabs(g.getChildAt(it)) } }
        (tabs(m.window.decorView)!!.getChildAt(0) as ViewGroup).getChildAt(3).performClick()
        // Waiting for the seed user's nick name makes sure the profile has loaded before any entry
        // of the tab is clicked.
        waitUntil("the profile") { m.findViewById<TextView>(R.id.tv_user_nick_name)?.text == "求职者小王" }
        return m
    }

    /**
     * Clicks view id on the cached MainActivity, opening it first when needed, and opens the cls
     * screen that click starts.
     */
    fun <T : Activity> fromMine(id: Int, cls: Class<T>): T {
        val m = main ?: openMine()
        m.findViewById<View>(id).performClick()
        return next(m, cls)
    }

    /** Opens the screen [cls] once [from] has started it (other starts, e.g. permission requests, are passed over). */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        // nextStartedActivity removes each start it returns, so starts of other classes are taken
        // off the queue and dropped while waiting, and the first start naming cls wins.
        waitUntil("${cls.simpleName} started") { intent = shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == cls.name }; intent != null }
        return open(cls, intent)
    }

    /** The rows of a list, each as its shown texts joined, once there are [n]. */
    fun rows(a: Activity, id: Int, n: Int): List<String> {
        val rv = a.findViewById<RecyclerView>(id)
        // Both counts must reach n: the adapter data can be set before the RecyclerView lays out
        // its rows, and getChildAt below reads only laid-out rows. For n = 0 the child count is
        // not checked.
        waitUntil("$n rows") { (rv.adapter as BaseQuickAdapter<*, *>).data.size == n && (n == 0 || rv.childCount == n) }
        return (0 until n).map { texts(rv.getChildAt(it)).joinToString(" ") }
    }

    /**
     * i counts laid-out children of the RecyclerView, not adapter positions.
     */
    fun row(a: Activity, id: Int, i: Int): View = a.findViewById<RecyclerView>(id).getChildAt(i)
    /**
     * userId 1 is the seed user, the same id user() looks up.
     */
    fun mine(table: String) = StubServer.t(table).filter { it.i("userId") == 1 }

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Hands the result [child] finished with back to [parent], which started it for a result. */
    fun back(parent: Activity, child: Activity) {
        // The child must already have set its result and finished; idle then runs what the parent
        // does with it.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    fun openWallet(): MyWalletActivity {
        val w = fromMine(R.id.tv_wallet, MyWalletActivity::class.java)
        // 600.00 is the seed balance; waiting for it means the wallet's data has arrived before
        // anything is clicked.
        waitUntil("the balance") { text(w, R.id.tv_account) == "600.00" }
        return w
    }

    fun openWithdraw(): WithdrawActivity {
        val w = openWallet()
        click(w, R.id.stv_withdraw)
        return next(w, WithdrawActivity::class.java).also { idle(100) }
    }

    /** The WeChat app on the device: a package with WeChat's signature, as the OpenSDK checks it. */
    fun installWeChat() {
        // The field is read by reflection, so installPackage registers WeChat with exactly the
        // signature the SDK compares; getDeclaredField throws NoSuchFieldException if the SDK
        // lacks it.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(sig)); applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }

    /** Waits until [a] has handed a request over to the WeChat app. */
    fun weChatAsked(a: Activity) = waitUntil("WeChat asked") { shadowOf(a).nextStartedActivity?.component?.packageName == "com.tencent.mm" }

    /**
     * first throws NoSuchElementException when no user row has id 1.
     */
    fun user() = StubServer.users.first { it.i("id") == 1 }
}

class WalletJobsTest : WalletTest() {

    @Test
    fun walletShowsBalanceAndIncomeAndExpenseDetail() {
        // The rows below add up to the balance: 500 + 300 − 200 = 600.00.
        val w = openWallet()
        click(w, R.id.tv_income_detail)
        val d = next(w, IncomeAndExpensesDetailActivity::class.java)
        assertEquals(listOf("入职奖励 2024-03-01 09:00:00 +￥500.0", "周薪发放 2024-02-26 09:00:00 +￥300.0"),
            rows(d, R.id.recyclerView_expenses, 2))
        // Switches the same RecyclerView from income rows to expense rows.
        click(d, R.id.ll_expenses_position)
        assertEquals(listOf("提现到支付宝 2024-03-03 09:00:00 -￥200.0"), rows(d, R.id.recyclerView_expenses, 1))
    }

    @Test
    fun withdrawToANewAlipayAccount() {
        val w = openWithdraw()
        // The hint carries the balance openWallet waited for.
        assertEquals("可提现600.00元", w.findViewById<EditText>(R.id.edt_input_money).hint)
        click(w, R.id.rl_alipy)
        val add = next(w, AddAlipyAccountActivity::class.java)
        type(add, R.id.edt_alipy_name, "王小明")
        type(add, R.id.edt_alipy_account, "wxm@example.com")
        click(add, R.id.stv_confirm_alipy)
        waitUntil("the account saved") { add.isFinishing }
        // Called only once the add screen is finishing, so its result is already set.
        back(w, add)
        assertEquals("王小明(wxm@example.com)", text(w, R.id.tv_alipy_account))
        // The amount field keeps two decimals, so 100.555 becomes 100.55, and the balance then
        // drops 600.00 − 100.55 = 499.45.
        type(w, R.id.edt_input_money, "100.555")
        assertEquals("100.55", text(w, R.id.edt_input_money))
        click(w, R.id.stv_confirm_add)
        waitUntil("the withdrawal") { w.isFinishing }
        assertEquals("提现申请已提交", toast())
        assertEquals("wxm@example.com", mine("alipay").single().s("acount"))
        val wd = mine("withdrawals").single()
        assertEquals("支付宝(wxm@example.com) 100.55", wd.s("to") + " " + wd.d("price"))
        // fromMine reuses the cached MainActivity, so the wallet screen is started again and must
        // show the balance after the withdrawal.
        val again = fromMine(R.id.tv_wallet, MyWalletActivity::class.java)
        waitUntil("the new balance") { text(again, R.id.tv_account) == "499.45" }
    }

    @Test
    fun withdrawToTheBankCardPickedFromMyCards() {
        val w = openWithdraw()
        click(w, R.id.rb_bank_card)
        assertEquals(View.VISIBLE, w.findViewById<View>(R.id.rl_bank).visibility)
        click(w, R.id.tv_bank_number)
        val cards = next(w, MyBankCardActivity::class.java)
        assertTrue(rows(cards, R.id.rv_bank_list, 1)[0].contains("招商银行"))
        // The tap finishes MyBankCardActivity at once, as the assert checks; the withdraw screen
        // shows the bank and last four digits, 招商银行(5678) for the card ending 5678.
        row(cards, R.id.rv_bank_list, 0).performClick()
        assertTrue(cards.isFinishing)
        back(w, cards)
        assertEquals("招商银行(5678)", text(w, R.id.tv_bank_number))
        // Withdrawing the whole 600 leaves 0.00.
        type(w, R.id.edt_input_money, "600")
        click(w, R.id.stv_confirm_add)
        waitUntil("the withdrawal") { w.isFinishing }
        assertEquals("提现申请已提交", toast())
        assertEquals("招商银行(5678)", mine("withdrawals").single().s("to"))
        assertEquals("0.00", user().s("accountBalance"))
    }

    @Test
    fun withdrawToWeChatAfterBindingItThroughWeChatAndThePhone() {
        // Installed before the bind tap, so the OpenSDK finds WeChat and the request goes to
        // com.tencent.mm, as weChatAsked waits for.
        installWeChat()
        val w = openWithdraw()
        click(w, R.id.rb_wechat)
        assertEquals("绑定微信", text(w, R.id.tv_bind_wechat))
        click(w, R.id.tv_bind_wechat)
        weChatAsked(w)
        // WeChat's part: the user agrees, and the SDK hands the auth code to the app's entry screen
        open(WXEntryActivity::class.java).onResp(SendAuth.Resp().apply { errCode = 0; code = "wx016" })
        // The successful auth response leads to BindPhoneActivity, started from the withdraw
        // screen; the asserts below show the code wx016 giving openId openid_wx016 and the name
        // 微信用户wx016.
        val bind = next(w, BindPhoneActivity::class.java)
        type(bind, R.id.edt_input_code, requestCode(bind, "13800000001"))
        click(bind, R.id.stv_bind)
        waitUntil("bound") { bind.isFinishing }
        assertEquals("openid_wx016", user().s("openId"))
        back(w, bind)
        waitUntil("the WeChat name refreshed") { App.wxName == "微信用户wx016" }
        type(w, R.id.edt_input_money, "50")
        click(w, R.id.stv_confirm_add)
        waitUntil("the withdrawal") { w.isFinishing }
        assertEquals("提现申请已提交", toast())
        // The withdraw screen finishes with result code 1001; 600 − 50 leaves 550.00.
        assertEquals(1001, shadowOf(w).resultCode)
        assertEquals("微信(微信用户wx016)", mine("withdrawals").single().s("to"))
        assertEquals("550.00", user().s("accountBalance"))
    }

    @Test
    fun bankCardsListAddAndUnbind() {
        val w = openWallet()
        click(w, R.id.tv_my_bank_card)
        val cards = next(w, MyBankCardActivity::class.java)
        assertTrue(rows(cards, R.id.rv_bank_list, 1)[0].contains("6225880212345678"))
        click(cards, R.id.rl_add_bank)
        val add = next(cards, AddBankCardActivity::class.java)
        click(add, R.id.tv_select_bank)
        val banks = next(add, AllBankNameActivity::class.java)
        // The fifth name, at index 4, is 青岛银行; the saved card's bankId is then 5.
        assertEquals("青岛银行", rows(banks, R.id.rv_bank_name, 5)[4])
        row(banks, R.id.rv_bank_name, 4).performClick()
        // Lets the bank list finish after the pick before back delivers its result.
        idle(500)
        back(add, banks)
        assertEquals("青岛银行", text(add, R.id.tv_select_bank))
        type(add, R.id.edt_card_name, "王小明")
        type(add, R.id.edt_card_number, "6214830532109876")
        type(add, R.id.edt_card_phone, "13800000001")
        click(add, R.id.stv_confirm_add_bank)
        waitUntil("the card added") { add.isFinishing }
        assertEquals("添加银行卡成功！", toast())
        back(cards, add)
        assertTrue(rows(cards, R.id.rv_bank_list, 2)[1].contains("6214830532109876"))
        // Unbinds row 0, the seed card, leaving the new 青岛银行 card as the only row.
        row(cards, R.id.rv_bank_list, 0).findViewById<View>(R.id.stv_delete_bank).performClick()
        waitUntil("unbound") { toast() == "解绑银行卡成功！" }
        assertTrue(rows(cards, R.id.rv_bank_list, 1)[0].contains("青岛银行"))
        val card = mine("bankCards").single()
        // bankId 5 matches the fifth bank picked; name and mobile are the typed values.
        assertEquals("5 青岛银行 王小明 13800000001", "${card.i("bankId")} ${card.s("bankName")} ${card.s("name")} ${card.s("mobile")}")
    }
}
