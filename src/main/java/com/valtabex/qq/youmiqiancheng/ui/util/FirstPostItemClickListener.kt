package com.valtabex.qq.youmiqiancheng.ui.util

import android.view.View
import com.valtabex.qq.youmiqiancheng.App
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import kotlin.jvm.internal.Ref

/**
 * 一级列表点击事件
 */
class FirstPostItemClickListener(
    private val firstAdapter: Ref.ObjectRef<*>,
    private val secondAdapter: Ref.ObjectRef<*>
) :
    OnItemClickListener {
    /**
     * The ObjectRef wrappers let this listener read whichever adapter is stored in them at click
     * time. Each element must be the cast adapter type, or the cast throws.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        firstPostPosition = position
        // This resets to 0 so the second-level selection always points inside the new children
        // list.
        secondPostPosition = 0
        (firstAdapter.element as PostFirstAdapter).notifyDataSetChanged()
        (secondAdapter.element as PostSecondAdapter).setNewInstance(
            App.workPositionEntity!![firstPostPosition].children
        )
    }

}
