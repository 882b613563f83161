/*
 * Converts a Boolean to byte 1 for true and 0 for false.
 */
package com.taldavel.commonlibs

fun Boolean.toByte() = if (this) 1.toByte() else 0.toByte()
