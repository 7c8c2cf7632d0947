/*
 * Binds second-level position entities by name, highlighting the row at the shared
 * secondPostPosition. Its rows are replaced through setList when a first-level row is tapped, and
 * the constructor copies a non-null start list.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.WorkSecondPositionEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

// 选择职位弹窗---二级岗位, secondPostPosition 那一行标红并打勾
class PostSecondAdapter(list: List<WorkSecondPositionEntity>?) :
    BaseQuickAdapter<WorkSecondPositionEntity, BaseViewHolder>(R.layout.item_condition_select, list?.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: WorkSecondPositionEntity) {
        val name = holder.getView<TextView>(R.id.name)
        val ivSelect = holder.getView<ImageView>(R.id.iv_select)
        name.text = item.name
        // Both branches set the text colour and the visibility, because a recycled holder may
        // still carry the red text and check mark of an earlier row.
        if (secondPostPosition == holder.adapterPosition) {
            name.setTextColor(holder.itemView.context.resources.getColor(R.color.red))
            ivSelect.visibility = View.VISIBLE
        } else {
            name.setTextColor(holder.itemView.context.resources.getColor(R.color.textColor))
            ivSelect.visibility = View.GONE
        }
    }
}
