/*
 * Pairs a lookup name with a typeface that is loaded from an asset path at construction.
 */
package com.taldavel.views.tools

import android.content.res.AssetManager
import android.graphics.Typeface

class FontDescriptor(assets: AssetManager, var name: String, var path: String) {
    var typeface: Typeface = Typeface.createFromAsset(assets, path)
}
