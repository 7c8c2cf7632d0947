package com.valtabex.qq.youmiqiancheng.ui.util

import android.widget.TextView
import com.valtabex.qq.youmiqiancheng.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

// 行业分类弹窗---一级行业, industryFirstPosition 那一行标红
class PopupIndustryAdapter(list: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_industry_select, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val areaName = holder.getView<TextView>(R.id.area_name)
        areaName.text = item
        areaName.setBackgroundColor(holder.itemView.context.resources.getColor(R.color.white))
        if (industryFirstPosition == holder.adapterPosition) {
            areaName.setTextColor(holder.itemView.context.resources.getColor(R.color.red))
        } else {
            areaName.setTextColor(holder.itemView.context.resources.getColor(R.color.textColorTwo))
        }
    }
}
