/*
 * Numeric extensions for decimal formatting, rounding, min/max, absolute value, parity, inclusive
 * range checks and null-to-zero defaults.
 */
package com.taldavel.commonlibs

import java.text.DecimalFormat

/********************************* INT/FLOAT/DOUBLE *****************************************/
//DOUBLE
fun Double.format(digits: Int): String {
    // At most two decimals, trailing zeros dropped: 3.14159 gives "3.14", 2.0 gives "2"; the
    // separator follows the default locale.
    val df = DecimalFormat("#.##")
    return df.format(this)
}

fun Double.formatOne(digits: Int): String {
    val df = DecimalFormat("#.#")
    return df.format(this)
}

fun Int.format(format:String) =  String.format(format,this)

/**
 * Returns Long for Double and Int for Float, matching Math.round.
 */
fun Double.round() = Math.round(this)

fun Float.round() = Math.round(this)

fun Int.max(other : Int) = Math.max(this, other)

fun Int.min(other : Int) = Math.min(this, other)

fun Double.max(other : Double) = Math.max(this, other)

fun Double.min(other : Double) = Math.min(this, other)

fun Long.max(other : Long) = Math.max(this, other)

fun Long.min(other : Long) = Math.min(this, other)

fun Float.max(other : Float) = Math.max(this, other)

fun Float.min(other : Float) = Math.min(this, other)

/**
 * Inclusive at both ends; a greater than b always yields false.
 */
fun Float.between(a : Float, b : Float) : Boolean = this in a..b


fun Float.abs() = Math.abs(this)

fun Double.abs() = Math.abs(this)

fun Int.abs() = Math.abs(this)

fun Long.abs() = Math.abs(this)


/**
 * Negative odds give remainder -1, not 0, so they still count as odd.
 */
fun Int.isEven() = this % 2 == 0

fun Int.isOdd() = !isEven()


fun Long.isEven() = this % 2 == 0L

fun Long.isOdd() = !isEven()

fun Int?.orZero(): Int = this ?: 0

fun Long?.orZero(): Long = this ?: 0

fun Double?.orZero(): Double = this ?: 0.0

fun Float?.orZero(): Float = this ?: 0f
