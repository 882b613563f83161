/*
 * Button that reads a font name, HTML text and an underline flag from its layout attributes and
 * applies them once during construction. Without attributes nothing is read, and in the layout
 * editor only the font is skipped.
 */
package com.taldavel.views

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.util.AttributeSet
import android.widget.Button

import com.taldavel.views.tools.FontManager

open class BetterButton(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {

    init {
        this.init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.BetterTextView)
            if (!this.isInEditMode) {
                this.setTypefaceName(a.getString(R.styleable.BetterButton_typefaceName))
            }
            val htmlText = a.getString(R.styleable.BetterButton_htmlText)
            if (htmlText != null) {
                this.setText(Html.fromHtml(htmlText))
            }
            val underlined = a.getBoolean(R.styleable.BetterButton_underlined, false)
            if (underlined) {
                // OR adds only the underline bit and keeps whatever paint flags were already set.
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
