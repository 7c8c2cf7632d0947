/*
 * Stores the tapped index in secondPostPosition and redraws the list, so the check mark moves to
 * that row.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * 二级列表点击事件
 */
class ReleasePositionSecondClickListener(private val secondAdapter: PostSecondAdapter) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        secondPostPosition = position
        secondAdapter.notifyDataSetChanged()
    }
}
