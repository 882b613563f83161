/*
 * Wraps JDK and Android parsers as String extensions: title-casing, UTF-8 URL encoding, HTML to
 * Spanned, color parsing and Uri parsing, where toUri delegates to uri.
 */
package com.taldavel.commonlibs

import android.graphics.Color
import android.net.Uri
import android.text.Html
import android.text.Spanned
import java.net.URLEncoder

fun String.toTitleCase(): String {
    // Example: "ab  cd" splits into ab, empty, cd, giving "Ab Cd".
    val myArray = this.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    val stringbuffer = StringBuffer()
    myArray.forEach {
        // Runs of spaces produce empty words, which have no first letter
        if (it.isNotEmpty()) {
            stringbuffer.append("${it[0].toUpperCase()}${it.substring(1)} ")
        }
    }
    // trim drops the space appended after the last word.
    return stringbuffer.toString().trim()
}

fun String.urlencode(): String {
    return URLEncoder.encode(this, Charsets.UTF_8.name())
}

fun String.fromHtml(): Spanned {
    return Html.fromHtml(this)
}

fun String.toColor(): Int {
    return Color.parseColor(this)
}

fun String.toUri(): Uri {
    return uri(this)
}

fun uri(s: String): Uri {
    return Uri.parse(s)
}
