/*
 * Adds chainable put helpers to Bundle, each storing one value and returning the same Bundle, plus
 * a conversion that flattens a Bundle into a string map.
 */
package com.taldavel.commonlibs

import android.os.Bundle
import java.io.Serializable

/**************************** BUNDLE FUNCTIONS ***************************/
fun Bundle.withString (key :String, value:String):Bundle{
    putString(key,value)
    return this
}

fun Bundle.withInt (key :String, value:Int):Bundle{
    putInt(key,value)
    return this
}

fun Bundle.withBoolean (key :String, value:Boolean):Bundle{
    putBoolean(key,value)
    return this
}

fun Bundle.withSerializable (key :String, value:Serializable):Bundle{
    putSerializable(key,value)
    return this
}

fun Bundle.withLong (key :String, value:Long):Bundle{
    putLong(key,value)
    return this
}

/**
 * Every value is stringified, so Int 5 becomes "5" and a null value becomes "null".
 */
fun Bundle.toMutableMap() :MutableMap<String, String>{
    val map: MutableMap<String, String> = HashMap()
    keySet().forEach { key ->
        map[key] = this[key].toString()
    }
    return map
}
