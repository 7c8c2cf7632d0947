// Stand-in for Android-PickerView's OptionsPickerBuilder (not served here): the settings of a linked one-to-three-column picker.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(val context: Context, val listener: OnOptionsSelectListener) {
    var cancelColor: Int? = null
    var submitColor: Int? = null
    var titleSize = 18
    var buttonSize = 17
    var titleText: String? = null

    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setTitleSize(sp: Int) = apply { titleSize = sp }
    /** Text size of the cancel and submit buttons. */
    fun setSubCalSize(sp: Int) = apply { buttonSize = sp }
    fun setTitleText(text: String) = apply { titleText = text }
    fun <T> build() = OptionsPickerView<T>(this)
}
