/*
 * Text view that fakes letter spacing by placing a non-breaking space between each pair of
 * characters and scaling those spaces horizontally. setText stores the plain text, applySpacing
 * builds the spaced version for the superclass, and getText returns the plain text, so callers
 * never see the inserted spaces.
 */
package com.taldavel.views

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ScaleXSpan
import android.util.AttributeSet
import android.widget.TextView

class LetterSpacingTextView(context: Context, attrs: AttributeSet? = null) : BetterTextView(context, attrs) {
    object Spacing {
        val NORMAL = 0f
    }

    /**
     * Changing spacing respaces the current text at once. TextView's constructor sets the text
     * before this class's fields are initialised, so the text starts as null, which keeps what the
     * constructor set.
     */
    var spacing: Float = Spacing.NORMAL
        set(value) {
            field = value
            applySpacing()
        }
    private var originalText: CharSequence? = null

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        originalText = text
        applySpacing()
    }

    override fun getText(): CharSequence {
        return originalText ?: ""
    }

    private fun applySpacing() {
        val originalText = originalText ?: return
        val builder = StringBuilder()
        for (i in 0..originalText.length - 1) {
            builder.append(originalText[i])
            if (i + 1 < originalText.length) {
                builder.append("\u00A0")
            }
        }
        val finalText = SpannableString(builder.toString())
        if (builder.toString().length > 1) {
            // Inserted spaces sit at odd indices: "abc" becomes a, space, b, space, c, so spans
            // land on 1 and 3.
            var i = 1
            while (i < builder.toString().length) {
                // Scale is (spacing + 1) / 10 of a normal space: NORMAL gives 0.1, spacing 9 gives
                // a full-width space.
                finalText.setSpan(ScaleXSpan((spacing + 1) / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                i += 2
            }
        }
        super.setText(finalText, TextView.BufferType.SPANNABLE)
    }
}
