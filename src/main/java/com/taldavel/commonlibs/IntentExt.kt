/*
 * Copies key-value pairs into Intent extras, choosing the putExtra overload from each value's
 * runtime type.
 */
package com.taldavel.commonlibs

import android.content.Intent
import java.io.Serializable

/**
 * Null array or values are skipped; "id" to 7 takes the Int overload, and unlisted types are cast
 * to Serializable, throwing ClassCastException otherwise.
 */
fun Intent.putExtras(params: Array<out Pair<String, Any?>>?) {
    params?.forEach {
        val value = it.second
        if (value != null) {
            when (value) {
                is Int -> putExtra(it.first, value)
                is Long -> putExtra(it.first, value)
                is String -> putExtra(it.first, value)
                is Float -> putExtra(it.first, value)
                is Double -> putExtra(it.first, value)
                is Char -> putExtra(it.first, value)
                is Short -> putExtra(it.first, value)
                is Boolean -> putExtra(it.first, value)
                else -> putExtra(it.first, value as Serializable)
            }
        }
    }
}
