/*
 * AppCompat radio button that applies the same font, HTML text and underline attributes as
 * BetterTextView, reading them from the BetterTextView styleable. Each is applied once in
 * construction; the font is skipped in the layout editor, and setTypefaceName can change it later,
 * ignoring a null name.
 */
package com.taldavel.views

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.AppCompatRadioButton
import android.text.Html
import android.util.AttributeSet

import com.taldavel.views.tools.FontManager

open class BetterRadioButton(context: Context, attrs: AttributeSet? = null) : AppCompatRadioButton(context, attrs) {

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
                this.setText(Html.fromHtml(htmlText))
            }
            val underlined = a.getBoolean(R.styleable.BetterTextView_underlined, false)
            if (underlined) {
                // OR keeps the existing paint flags and only adds the underline bit.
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
