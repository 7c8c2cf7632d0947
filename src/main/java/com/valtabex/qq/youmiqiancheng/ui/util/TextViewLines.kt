/*
 * Counts lines by building a StaticLayout with the view's own paint, line spacing and font
 * padding.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.text.Layout
import android.text.StaticLayout
import android.widget.TextView

/**
 * 文字在给定宽度下排出的行数
 */
fun TextView.getTextViewLines(width: Int): Int {
    val textWidth = width - compoundPaddingLeft - compoundPaddingRight
    // A width smaller than the compound padding would go negative, so it is clamped to 0.
    return StaticLayout.Builder.obtain(text, 0, text.length, paint, textWidth.coerceAtLeast(0))
        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
        .setIncludePad(includeFontPadding)
        .build().lineCount
}
