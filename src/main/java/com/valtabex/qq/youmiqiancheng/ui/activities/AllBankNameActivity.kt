/*
 * Lists banks loaded through MineViewModel and returns the one the user taps. initRecycleView
 * attaches the adapter and an empty-state view, then requests the list with getAllBindCardList and
 * hands its data to the adapter. The inner Adapter shares the activity's selectBankPosition: it
 * highlights the row at that position, and a tap stores the new position, redraws the list and,
 * after half a second, finishes with result 101 and the bank's id, name and image as extras.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.BindBankEntity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_all_bank_name.*
import org.jetbrains.anko.textColor

class AllBankNameActivity : BaseActionBarActivity() {

    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java) }
    private val adapter by lazy { Adapter() }
    /**
     * Starts at 0, so the first row is shown as selected before any tap.
     */
    var selectBankPosition = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_bank_name)

        setActionBarTitle("银行名称")
        initRecycleView()
    }


    private fun initRecycleView() {
        rv_bank_name.layoutManager = LinearLayoutManager(this)
        rv_bank_name.adapter = adapter
        // Set before the request is sent, so this view shows until data arrives and stays if the
        // list is empty.
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        viewModel.getAllBindCardList {

            adapter.setNewInstance(it.data)

        }
    }

    inner class Adapter : BaseQuickAdapter<BindBankEntity, BaseViewHolder>(R.layout.item_bind_bank_select) {
        override fun convert(holder: BaseViewHolder, item: BindBankEntity) {
            val name = holder.getView<TextView>(R.id.name)
            val iv_select = holder.getView<ImageView>(R.id.iv_select)
            name.text = item.name
            // notifyDataSetChanged rebinds every row, so only the row matching selectBankPosition
            // keeps the red text and icon.
            if (holder.adapterPosition == selectBankPosition) {
                iv_select.visibility = View.VISIBLE
                name.textColor = resources.getColor(R.color.red)
            } else {
                iv_select.visibility = View.GONE
                name.textColor = resources.getColor(R.color.textColor)
            }
            holder.itemView.setOnClickListener {
                selectBankPosition = holder.adapterPosition
                notifyDataSetChanged()
                // The 500 ms delay lets the new highlight show before the screen closes.
                Handler().postDelayed(
                    {
                        val intent = Intent()
                        intent.putExtra("id", item.id)
                        intent.putExtra("name", item.name)
                        intent.putExtra("image", item.image)
                        setResult(101, intent)
                        finish()
                    },
                    500
                )
            }

        }

    }
}
