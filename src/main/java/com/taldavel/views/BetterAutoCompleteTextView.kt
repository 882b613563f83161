/*
 * Autocomplete text field that, outside the layout editor, applies a font named by a layout
 * attribute through FontManager and reports the Back key to an optional callback. The callback is
 * stored by setOnBackKeyPress and read in onKeyPreIme, which sees keys before the input method and
 * still passes every key on to the superclass.
 */
package com.taldavel.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.AutoCompleteTextView

import com.taldavel.views.tools.FontManager

class BetterAutoCompleteTextView(context: Context, attrs: AttributeSet? = null) : AutoCompleteTextView(context, attrs) {

    init {
        this.init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {

        if (!this.isInEditMode && attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.BetterAutoCompleteTextView)
            this.setTypefaceName(a.getString(R.styleable.BetterAutoCompleteTextView_typefaceName))
            a.recycle()
        }
    }

    fun setTypefaceName(name: String?) {
        if (name != null) {
            val tf = FontManager.getByName(name)
            this.setTypeface(tf)
        }
    }

    private var onBackKeyPress: ((BetterAutoCompleteTextView) -> Unit)? = null

    @Suppress("unused")
    fun setOnBackKeyPress(onBackKeyPress: ((BetterAutoCompleteTextView) -> Unit)?) {
        this.onBackKeyPress = onBackKeyPress
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Fires only on key release, so one Back press calls the callback once. The event is still
        // handed below, so the default Back handling is unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && this.onBackKeyPress != null) {
            this.onBackKeyPress?.invoke(this)
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
