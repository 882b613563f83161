/*
 * Provides global helpers: log shortcuts, timed and repeating callbacks, Bundle builders, random
 * values, and locale and SDK checks. delay, repeatDelayed and skipFrame all post to one shared
 * Handler, so cancelDelay, cancelRepeat and cancelAllRepeat act on callbacks from any of them.
 * bundleFromPairs is where every pair becomes a Bundle entry.
 */
@file:JvmName("AnyExtKt")

package com.taldavel.commonlibs

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import java.io.Serializable
import java.util.Locale
import java.util.Random

fun v(tag:String, message:String) {
    Log.v(tag, message)
}

fun d(tag:String, message:String) {
    Log.d(tag, message)
}

fun i(tag:String, message:String) {
    Log.i(tag, message)
}

fun w(tag:String, message:String) {
    Log.w(tag, message)
}

fun e(tag:String, message:String) {
    Log.e(tag, message)
}

fun wtf(tag:String, message:String) {
    Log.wtf(tag, message)
}

/**
 * The tag is the runtime class's full name, so a subclass logs under its own name.
 */
fun Any.v(message:String) {
    Log.v(javaClass.name, message)
}

fun Any.d(message:String) {
    Log.d(javaClass.name, message)
}

fun Any.i(message:String) {
    Log.i(javaClass.name, message)
}

fun Any.w(message:String) {
    Log.w(javaClass.name, message)
}

fun Any.e(message:String) {
    Log.e(javaClass.name, message)
}

fun Any.w(message:String, ex:Throwable?) {
    Log.w(javaClass.name, message, ex)
}

fun Any.e(message:String, ex:Throwable?) {
    Log.e(javaClass.name, message, ex)
}

fun Any.wtf(message:String){
    Log.wtf(javaClass.name, message)
}

/*
 * The Any.d and Any.e logs called with the object first: d(this, message), e(this, message, ex).
 * The tag is the object's class name, as in Any.d. JvmName keeps them apart from Any.d and Any.e,
 * which compile to the same signatures.
 */
@JvmName("dFor")
fun d(obj: Any, message: String) = obj.d(message)

@JvmName("eFor")
fun e(obj: Any, message: String) = obj.e(message)

/**
 * Shares the JVM name eFor with the two-argument version; the extra Throwable parameter keeps the
 * two signatures apart.
 */
@JvmName("eFor")
fun e(obj: Any, message: String, ex: Throwable?) = obj.e(message, ex)

/**
 * The no-argument Handler binds to the Looper of the thread that first loads this file's class,
 * and every callback posted here runs on that thread.
 */
val handler = Handler()

private val rnd = Random()

/**
 * Call the function once
 */
fun delay(time:Long, func: ()-> Unit) : Runnable {
    val r = object: Runnable {
        override fun run() {
            func.invoke()
        }
    }
    // Returns the posted Runnable so the caller can pass it to cancelDelay before it runs.
    handler.postDelayed(r, time)
    return r
}

/**
 * Call the function repeatdly, until it return false
 */
fun repeatDelayed(time:Long, func: ()-> Boolean) : Runnable{
    val r = object: Runnable {
        override fun run() {
            val again = func.invoke()
            if(again) handler.postDelayed(this, time)
        }
    }
    // The first run is posted with no delay; only later runs wait time milliseconds, and a false
    // result ends the chain.
    handler.post(r)
    return r
}

/**
 * Call the function once on next frame
 */
fun skipFrame(func: ()-> Unit) : ()-> Unit {
    handler.post(object:Runnable {
        override fun run() {
            func.invoke()
        }
    })
    return func
}

/**
 * skipFrame called on the function: step.skipFrame().
 */
@JvmName("skipFrameOf")
fun (() -> Unit).skipFrame(): () -> Unit = skipFrame(this)

fun Any.cancelDelay(r: Runnable?){
    if(r != null){
        cancelRepeat(r)
    }
}

fun Runnable.cancelDelay(){
    cancelRepeat(this)
}

fun Any.cancelRepeat(r: Runnable?){
    if(r != null) handler.removeCallbacks(r)
}

fun Runnable.cancelRepeat(){
    cancelRepeat(this)
}

/**
 * Removes every pending callback on the shared handler, including those from delay and skipFrame.
 */
fun Any.cancelAllRepeat() {
    handler.removeCallbacksAndMessages(null)
}


fun Any.bundleWithString(key:String, value:String)
        = Bundle().withString(key, value)
fun Any.bundleWithInt(key:String, value:Int)
        = Bundle().withInt(key, value)
fun Any.bundleWithBoolean(key:String, value:Boolean)
        = Bundle().withBoolean(key, value)
fun Any.bundleWithSerializable(key:String, value:Serializable)
        = Bundle().withSerializable(key, value)
fun Any.bundleWithLong(key:String, value:Long)
        = Bundle().withLong(key, value)

fun Any.emptyBundle() = Bundle()

fun bundleWith(vararg params: Pair<String, Any?>) = bundleFromPairs(params)
/**
 * A null array gives an empty Bundle; null values are skipped, so their keys stay absent, and a
 * repeated key keeps its last value.
 */
fun bundleFromPairs(params: Array<out Pair<String, Any?>>?) =
        Bundle().also {b ->
            params?.forEach {
                if(it.second != null){
                    // Anything not matched above is cast to Serializable, which throws
                    // ClassCastException if it is not one.
                    when(it.second) {
                        is Int -> b.putInt(it.first, it.second as Int)
                        is Long -> b.putLong(it.first, it.second as Long)
                        is String -> b.putString(it.first, it.second as String)
                        is Float -> b.putFloat(it.first, it.second as Float)
                        is Double -> b.putDouble(it.first, it.second as Double)
                        is Char -> b.putChar(it.first, it.second as Char)
                        is Short -> b.putShort(it.first, it.second as Short)
                        is Boolean -> b.putBoolean(it.first, it.second as Boolean)
                        else -> b.putSerializable(it.first, it.second as Serializable)
                    }
                }
            }
        }

/**
 * Unlike the standard with, this returns Unit and drops the body's result.
 */
fun <T> with(obj:T, body: T.()->Unit) {
    obj.body()
}

fun randomColor():Int {
    return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
}

fun randomInt(max: Int):Int {
    // The bound is max plus one, so max is included: max 5 gives 0 to 5. A negative max, or
    // Int.MAX_VALUE overflowing, makes nextInt throw.
    return rnd.nextInt(max + 1)
}

fun randomBoolean():Boolean {
    return randomInt(1) == 0
}

/**
 * Any default language other than French gives en.
 */
fun getCurrentLanguage()=
        if(Locale.getDefault().language == "fr")
            "fr"
        else
            "en"

fun kitkatOrHigher(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

fun lollipopOrHigher(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
