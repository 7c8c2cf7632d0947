/*
 * Binds first-level position entities by name. The constructor copies a non-null list with
 * toMutableList and passes null through unchanged.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.widget.TextView
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.WorkPositionEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

// 选择职位弹窗---一级岗位, firstPostPosition 那一行标红
class PostFirstAdapter(list: List<WorkPositionEntity>?) :
    BaseQuickAdapter<WorkPositionEntity, BaseViewHolder>(R.layout.item_condition_select, list?.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: WorkPositionEntity) {
        val name = holder.getView<TextView>(R.id.name)
        name.text = item.name
        // The index is read at bind time, so ReleasePositionFirstClickListener only has to update
        // it and call notifyDataSetChanged.
        if (firstPostPosition == holder.adapterPosition) {
            name.setTextColor(holder.itemView.context.resources.getColor(R.color.red))
        } else {
            name.setTextColor(holder.itemView.context.resources.getColor(R.color.textColor))
        }
    }
}
