/*
 * Text view that applies a FontManager font, HTML-formatted text and an underline flag from its
 * layout attributes during construction; the auto-resize, letter-spacing and rotated views extend
 * it. In the layout editor only the font is skipped.
 */
package com.taldavel.views

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.util.AttributeSet
import android.widget.TextView

import com.taldavel.views.tools.FontManager

open class BetterTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    init {
        this.init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.BetterTextView)
            if (!this.isInEditMode) {
                this.setTypefaceName(a.getString(R.styleable.BetterTextView_typefaceName))
            }
            val htmlText = a.getString(R.styleable.BetterTextView_htmlText)
            if (htmlText != null) {
                // Goes through setText, so a subclass override such as LetterSpacingTextView's
                // runs here, before that subclass's own fields are initialised.
                this.setText(Html.fromHtml(htmlText))
            }
            val underlined = a.getBoolean(R.styleable.BetterTextView_underlined, false)
            if (underlined) {
                this.paintFlags = this.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
            }
            a.recycle()
        }
    }

    fun setTypefaceName(name: String?) {
        if (name != null) {
            val tf = FontManager.getByName(name)
            this.setTypeface(tf)
        }
    }
}
