// Stand-in for Android-PickerView's TimePickerView (not served here): a dialog of year/month/day(/time) wheels that reports the picked date.
package com.bigkoo.pickerview.view

import android.os.Build
import android.view.View
import android.widget.NumberPicker
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

class TimePickerView(private val b: TimePickerBuilder) {
    private val fields = intArrayOf(
        Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
    )

    /** Opens the wheels at the set date; 确定 reports the date, kept within the range, with [v]. */
    fun show(v: View) {
        val row = wheelRow(b.context)
        val wheels = arrayOfNulls<NumberPicker>(6)
        fun picked(): Calendar = (b.date.clone() as Calendar).apply {
            set(Calendar.DAY_OF_MONTH, 1)
            wheels[0]?.let { set(Calendar.YEAR, it.value) }
            wheels[1]?.let { set(Calendar.MONTH, it.value - 1) }
            set(Calendar.DAY_OF_MONTH, minOf(wheels[2]?.value ?: b.date[Calendar.DAY_OF_MONTH], getActualMaximum(Calendar.DAY_OF_MONTH)))
            for (i in 3..5) wheels[i]?.let { set(fields[i], it.value) }
        }
        for (i in 0..5) {
            if (!b.type[i]) continue
            wheels[i] = row.addWheel(b.labels[i]).apply {
                when (i) {
                    0 -> { minValue = b.start?.get(Calendar.YEAR) ?: 1900; maxValue = b.end?.get(Calendar.YEAR) ?: 2100 }
                    1 -> { minValue = 1; maxValue = 12 }
                    2 -> { minValue = 1; maxValue = b.date.getActualMaximum(Calendar.DAY_OF_MONTH) }
                    3 -> { minValue = 0; maxValue = 23 }
                    else -> { minValue = 0; maxValue = 59 }
                }
                value = if (i == 1) b.date[Calendar.MONTH] + 1 else b.date[fields[i]]
                wrapSelectorWheel = false
                if (Build.VERSION.SDK_INT >= 29) b.textColorCenter?.let { setTextColor(it) }
                if (i < 2) setOnValueChangedListener { _, _, _ ->
                    wheels[2]?.maxValue = picked().getActualMaximum(Calendar.DAY_OF_MONTH)
                }
            }
        }
        showPickerDialog(b.context, row, onSubmit = {
            val date = picked()
            b.start?.let { if (date.before(it)) date.timeInMillis = it.timeInMillis }
            b.end?.let { if (date.after(it)) date.timeInMillis = it.timeInMillis }
            b.listener.onTimeSelect(date.time, v)
        })
    }
}
