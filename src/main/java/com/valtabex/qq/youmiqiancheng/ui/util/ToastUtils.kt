/*
 * Shows a short custom toast centred on screen, with one module-level slot so that a new call
 * cancels the toast still on screen. Each call inflates toast_layout, puts the content into its
 * text view, and then shows a new Toast that carries that view.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import com.allen.library.shape.ShapeTextView
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.chat.MyAppApplication

private var toast: Toast? = null
fun showToast(content: String) {
    val toastRoot =
        LayoutInflater.from(MyAppApplication.instance).inflate(R.layout.toast_layout, null)
    toastRoot.findViewById<ShapeTextView>(R.id.toast_text).text = content

    if (toast == null) {
        toast = Toast.makeText(MyAppApplication.instance, content, Toast.LENGTH_SHORT)
    } else {
        // This hides the previous toast before the slot is replaced.
        toast!!.cancel()
    }


    toast = Toast(MyAppApplication.instance)
    toast!!.duration = Toast.LENGTH_SHORT
    toast!!.view = toastRoot
    toast!!.setGravity(Gravity.CENTER, 0, 0)
    toast!!.show()
}
