/*
 * Holds registered fonts in insertion order, and unknown names fall back to the first registered
 * font or else the system default.
 */
package com.taldavel.views.tools

import android.graphics.Typeface

object FontManager {
    private val fonts = ArrayList<FontDescriptor>()

    fun add(descriptor: FontDescriptor) {
        fonts.add(descriptor)
    }

    fun getByName(name: String): Typeface {
        // When two fonts share a name, the earliest registration wins.
        return fonts.find { it.name == name }?.typeface ?: getDefault()
    }

    fun getDefault(): Typeface {
        return fonts.getOrNull(0)?.typeface ?: Typeface.DEFAULT
    }
}
