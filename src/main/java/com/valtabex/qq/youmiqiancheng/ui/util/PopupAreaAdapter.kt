/*
 * Binds string rows of item_condition_select. At each bind it reads a shared top-level selection
 * index, so a notify is enough to move the red text and the check mark.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valtabex.qq.youmiqiancheng.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

// 区域弹窗---区县, 行业分类弹窗---二级行业: 选中的那一行标红并打勾
class PopupAreaAdapter(list: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_condition_select, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val name = holder.getView<TextView>(R.id.name)
        val ivSelect = holder.getView<ImageView>(R.id.iv_select)
        name.text = item
        // A type of 2 reads industrySecondPosition and any other type reads workThreePosition; for
        // example, type 1 with workThreePosition 4 marks the fifth row.
        val selected = if (type == 2) industrySecondPosition else workThreePosition
        if (selected == holder.adapterPosition) {
            name.setTextColor(holder.itemView.context.resources.getColor(R.color.red))
            ivSelect.visibility = View.VISIBLE
        } else {
            name.setTextColor(holder.itemView.context.resources.getColor(R.color.textColorTwo))
            ivSelect.visibility = View.GONE
        }
    }
}
