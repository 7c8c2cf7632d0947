// Stand-in for Android-PickerView's OptionsPickerView (not served here): a dialog of up to three linked wheels that reports the picked indexes.
package com.bigkoo.pickerview.view

import com.bigkoo.pickerview.builder.OptionsPickerBuilder

class OptionsPickerView<T>(private val b: OptionsPickerBuilder) {
    private var items1: List<T> = emptyList()
    private var items2: List<List<T>>? = null
    private var items3: List<List<List<T>>>? = null

    /** items2[i] are the choices under items1[i]; items3[i][j] those under items2[i][j]. */
    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>?, options3Items: List<List<List<T>>>?) {
        items1 = options1Items
        items2 = options2Items
        items3 = options3Items
    }

    /** 确定 reports the three indexes (0 for a missing column); with no choices set there is nothing to report. */
    fun show() {
        val row = wheelRow(b.context)
        val w1 = row.addWheel()
        val w2 = items2?.let { row.addWheel() }
        val w3 = items3?.let { row.addWheel() }
        fun fill3() {
            w3?.setItems(items3?.getOrNull(w1.value)?.getOrNull(w2?.value ?: 0).orEmpty().map { it.toString() })
            w3?.value = 0
        }
        fun fill2() {
            w2?.setItems(items2?.getOrNull(w1.value).orEmpty().map { it.toString() })
            w2?.value = 0
            fill3()
        }
        w1.setItems(items1.map { it.toString() })
        fill2()
        w1.setOnValueChangedListener { _, _, _ -> fill2() }
        w2?.setOnValueChangedListener { _, _, _ -> fill3() }
        showPickerDialog(
            b.context, row,
            onSubmit = {
                if (items1.isNotEmpty()) b.listener.onOptionsSelect(w1.value, w2?.value ?: 0, w3?.value ?: 0, null)
            },
            title = b.titleText, titleSize = b.titleSize, buttonSize = b.buttonSize,
            cancelColor = b.cancelColor, submitColor = b.submitColor
        )
    }
}
