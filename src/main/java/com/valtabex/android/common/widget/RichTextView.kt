package com.valtabex.android.common.widget

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

/**
 * A TextView that shows HTML (links clickable); text without tags is shown as it is, line breaks kept.
 */
class RichTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    fun setHtml(html: String?) {
        val source = html ?: ""
        if (Regex("<[a-zA-Z/!][^>]*>").containsMatchIn(source)) {
            text = HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkMovementMethod.getInstance()
        } else {
            text = source
        }
    }
}
