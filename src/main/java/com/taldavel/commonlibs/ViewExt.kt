/*
 * View extensions for rendering effects, visibility, alpha, click wiring, view lookup, dp
 * conversion, layout params and snapshotting; the id-based onClick chains find with the listener
 * overload.
 */
package com.taldavel.commonlibs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup

fun View.setSaturation(saturation: Float) {
    val paint = Paint()
    val colorMatrix = ColorMatrix()
    colorMatrix.setSaturation(saturation)
    val filter = ColorMatrixColorFilter(colorMatrix)
    paint.colorFilter = filter
    // The saturation filter applies through a hardware layer paint; 0 renders grayscale, 1 leaves
    // colors unchanged.
    this.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
}

fun View.setVisibility(value: Boolean) {
    visibility = if (value) View.VISIBLE else View.GONE
}

fun View.setCompatAlpha(alpha: Float) {
    ViewCompat.setAlpha(this, alpha)
}

fun View.onClick(refId: Int, func: (View) -> Unit) {
    // If no view with refId exists, find returns null and no listener is set.
    this.find<View>(refId)?.onClick(func)
}

fun View.onClick(func: (View) -> Unit) {
    this.setOnClickListener { func(this) }
}

fun <T : View> View.find(refId: Int): T? {
    return this.findViewById<T>(refId)
}

fun View.dip(dp: Float): Float {
    return context.dip(dp)
}

fun View.layoutParams(w:Int, h:Int) {
    this.layoutParams = ViewGroup.LayoutParams(w, h)
}

fun View.getAsBitmap(): Bitmap {
    // Width and height must be positive, so the view needs to be laid out first; createBitmap
    // throws on zero size.
    val returnedBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(returnedBitmap)
    val bgDrawable = this.background
    if (bgDrawable != null)
        bgDrawable.draw(canvas)
    else
        canvas.drawColor(Color.WHITE)
    this.draw(canvas)
    return returnedBitmap
}
