/*
 * Text field that, outside the layout editor, applies a font and an HTML-formatted hint from its
 * layout attributes, and reports a released Back key to an optional callback set with
 * setOnBackKeyPress. onKeyPreIme sees the key before the input method does, invokes the callback,
 * then still hands the key to the superclass, so the default handling goes on.
 */
package com.taldavel.views

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

import com.taldavel.views.tools.FontManager

class BetterEditText(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    init {
        this.init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {

        if (!this.isInEditMode && attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.BetterEditText)
            this.setTypefaceName(a.getString(R.styleable.BetterEditText_typefaceName))
            val hint = a.getString(R.styleable.BetterEditText_htmlHint)
            if (hint != null) {
                // Html.fromHtml turns the markup into styled text, so the hint can carry formatted
                // parts.
                this.hint = Html.fromHtml(hint)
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

    private var onBackKeyPress: ((BetterEditText) -> Unit)? = null

    @Suppress("unused")
    fun setOnBackKeyPress(onBackKeyPress: ((BetterEditText) -> Unit)?) {
        this.onBackKeyPress = onBackKeyPress
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && this.onBackKeyPress != null) {
            this.onBackKeyPress?.invoke(this)
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
