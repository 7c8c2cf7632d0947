/*
 * Lists the user's bound bank cards and can also act as a card picker. getData fetches the list
 * through MineViewModel and replaces the adapter's items. It runs when the screen starts, after a
 * card is unbound, and when AddBankCardActivity answers request 1000 with result 1001. Each row
 * shows the bank name, account number and image, and has an unbind button. When the screen was
 * opened with extra "type" equal to 2, tapping a row returns the bank name, the card id and the
 * account's last four digits under result 1004.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.UserBankEntity
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivityForResult

class MyBankCardActivity : BaseActionBarActivity() {

    /**
     * Read from the intent in onCreate and 0 when absent; only 2 changes behaviour, by making row
     * taps return the card.
     */
    var type = 0

    private val adapter: BankAdapter by lazy {
        BankAdapter()
    }

    internal val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java) }

    /**
     * Inner so that rows can reach the activity's viewModel, type, getData, setResult and finish.
     */
    inner class BankAdapter :
        BaseQuickAdapter<UserBankEntity, BaseViewHolder>(R.layout.item_my_bank_card) {
        override fun convert(holder: BaseViewHolder, item: UserBankEntity) {
            holder.setText(R.id.tv_bank_name, item.bankName)
                .setText(R.id.tv_bank_account, item.accountNo)
            val civ_bank_image =  holder.getView<CircleImageView>(R.id.civ_bank_image)
            val stv_delete_bank =  holder.getView<ShapeTextView>(R.id.stv_delete_bank)

            loadImage(item.image, civ_bank_image)

            // Setting the listener on every bind replaces the one left from an earlier item, so a
            // recycled row always unbinds its current card.
            stv_delete_bank.setOnClickListener {
                // The loading indicator is cleared in the delete callback, and the list is then
                // fetched again rather than the row being removed locally.
                loading(true)
                viewModel.deleteBankCard(item.id) {
                    loading(false)
                    showToast("解绑银行卡成功！")
                    getData()
                }
            }
            holder.itemView.setOnClickListener {
                if (type == 2){// selection mode: return the chosen card to the caller
                    var intent = Intent()
                    intent.putExtra("bankName",item.bankName)
                    intent.putExtra("bankCardId",item.id)
                    // Keeps the last four characters, e.g. "6222020012345678" gives "5678"; this
                    // needs an account number of at least four characters.
                    intent.putExtra("bankNum",item.accountNo.substring(item.accountNo.length-4,item.accountNo.length))
                    setResult(1004, intent)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bank_card)
        setActionBarTitle("我的银行卡")

        type = intent.getIntExtra("type",0)
        findViewById<RelativeLayout>(R.id.rl_add_bank).setOnClickListener {
            // Request code 1000 is the one onActivityResult checks before refreshing.
            startActivityForResult<AddBankCardActivity>(1000)
        }
        initRecycle()
    }

    private fun initRecycle() {
        findViewById<RecyclerView>(R.id.rv_bank_list).layoutManager = object :
            LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rv_bank_list).adapter = adapter
        getData()
    }

    /**
     * setNewInstance swaps in the response's whole list, so each call shows the cards as the
     * server returns them.
     */
    internal fun getData() {
        viewModel.getBankCardList() {
            adapter.setNewInstance(it.data)
        }
    }

    override   protected fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a 1001 result from the add-card screen triggers a refetch; any other result, such
        // as leaving with Back, keeps the current list.
        if (requestCode == 1000 && resultCode == 1001){
            getData()
        }
    }
}
