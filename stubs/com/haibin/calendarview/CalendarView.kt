// Stand-in for haibin CalendarView (com.haibin.calendarview, not served here): a month grid that shows the marked days and reports picks and month changes.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar as JCalendar

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnCalendarSelectListener {
        fun onCalendarOutOfRange(calendar: Calendar?)
        fun onCalendarSelect(calendar: Calendar?, isClick: Boolean)
    }

    interface OnYearChangeListener {
        fun onYearChange(year: Int)
    }

    interface OnMonthChangeListener {
        fun onMonthChange(year: Int, month: Int)
    }

    /** A day it intercepts can't be selected; its click goes to onCalendarInterceptClick. */
    interface OnCalendarInterceptListener {
        fun onCalendarIntercept(calendar: Calendar?): Boolean
        fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean)
    }

    private val today = JCalendar.getInstance()
    /** Today's year and month (1-12). */
    val curYear get() = today[JCalendar.YEAR]
    val curMonth get() = today[JCalendar.MONTH] + 1

    private var year = curYear
    private var month = curMonth
    private var selected = day(curYear, curMonth, today[JCalendar.DAY_OF_MONTH])
    private var schemes: Map<String, Calendar> = emptyMap()
    private val cells = ArrayList<TextView>(42)
    private var selectListener: OnCalendarSelectListener? = null
    private var yearListener: OnYearChangeListener? = null
    private var monthListener: OnMonthChangeListener? = null
    private var interceptListener: OnCalendarInterceptListener? = null

    init {
        orientation = VERTICAL
        val height = (44 * resources.displayMetrics.density).toInt()
        addView(LinearLayout(context).apply {
            for (name in "日一二三四五六") addView(cell().apply { text = name.toString() }, LayoutParams(0, height, 1f))
        })
        repeat(6) {
            addView(LinearLayout(context).apply {
                repeat(7) { addView(cell().also { cells.add(it) }, LayoutParams(0, height, 1f)) }
            })
        }
        render()
    }

    fun setOnCalendarSelectListener(listener: OnCalendarSelectListener?) { selectListener = listener }
    fun setOnYearChangeListener(listener: OnYearChangeListener?) { yearListener = listener }
    fun setOnMonthChangeListener(listener: OnMonthChangeListener?) { monthListener = listener }
    fun setOnCalendarInterceptListener(listener: OnCalendarInterceptListener?) { interceptListener = listener }

    /** Marks the days of [map] (keyed by Calendar.toString()), replacing the earlier marks. */
    fun setSchemeDate(map: Map<String, Calendar>?) {
        schemes = map ?: emptyMap()
        render()
    }

    fun scrollToPre() = scrollBy(-1)

    fun scrollToNext() = scrollBy(1)

    /** Shows the month [delta] months away, reports it, then selects its first day (today in this month). */
    private fun scrollBy(delta: Int) {
        val shown = JCalendar.getInstance().apply { clear(); set(year, month - 1 + delta, 1) }
        val oldYear = year
        year = shown[JCalendar.YEAR]
        month = shown[JCalendar.MONTH] + 1
        selected = if (year == curYear && month == curMonth) day(year, month, today[JCalendar.DAY_OF_MONTH]) else day(year, month, 1)
        render()
        if (year != oldYear) yearListener?.onYearChange(year)
        monthListener?.onMonthChange(year, month)
        selectListener?.onCalendarSelect(schemes[selected.toString()] ?: selected, false)
    }

    private fun onDayClick(calendar: Calendar) {
        interceptListener?.let {
            if (it.onCalendarIntercept(calendar)) {
                it.onCalendarInterceptClick(calendar, true)
                return
            }
        }
        selected = calendar
        render()
        selectListener?.onCalendarSelect(calendar, true)
    }

    private fun render() {
        val first = JCalendar.getInstance().apply { clear(); set(year, month - 1, 1) }
        val offset = first[JCalendar.DAY_OF_WEEK] - JCalendar.SUNDAY
        val days = first.getActualMaximum(JCalendar.DAY_OF_MONTH)
        cells.forEachIndexed { i, cell ->
            val d = i - offset + 1
            if (d !in 1..days) {
                cell.text = ""
                cell.setOnClickListener(null)
                cell.isClickable = false
                cell.setBackgroundColor(Color.TRANSPARENT)
                return@forEachIndexed
            }
            val plain = day(year, month, d)
            val calendar = schemes[plain.toString()] ?: plain
            cell.text = label(calendar)
            cell.setBackgroundColor(if (selected.toString() == plain.toString()) SELECTED else Color.TRANSPARENT)
            cell.setOnClickListener { onDayClick(calendar) }
        }
    }

    private fun label(calendar: Calendar): CharSequence {
        val text = SpannableStringBuilder(calendar.day.toString())
        val scheme = calendar.scheme
        if (!scheme.isNullOrEmpty()) {
            val start = text.length + 1
            text.append('\n').append(scheme)
            text.setSpan(ForegroundColorSpan(calendar.schemeColor), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(RelativeSizeSpan(0.7f), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    private fun cell() = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.rgb(0x33, 0x33, 0x33))
    }

    private fun day(y: Int, m: Int, d: Int) = Calendar().apply { year = y; month = m; day = d }

    private companion object {
        val SELECTED = Color.rgb(0xFF, 0xE4, 0xE1)
    }
}
