/*
 * onCreate fills both fields from the extras and picks an add or change title; confirm checks the
 * name before the account, shows the shared progress dialog, sends the account through
 * MineViewModel, and only a code-1000 answer returns the trimmed values to the caller and closes
 * the screen.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_add_alipy_account.*

/**
 * Adds or changes the Alipay account that withdrawals go to. Starts from the extras "account" and
 * "accountName" (blank when none is set) and answers with result code 1003 carrying the saved
 * "account" and "accountName".
 */
class AddAlipyAccountActivity : BaseActionBarActivity() {

    // NewInstanceFactory makes a fresh MineViewModel that no ViewModelStore keeps, so it lives
    // only as long as this activity object.
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_alipy_account)
        val oldAccount = intent.getStringExtra("account") ?: ""
        // A blank or missing account extra, e.g. null or "  ", counts as adding.
        setActionBarTitle(if (oldAccount.isBlank()) "添加支付宝账号" else "修改支付宝账号")
        edt_alipy_account.setText(oldAccount)
        edt_alipy_name.setText(intent.getStringExtra("accountName") ?: "")

        stv_confirm_alipy.setOnClickListener {
            val account = edt_alipy_account.text.toString().trim()
            val accountName = edt_alipy_name.text.toString().trim()
            when {
                // The name is checked first, so with both fields empty only the name prompt shows.
                accountName.isBlank() -> showToast("请输入真实姓名！")
                account.isBlank() -> showToast("请输入支付宝账号！")
                else -> {
                    loading(true)
                    // type "2" is Alipay, as in WithdrawActivity's account types
                    viewModel.addAlipayAccount(account, accountName, "2") {
                        // The dialog is hidden on every answer, success or not, before the result
                        // is handled.
                        loading(false)
                        if (it.code == 1000) {
                            showToast("保存成功！")
                            val intent = Intent()
                            intent.putExtra("account", account)
                            intent.putExtra("accountName", accountName)
                            setResult(1003, intent)
                            finish()
                        } else {
                            showToast(it.message)
                        }
                    }
                }
            }
        }
    }
}
