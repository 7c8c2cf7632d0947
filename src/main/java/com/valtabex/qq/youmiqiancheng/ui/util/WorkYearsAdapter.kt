package com.valtabex.qq.youmiqiancheng.ui.util

import android.view.View
import android.widget.TextView
import com.valtabex.qq.youmiqiancheng.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlin.reflect.KMutableProperty0

/** Single choice of the filter popup; [selected] holds the chosen row (工作年限 by default). */
open class WorkYearsAdapter(list: MutableList<String>, private val selected: KMutableProperty0<Int> = ::workYearsPosition) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_filter_common, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<TextView>(R.id.single_select).text=item

        // Only the row at the selected position is drawn as selected. Every other row is set back to
        // the plain style, because views are recycled.
        if(selected.get()==holder.adapterPosition){
            holder.getView<View>(R.id.single_select).setBackgroundResource(R.drawable.shape_report_true)
            holder.getView<TextView>(R.id.single_select).setTextColor(holder.itemView.context.resources.getColor(R.color.red))
        }else{
            holder.getView<View>(R.id.single_select).setBackgroundResource(R.drawable.shape_report_false)
            holder.getView<TextView>(R.id.single_select).setTextColor(holder.itemView.context.resources.getColor(R.color.textColorTwo))
        }

        holder.getView<TextView>(R.id.single_select).setOnClickListener {
            // Single choice: storing the clicked position and redrawing all rows also clears the
            // highlight from the row chosen before.
            selected.set(holder.adapterPosition)
            notifyDataSetChanged()
        }
    }
}
