// Stand-in for Android-PickerView's TimePickerBuilder (not served here): the settings of a date/time picker.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

/** Looks that a dialog of NumberPickers has no use for (divider, spacing, outer colour, centre label) are accepted and not used. */
@Suppress("UNUSED_PARAMETER")
class TimePickerBuilder(val context: Context, val listener: OnTimeSelectListener) {
    /** Which of year, month, day, hour, minute, second are shown. */
    var type = booleanArrayOf(true, true, true, false, false, false)
    var labels = arrayOf("", "", "", "", "", "")
    var textColorCenter: Int? = null
    var date: Calendar = Calendar.getInstance()
    var start: Calendar? = null
    var end: Calendar? = null

    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        apply { labels = arrayOf(year, month, day, hours, mins, seconds) }
    fun isCenterLabel(centerLabel: Boolean) = this
    fun setDividerColor(color: Int) = this
    fun setLineSpacingMultiplier(multiplier: Float) = this
    fun setTextColorCenter(color: Int) = apply { textColorCenter = color }
    fun setTextColorOut(color: Int) = this
    fun setDate(date: Calendar?) = apply { if (date != null) this.date = date }
    fun setRangDate(start: Calendar?, end: Calendar?) = apply { this.start = start; this.end = end }
    fun setDecorView(decorView: ViewGroup?) = this
    fun build() = TimePickerView(this)
}
