/*
 * Text view that draws its content rotated by an angle in degrees about the center of its measured
 * size; setAngle stores the angle and invalidates the view so the next draw uses it.
 */
package com.taldavel.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

class RotatedTextView(context: Context, attrs: AttributeSet? = null) : BetterTextView(context, attrs) {

    private var angle: Float = 0.toFloat()

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(angle, (measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat())
        super.onDraw(canvas)
    }

    fun setAngle(angle: Float) {
        this.angle = angle
        invalidate()
    }

    private fun getAngle(): Float {
        return angle
    }
}
