/*
 * Adds a string view of an EditText's text and an error-then-focus helper.
 */
package com.taldavel.commonlibs

import android.widget.EditText

//EDIT TEXT
val EditText.value
    get() = text.toString()

fun EditText.setErrorAndFocus(error: String?) {
    this.error = error
    this.requestFocus()
}
