/*
 * Image view that can take an optional color filter from its attributes and, when resizable, sizes
 * itself to the available width with a height that keeps the drawable's aspect ratio. setResizable
 * chooses which branch onMeasure takes, and the listener is told each time the aspect-ratio branch
 * sets a size.
 */
package com.taldavel.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

open class BetterImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private var resizable: Boolean = false
    private var mResizableListener: ResizableFetchableImageViewListener? = null

    init {
        this.init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BetterImageView)
        if (a.hasValue(R.styleable.BetterImageView_colorFilter)) {
            this.setColorFilter(a.getColor(R.styleable.BetterImageView_colorFilter, 0xFFFFFFFF.toInt()))
        }
        setResizable(a.getBoolean(R.styleable.BetterImageView_resizable, false))

        a.recycle()
    }

    fun setResizable(v: Boolean) {
        resizable = v
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Needs positive intrinsic sizes because the ratio below divides by the width; other
        // drawables measure normally.
        if (resizable && this.drawable != null && this.drawable.intrinsicWidth > 0 && this.drawable.intrinsicHeight > 0) {
            val d = this.drawable
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            // Height follows the drawable's ratio, rounded up: width 300 with a 200x100 drawable
            // gives ceil(300*100/200) = 150.
            val height = Math.ceil((width.toFloat() * d.intrinsicHeight.toFloat() / d.intrinsicWidth.toFloat()).toDouble()).toInt()
            setMeasuredDimension(width, height)
            if (mResizableListener != null) {
                mResizableListener?.onResized()
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setResizableListener(resizableListener: ResizableFetchableImageViewListener) {
        this.mResizableListener = resizableListener
    }

    interface ResizableFetchableImageViewListener {
        fun onResized()
    }
}
