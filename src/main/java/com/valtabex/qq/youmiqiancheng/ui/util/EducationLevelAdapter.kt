package com.valtabex.qq.youmiqiancheng.ui.util

import android.view.View
import android.widget.TextView
import com.valtabex.qq.youmiqiancheng.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

// 筛选弹窗---学历要求 (单选)
class EducationLevelAdapter(list: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_filter_common, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<TextView>(R.id.single_select).text=item

        if(educationLevelPosition==holder.adapterPosition){
            holder.getView<View>(R.id.single_select).setBackgroundResource(R.drawable.shape_report_true)
            holder.getView<TextView>(R.id.single_select).setTextColor(holder.itemView.context.resources.getColor(R.color.red))
        }else{
            holder.getView<View>(R.id.single_select).setBackgroundResource(R.drawable.shape_report_false)
            holder.getView<TextView>(R.id.single_select).setTextColor(holder.itemView.context.resources.getColor(R.color.textColorTwo))
        }

        holder.getView<TextView>(R.id.single_select).setOnClickListener {
            educationLevelPosition = holder.adapterPosition
            notifyDataSetChanged()
        }
    }
}
