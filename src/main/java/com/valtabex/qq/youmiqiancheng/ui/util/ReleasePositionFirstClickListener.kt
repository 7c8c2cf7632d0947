/*
 * On a first-level tap, stores the new index, resets the second-level one, and redraws the first
 * list. It then loads the tapped entity's children into the second list.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.view.View
import com.valtabex.qq.youmiqiancheng.App
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * 一级列表点击事件
 */
class ReleasePositionFirstClickListener(
    private val firstAdapter: PostFirstAdapter,
    private val secondAdapter: PostSecondAdapter
) :
    OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        firstPostPosition = position
        // This resets to 0 so the second-level selection always points inside the new children
        // list.
        secondPostPosition = 0
        // The whole first list is redrawn because two rows change: the old red row and the new
        // one.
        firstAdapter.notifyDataSetChanged()
        secondAdapter.setList(
            App.workPositionEntity!![firstPostPosition].children
        )
    }

}
