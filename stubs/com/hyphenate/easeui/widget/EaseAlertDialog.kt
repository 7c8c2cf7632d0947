// Stand-in for EaseUI's alert dialog: shows the message with 确定 (and 取消) and reports the choice
package com.hyphenate.easeui.widget

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import com.hyphenate.easeui.R

class EaseAlertDialog(
    private val context: Context?, private val title: String?, private val msg: String,
    private val bundle: Bundle?, private val user: AlertDialogUser, private val showCancel: Boolean
) {
    fun interface AlertDialogUser {
        fun onResult(confirmed: Boolean, bundle: Bundle?)
    }

    /**
     * EaseUI's EaseAlertDialog is itself a Dialog drawn from its own layout; this stub builds a
     * platform AlertDialog with that message and those buttons instead.
     */
    fun show() {
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(msg)
            .setPositiveButton(R.string.ease_confirm) { _, _ -> user.onResult(true, bundle) }
        if (showCancel) builder.setNegativeButton(R.string.ease_cancel) { _, _ -> user.onResult(false, bundle) }
        builder.show()
    }
}
