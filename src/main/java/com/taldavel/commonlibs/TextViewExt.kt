/*
 * Sets a TextView's text, or hides it and an optional companion view when text is null, blank or
 * the word "null".
 */
package com.taldavel.commonlibs

import android.view.View
import android.widget.TextView

fun TextView.setTextOrHide(text: String?, view: View? = null) {
    if (text.isNullOrBlank() || text.equals("null", ignoreCase = true)) {
        visibility = View.GONE
        view?.visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        view?.visibility = View.VISIBLE
        this.text = text
    }
}
