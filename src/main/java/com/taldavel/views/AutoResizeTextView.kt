package com.taldavel.views

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue

class AutoResizeTextView(context: Context, attrs: AttributeSet? = null) : BetterTextView(context, attrs) {

    private var mTestPaint: Paint? = null
    private var mTextSize: Float = 0.toFloat()

    init {
        initialise()
    }

    private fun initialise() {
        mTestPaint = Paint()
        mTestPaint!!.set(this.paint)
        mTextSize = this.textSize
    }

    override fun setTextSize(unit: Int, size: Float) {
        mTextSize = size
        super.setTextSize(unit, size)
    }

    /**
     * Re size the font so the specified text fits in the text box * assuming the text box is the specified width.
     */
    private fun refitText(text: String, textWidth: Int) {
        if (textWidth <= 0)
            return

        val targetWidth = textWidth - this.paddingLeft - this.paddingRight
        // Binary search for the largest size from 2 to 100 px whose measured width stays under the
        // target. Stopping once the gap is at most 0.5 takes 8 halvings, since 98 / 2^8 is about
        // 0.38.
        var hi = 100f
        var lo = 2f
        val threshold = 0.5f

        // Copied fresh each pass so the typeface and flags match what will be drawn.
        mTestPaint!!.set(this.paint)

        while (hi - lo > threshold) {
            val size = (hi + lo) / 2
            mTestPaint!!.setTextSize(size)
            // An exact fit counts as too big.
            if (mTestPaint!!.measureText(text) >= targetWidth)
                hi = size // too big
            else
                lo = size // too small
        }
        // Use lo so that we undershoot rather than overshoot
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(mTextSize, lo))
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        refitText(text.toString(), this.width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Only a width change can change the fit.
        if (w != oldw) {
            refitText(this.text.toString(), w)
        }
    }
}
