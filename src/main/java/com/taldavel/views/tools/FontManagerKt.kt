/*
 * Registers a font from the activity's or application's assets with the shared manager, loading
 * its typeface immediately.
 */
@file:JvmName("FontManagerKt")

package com.taldavel.views.tools

import android.app.Activity
import android.app.Application

fun Activity.registerFont(name: String, path: String) {
    FontManager.add(FontDescriptor(assets, name, path))
}

fun Application.registerFont(name: String, path: String) {
    FontManager.add(FontDescriptor(assets, name, path))
}
