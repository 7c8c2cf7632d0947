// Stand-in for Android-PickerView's listeners (com.bigkoo.pickerview, not served here): how a picker reports the user's pick.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener {
    /** [v] is the view the picker was shown for. */
    fun onTimeSelect(date: Date, v: View?)
}

fun interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}
