/*
 * Collects a card's holder, number and phone, gets the bank from AllBankNameActivity under request
 * code 1000, and saves through MineViewModel; the picked bank's id, name and image stay in fields
 * until confirm, and only a code-1000 answer closes the screen.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_add_bank_card.*
import org.jetbrains.anko.startActivityForResult

/**
 * Adds a bank card. The bank is picked from AllBankNameActivity (result 101 with "id", "name",
 * "image"); after the card is saved the caller gets result code 1001.
 */
class AddBankCardActivity : BaseActionBarActivity() {

    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java) }

    /** 0 until a bank is picked. */
    private var bankId = 0
    private var bankName = ""
    private var bankImage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_bank_card)
        setActionBarTitle("添加银行卡")

        tv_select_bank.setOnClickListener {
            startActivityForResult<AllBankNameActivity>(1000)
        }
        stv_confirm_add_bank.setOnClickListener {
            val name = edt_card_name.text.toString().trim()
            val accountNo = edt_card_number.text.toString().trim()
            val mobile = edt_card_phone.text.toString().trim()
            when {
                name.isBlank() -> showToast("请输入持卡人姓名！")
                // Only the length is checked: "1234" passes, "123" is refused.
                accountNo.length < 4 -> showToast("请输入正确的银行卡号！")
                // Checks run in order, so the bank prompt shows only once name and number pass.
                bankId == 0 -> showToast("请选择所属银行！")
                // E.g. 13900000000 passes, while 12900000000 or a 10-digit number fails.
                !isMobileNO(mobile) -> showToast("请输入正确的手机号")
                else -> {
                    loading(true)
                    // bankName and bankImage go as picked, with the trimmed form values.
                    viewModel.addBankCard(accountNo, bankId, bankName, bankImage, mobile, name) {
                        loading(false)
                        if (it.code == 1000) {
                            showToast("添加银行卡成功！")
                            // No data Intent goes back; the caller gets only result code 1001.
                            setResult(1001)
                            finish()
                        } else {
                            showToast(it.message)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a 101 answer to request 1000 with data counts; a back press leaves the previous
        // bank in place.
        if (requestCode == 1000 && resultCode == 101 && data != null) {
            // A missing id extra gives 0, which the confirm check treats as no bank picked.
            bankId = data.getIntExtra("id", 0)
            bankName = data.getStringExtra("name") ?: ""
            bankImage = data.getStringExtra("image") ?: ""
            tv_select_bank.text = bankName
        }
    }
}
