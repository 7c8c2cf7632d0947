/*
 * Wallet screen that shows the account balance and links to income details, bank cards and
 * withdrawal. The balance is fetched in onResume rather than onCreate, so it refreshes whenever
 * the screen comes back into view, for example after returning from WithdrawActivity. A code 1000
 * response also stores the balance and wxName on App.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel

import org.jetbrains.anko.startActivity

class MyWalletActivity : BaseActivity() {
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_income_detail).setOnClickListener {
            startActivity<IncomeAndExpensesDetailActivity>()
        }
        findViewById<TextView>(R.id.tv_my_bank_card).setOnClickListener {
            // Passes "type" set to 1; MyBankCardActivity decides what it means.
            startActivity<MyBankCardActivity>("type" to 1)
        }
        findViewById<ShapeTextView>(R.id.stv_withdraw).setOnClickListener {
            startActivity<WithdrawActivity>()
        }
    }

    override fun onResume() {
        super.onResume()
        getUserInfo()
    }


    fun getUserInfo() {
        viewModel.refreshUserInfo {
            if (it.code == 1000) {
                App.wallteMoney = it.data.accountBalance
                App.wxName = it.data.wxName
                // Shows "0" while the stored balance is null.
                findViewById<TextView>(R.id.tv_account).text = App.wallteMoney ?: "0"
            }
        }
    }
}
