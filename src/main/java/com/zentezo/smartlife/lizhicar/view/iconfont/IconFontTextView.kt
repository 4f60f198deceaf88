/*
 * Draws an icon-font glyph over optional circles: a ring in the stroke color and a disc in the
 * fill color, both sized from the measured width. onMeasure caches that width for onDraw, and the
 * color setters redraw. Enabled and pressed states change alpha and scale.
 */
package com.zentezo.smartlife.lizhicar.view.iconfont

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.zentezo.smartlife.lizhicar.R

/**
 * 图标字体文本控件，可在图标后绘制描边圆或填充圆
 */
open class IconFontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint()
    private var pressEffect: Boolean = false
    private var strokeColor: Int = 0
    private val strokeWidth: Int
    private var fillColor: Int = 0
    private var viewWidth: Int = 0

    init {
        // Reads the shared typeface once, at construction, so IconFontManager.loadTypeface must
        // run before this view is created or the default font stays.
        typeface = IconFontManager.typeface
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.IconFontTextView, defStyleAttr, 0
        )
        strokeColor = typedArray.getColor(R.styleable.IconFontTextView_iconStrokeColor, 0x0)
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.IconFontTextView_iconStrokeWidth, 0)
        fillColor = typedArray.getColor(R.styleable.IconFontTextView_iconFillColor, 0x0)
        // Press feedback defaults to on. Missing color attributes default to 0, which onDraw
        // treats as no circle.
        pressEffect = typedArray.getBoolean(R.styleable.IconFontTextView_iconPressEffect, true)
        typedArray.recycle()
        paint.isAntiAlias = true
        includeFontPadding = false
        gravity = Gravity.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        val radiusWidth: Int = viewWidth / 2
        if (strokeColor != 0) {
            // With a zero width the style is not switched to STROKE, so the paint keeps its
            // earlier style and may draw a filled disc in the stroke color.
            if (strokeWidth != 0) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = strokeWidth.toFloat()
            }
            paint.color = strokeColor
            if (strokeWidth != ViewGroup.LayoutParams.MATCH_PARENT) {
                // The radius is inset by half the stroke so the ring stays inside the view: width
                // 100 and stroke 4 give centre 50 and radius 48. Both centre coordinates use the
                // width, which assumes a square view.
                val x: Float = (viewWidth / 2).toFloat()
                canvas.drawCircle(
                    x, x, (viewWidth / 2).toFloat() - strokeWidth / 2f, paint
                )
            } else {
                val x: Float = (viewWidth / 2).toFloat()
                canvas.drawCircle(x, x, viewWidth / 2f, paint)
            }
        }
        // Drawn after the ring with the full half-width radius, so the disc lies on top of it.
        if (fillColor != 0) {
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            val x: Float = radiusWidth.toFloat()
            canvas.drawCircle(x, x, viewWidth / 2f, paint)
        }
        // Called last so the glyph is painted above both circles.
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = measuredWidth
        val viewHeight: Int = height
    }

    fun setFillColor(color: Int) {
        fillColor = color
        invalidate()
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
        invalidate()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled) {
            alpha = 1f
        } else {
            alpha = 0.2f
        }
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Disabled views keep the 0.2 alpha from setEnabled. Feedback also needs the press
        // attribute and clickability.
        if (!isEnabled) {
            return
        }
        if (pressEffect && isClickable) {
            alpha = if (pressed) 0.5f else 1f
            scaleX = if (pressed) 1.2f else 1f
            scaleY = if (pressed) 1.2f else 1f
        }
    }
}
