/*
 * Rotates and scales bitmaps onto a new ARGB_8888 bitmap and writes bitmaps to files.
 * rotateAndScale sizes the target with getRotatedWidth and getRotatedHeight and draws through one
 * matrix.
 */
package com.taldavel.commonlibs

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import java.io.File
import java.io.FileOutputStream

fun Bitmap.rotate(degree : Float): Bitmap{
    return rotateAndScale(degree)
}

fun Bitmap.scale(scale : Float): Bitmap{
    return rotateAndScale(0f, scale)
}

fun Bitmap.rotateAndScale(degree : Float, scale : Float = 1.0f): Bitmap{
    // Width and height swap for a quarter or three-quarter turn (90, 270, -90, 450...). Other
    // angles, such as 45, keep the original size.
    val target = Bitmap.createBitmap(Math.round(getRotatedWidth(degree) * scale), Math.round(getRotatedHeight(degree) * scale), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(target)
    val matrix = Matrix()

    if(degree != 0f){
        matrix.preRotate(degree, width / 2f, height / 2f)
        // Moves the rotated image's center onto the target's center: a 200x100 bitmap at 90
        // degrees gets a 100x200 target and a shift of (-50, +50).
        matrix.postTranslate(-(width / 2f - getRotatedWidth(degree) / 2f), -(height / 2f - getRotatedHeight(degree) / 2f))
    }

    // Applied last and around the origin, so it scales the already centered image.
    if(scale != 1f) matrix.postScale(scale, scale)

    canvas.drawBitmap(this, matrix, Paint())

    return target
}

fun Bitmap.save(file: File, format: CompressFormat = CompressFormat.JPEG, quality: Int = 80) {
    val out = FileOutputStream(file)
    // quality, from 0 to 100, matters for lossy formats; PNG ignores it.
    compress(format, quality, out)
    out.flush()
    out.close()
}

/**
 * The double modulo puts any angle into 0 until 360, e.g. -450 gives -90, then 270.
 */
fun Bitmap.getRotatedWidth(degree: Float) : Int = if(arrayOf(90f, 270f).contains((degree % 360 + 360) % 360)) height else width

fun Bitmap.getRotatedHeight(degree: Float) : Int = if(arrayOf(90f, 270f).contains((degree % 360 + 360) % 360)) width else height
