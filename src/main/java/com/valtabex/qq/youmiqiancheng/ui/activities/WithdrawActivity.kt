/*
 * Runs a withdrawal screen where the user enters an amount and picks one of three destinations,
 * held in the integer type: 1 for a bank card, 2 for Alipay and 3 for WeChat. onCreate wires the
 * views and asks MineViewModel for a saved Alipay account to fill the Alipay row. Account, name
 * and bank card id come back from child screens through onActivityResult. The confirm button then
 * sends them with the amount to startWithdraw. A WeChat authorization arrives as an EventMessage
 * and is exchanged through WxViewModel, which either opens phone binding or shows the bound
 * nickname.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.valtabex.qq.youmiqiancheng.wxapi.WxViewModel
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivityForResult

class WithdrawActivity : BaseActionBarActivity() {

    /**
     * Zero means no card is chosen, and the bank branch refuses to submit while it stays 0. It is
     * only set from a 1004 result.
     */
    var bankCardId = 0
    /**
     * Overwritten with the parsed input on every confirm tap that passes the number check.
     */
    var price = 0.0
    /**
     * NewInstanceFactory calls the constructor directly, so this instance is not kept in the
     * activity's ViewModelStore, unlike viewModelWx.
     */
    private val viewModel: MineViewModel by lazy { ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java) }
    private val viewModelWx: WxViewModel by lazy { ViewModelProviders.of(this).get(WxViewModel::class.java) }
    /**
     * Filled by the getAlipayAccount callback or a 1003 result. An empty account blocks the Alipay
     * branch, and both values are still sent unchanged for the bank and WeChat types.
     */
    var account = ""
    var accountName = ""
    /**
     * Starts at 2, so Alipay is the destination until the radio group reports another choice.
     */
    var type = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        setActionBarTitle("提现")
        // Reads App.wallteMoney once at creation; a later getUserInfo updates the global but not
        // this hint.
        edt_input_money.hint = "可提现${App.wallteMoney}元"
        registerEvent()
        wxInit()
        initView()
        initListener()
        // Null data means there is no saved account: the add prompt shows and account stays empty,
        // so confirming on Alipay only shows a toast.
        viewModel.getAlipayAccount {
            if (it.data == null) {
                tv_add_alipy.visibility = View.VISIBLE
                ll_alipy_info.visibility = View.GONE
            } else {
                tv_add_alipy.visibility = View.GONE
                ll_alipy_info.visibility = View.VISIBLE
                account = it.data.acount
                accountName = it.data.name
                tv_alipy_account.text = "$accountName($account)"
            }
        }
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        // When a WeChat name is already known, the row shows it and its click does nothing; only a
        // blank name starts wxLogin.
        if (!App.wxName.isNullOrBlank()){
            tv_bind_wechat.text=App.wxName.toString()
        }
        tv_bind_wechat.setOnClickListener {
            if (App.wxName.isNullOrBlank()){
                wxLogin()
            }
        }
        // Both child screens use request code 1000. onActivityResult ignores requestCode and tells
        // them apart by resultCode.
        tv_bank_number.setOnClickListener {
            startActivityForResult<MyBankCardActivity>(1000, "type" to 2)
        }
        rl_alipy.setOnClickListener {
            startActivityForResult<AddAlipyAccountActivity>(1000, "account" to account, "accountName" to accountName)
        }
        edt_input_money.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s.let {

                    // Keeps at most two decimal digits. Example: for "12.345" the trimmed length
                    // is 6 and the dot index is 2, so 6-2-1 = 3 > 2 and the character at index 5
                    // is removed, leaving "12.34". The deletion fires this watcher again, so a
                    // longer paste is cut one digit per pass until only two remain.
                    val text = s.toString()
                    val len = text.trim {it <= ' '}.length
                    val trimmedText = text.trim {it <= ' '}

                    // 1 判断是否包含小数点
                    val index = trimmedText.indexOf(".")
                    // Whole numbers need no trimming.
                    if (index < 0) { // 不包含小数点
                        return // 不需要处理 return
                    }

                    // 2 判断小数位数
                    if (len - index - 1 > 2) {
                        // 超过两位小数时删除多出的一位
                        s!!.delete(index + 3, index + 4)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        stv_confirm_add.setOnClickListener {
            val value = edt_input_money.text.toString()
            if (value.toDoubleOrNull() == null) {
                showToast("请输入提现金额！")
            } else {
                price = value.toDouble()
                when (type) {
                    1 -> {
                        //银行卡
                        if (bankCardId == 0) {
                            showToast("请先选择提现到的银行！")
                        } else {
                            loading(this, true)
                            // For the bank and Alipay types the screen closes after any response,
                            // and the message shows only when code is 1000.
                            viewModel.startWithdraw(account, bankCardId, accountName, price, type) {
                                loading(this, false)
                                if (it.code == 1000) {
                                    showToast(it.message)
                                }
                                finish()
                            }
                        }
                    }
                    2 -> {
                        //支付宝
                        if (account.isBlank()) {
                            showToast("请先添加支付宝账户！")
                        } else {
                            loading(this, true)
                            viewModel.startWithdraw(account, bankCardId, accountName, price, type) {
                                loading(this, false)
                                if (it.code == 1000) {
                                    showToast(it.message)
                                }

                                finish()
                            }
                        }
                    }
                    // WeChat does no local account check before submitting.
                    3 -> {
                        //微信
                        loading(this, true)
                        // Code 1000 sets result 1001 before finishing so the caller can react.
                        // Code 9999 starts wxLogin and keeps the screen open. Other codes only
                        // hide the loading indicator.
                        viewModel.startWithdraw(account, bankCardId, accountName, price, type) {
                            loading(this, false)
                            if (it.code == 1000) {
                                showToast(it.message)
                                setResult(1001)

                                finish()
                            } else if (it.code == 9999) {
                                wxLogin()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化布局
     */
    private fun initView() {

        // Each choice sets type and shows only its own row. The confirm handler reads type when
        // tapped, so the last choice wins.
        rg_alipy_type.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_alipy -> {
                    type = 2
                    rl_weChat_bind.visibility = View.GONE
                    rl_alipy.visibility = View.VISIBLE
                    rl_bank.visibility = View.GONE
                }
                R.id.rb_bank_card -> {
                    type = 1
                    rl_weChat_bind.visibility = View.GONE
                    rl_alipy.visibility = View.GONE
                    rl_bank.visibility = View.VISIBLE

                }
                R.id.rb_wechat -> {
                    type = 3
                    rl_weChat_bind.visibility = View.VISIBLE
                    rl_alipy.visibility = View.GONE
                    rl_bank.visibility = View.GONE
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode alone; requestCode is never checked.
        when {
            resultCode == 1003 -> {
                //添加支付宝账号返回
                account = data!!.getStringExtra("account")
                accountName = data.getStringExtra("accountName")
                tv_add_alipy.visibility = View.GONE
                ll_alipy_info.visibility = View.VISIBLE
                tv_alipy_account.text = "$accountName($account)"
            }
            resultCode == 1004 -> {
                //选择银行卡
                val bankName = data!!.getStringExtra("bankName")
                val bankNum = data.getStringExtra("bankNum")
                // Falls back to 0 when the extra is absent, which keeps the bank branch blocked.
                bankCardId = data.getIntExtra("bankCardId", 0)
                tv_bank_number.text = "$bankName($bankNum)"
            }
            // Refreshes the balance and WeChat name held in App.
            resultCode == 101 -> {
                getUserInfo()

            }

        }


    }
    fun getUserInfo(){
        // Updates only App's globals when the code is 1000; the hint and WeChat row on screen are
        // not redrawn here.
        viewModel.refreshUserInfo {
            if (it.code==1000){
                App.wallteMoney=it.data.accountBalance
                App.wxName=it.data.wxName

            }

        }
    }
    /**
     * Runs on the main thread because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventMessage: EventMessage) {
        when (eventMessage.state) {
            EventMessage.EventState.authorization_success -> {
                // The event object must be the authorization code String, or this cast throws.
                val wxCode = eventMessage.`object` as String
                Log.i("request", "1")
                viewModelWx.weChatLogin(wxCode, 1) {
                    // The binding screen gets the openid, unionid, name and type "withdraw" with
                    // request code 1000, and its result returns through onActivityResult.
                    if (it.status == 2) {
                        //需要绑定手机号
                        startActivityForResult<BindPhoneActivity>(1000, "openId" to it.openid,"unionid" to it.unionid,"type" to "withdraw","wxName" to it.wxName)
                    } else {
                        //显示已绑定的微信昵称
                        App.wxName=it.user.wxName
                        if (!App.wxName.isNullOrBlank()){
                            tv_bind_wechat.text=App.wxName.toString()
                        }

                    }
                }
            }
            // Either login success event hides loading and closes this screen.
            EventMessage.EventState.WECHAT_LOGIN_OK, EventMessage.EventState.LOGIN_SUCCESS -> {
                loading(this, false)
                finish()
            }
            EventMessage.EventState.WECHAT_LOGIN_ERR -> {
                loading(this, false)
            }
            else -> {}
        }
    }
}
