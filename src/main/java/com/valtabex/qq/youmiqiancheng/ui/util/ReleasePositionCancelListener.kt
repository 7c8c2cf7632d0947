/*
 * Dismisses the layer it was given when the cancel view is clicked, and does nothing else.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.view.View
import per.goweii.anylayer.Layer

/**
 * 选择职位弹窗---取消
 */
class ReleasePositionCancelListener(private val layer: Layer) : View.OnClickListener {
    override fun onClick(v: View?) {
        layer.dismiss()
    }
}
