// Stand-in for haibin CalendarView's Calendar (com.haibin.calendarview, not served here): one day, with the mark (scheme) shown on it.
package com.haibin.calendarview

class Calendar {
    var year = 0
    var month = 0
    var day = 0
    var schemeColor = 0
    var scheme: String? = null
    var schemes: MutableList<Scheme>? = null

    /** A further mark on the day. */
    class Scheme

    fun addScheme(scheme: Scheme) {
        (schemes ?: mutableListOf<Scheme>().also { schemes = it }).add(scheme)
    }

    /** yyyyMMdd: the key setSchemeDate's map is looked up by. */
    override fun toString() = String.format("%04d%02d%02d", year, month, day)
}
