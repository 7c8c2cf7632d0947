/*
 * Binds each string to a checkbox row and keeps the shared selectTag collection in step with what
 * the user ticks, so a box's state survives view recycling. Each bind clears the old listener and
 * state, then restores the tick from selectTag, then attaches a listener that adds or removes the
 * row's text.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.widget.CheckBox
import com.valtabex.qq.youmiqiancheng.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SocialBenefitsAdapter(list: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_social_benefits_filter, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<CheckBox>(R.id.cb_select).apply {
            // A recycled box still holds its previous row's listener, which must not see the
            // state being set for this row.
            setOnCheckedChangeListener(null)
            text = item
            isChecked = false
        }.run {
            // A box is ticked when any entry in selectTag equals its text exactly.
            selectTag.forEach {
                if (this.text.toString() == it) {
                    this.isChecked = true
                }
            }
            // This listener is attached only after the restore, so restoring never writes back
            // into selectTag.
            setOnCheckedChangeListener { compoundButton, b ->
                if (b) {
                    selectTag.add(this.text.toString())
                } else {
                    selectTag.remove(this.text.toString())
                }
            }
        }
    }
}
