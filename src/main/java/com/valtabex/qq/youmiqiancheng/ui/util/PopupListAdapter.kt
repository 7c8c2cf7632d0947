/*
 * Binds string rows whose selected index comes from a lambda that runs at each bind. The three
 * subclasses share this binding and differ only in which shared top-level position they read.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.widget.TextView
import com.valtabex.qq.youmiqiancheng.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** A list of the area/industry popups whose row at [selected] is drawn red. */
open class PopupListAdapter(list: MutableList<String>, private val selected: () -> Int) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_industry_select, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val areaName = holder.getView<TextView>(R.id.area_name)
        areaName.text = item
        // Every row's background is reset to white on each bind, so a recycled view always starts
        // white.
        areaName.setBackgroundColor(holder.itemView.context.resources.getColor(R.color.white))
        // When selected() returns 0, row 0 turns red and every other row gets textColorTwo; a
        // value outside the list marks no row.
        if (selected() == holder.adapterPosition) {
            areaName.setTextColor(holder.itemView.context.resources.getColor(R.color.red))
        } else {
            areaName.setTextColor(holder.itemView.context.resources.getColor(R.color.textColorTwo))
        }
    }
}

// 区域弹窗---省
class PopupProvinceAdapter(list: MutableList<String>) : PopupListAdapter(list, { workFirstPosition })

// 区域弹窗---市
class PopupCityAdapter(list: MutableList<String>) : PopupListAdapter(list, { workSecondPosition })

// 行业分类弹窗---一级行业
class PopupIndustryAdapter(list: MutableList<String>) : PopupListAdapter(list, { industryFirstPosition })
