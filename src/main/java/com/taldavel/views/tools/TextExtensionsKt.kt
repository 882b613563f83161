/*
 * Adds a TextView property that parses assigned HTML into styled text, where reading returns the
 * styled text and not the markup, plus a plain-string reader for EditText.
 */
@file:JvmName("TextExtensionsKt")

package com.taldavel.views.tools

import android.text.Html
import android.widget.EditText
import android.widget.TextView

var TextView.htmlText: CharSequence
    set(value) {
        @Suppress("DEPRECATION")
        text = Html.fromHtml(value.toString())
    }
    get() {
        return text
    }

/***************
 * Input accessors
 */

val EditText.input: String
    get() {
        return text.toString()
    }
