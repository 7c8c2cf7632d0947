// Stand-in for SuperTextView's ShapeTextView (com.allen.library, not served here): a TextView whose shapeBuilder paints a solid rounded background.
package com.allen.library.shape

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

open class ShapeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    var shapeBuilder: ShapeBuilder? = ShapeBuilder()
}

class ShapeBuilder {
    private var solidColor = 0

    fun setShapeSolidColor(color: Int): ShapeBuilder = apply { solidColor = color }

    /** Paints the colour into [view]'s background, keeping its shape if it already has one. */
    fun into(view: View) {
        val current = view.background
        if (current is GradientDrawable) {
            current.mutate()
            current.setColor(solidColor)
            return
        }
        val height = view.layoutParams?.height ?: 0
        view.background = GradientDrawable().apply {
            setColor(solidColor)
            cornerRadius = if (height > 0) height / 2f else 4 * view.resources.displayMetrics.density
        }
    }
}
