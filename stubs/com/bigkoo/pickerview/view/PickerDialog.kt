// Stand-in helper for Android-PickerView (not served here): the dialog of NumberPicker wheels both pickers show.
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

internal fun wheelRow(context: Context) = LinearLayout(context).apply { gravity = Gravity.CENTER }

/** Adds a wheel, followed by its [label] if there is one, to [row]. */
internal fun LinearLayout.addWheel(label: String = ""): NumberPicker {
    val wheel = NumberPicker(context).apply { descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS }
    addView(wheel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    if (label.isNotEmpty()) addView(TextView(context).apply { text = label })
    return wheel
}

internal fun NumberPicker.setItems(items: List<String>) {
    displayedValues = null
    minValue = 0
    maxValue = maxOf(items.size - 1, 0)
    displayedValues = if (items.isEmpty()) arrayOf("") else items.toTypedArray()
    wrapSelectorWheel = false
}

/** Shows [wheels] with 取消/确定; 确定 runs [onSubmit]. */
internal fun showPickerDialog(
    context: Context, wheels: View, onSubmit: () -> Unit, title: String? = null, titleSize: Int = 18,
    buttonSize: Int? = null, cancelColor: Int? = null, submitColor: Int? = null
) {
    val builder = AlertDialog.Builder(context)
        .setView(wheels)
        .setPositiveButton("确定") { _, _ -> onSubmit() }
        .setNegativeButton("取消", null)
    if (title != null) {
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        builder.setCustomTitle(TextView(context).apply {
            text = title
            textSize = titleSize.toFloat()
            gravity = Gravity.CENTER
            setPadding(0, pad, 0, pad)
        })
    }
    val dialog = builder.show()
    for ((which, color) in listOf(DialogInterface.BUTTON_POSITIVE to submitColor, DialogInterface.BUTTON_NEGATIVE to cancelColor)) {
        val button = dialog.getButton(which) ?: continue
        if (color != null) button.setTextColor(color)
        if (buttonSize != null) button.textSize = buttonSize.toFloat()
    }
}
