/*
 * Launches activities, swaps fragments into a container view and opens the dialer or places calls,
 * with extras and arguments built from key-value pairs by bundleFromPairs. The reified
 * loadFragment overloads pass their class on to the Class-taking versions, and all of them end in
 * the one that creates the fragment and commits the replacement.
 */
package com.taldavel.commonlibs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

inline fun <reified T: Activity> Activity.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    intent.putExtras(bundleFromPairs(params))
    startActivity(intent)
}

/**
 * Same body as the Activity version; Kotlin picks this more specific overload for an
 * AppCompatActivity receiver.
 */
inline fun <reified T: Activity> AppCompatActivity.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    intent.putExtras(bundleFromPairs(params))
    startActivity(intent)
}

inline fun <reified T: Fragment> AppCompatActivity.loadFragment(@IdRes containerId:Int, vararg params: Pair<String, Any?>):T{
    return loadFragment(T::class.java, containerId, *params)
}

inline fun <reified T: Fragment> AppCompatActivity.loadFragment(@IdRes containerId: Int, arguments: Bundle):T{
    return loadFragment(T::class.java, containerId, arguments)
}


fun <T:Fragment> AppCompatActivity.loadFragment(clazz:Class<T>, @IdRes containerId:Int, vararg params: Pair<String, Any?>):T{
    return loadFragment(clazz, containerId, bundleFromPairs(params))
}

fun <T:Fragment> AppCompatActivity.loadFragment(clazz: Class<T>,@IdRes containerId: Int, arguments: Bundle?): T {
    // newInstance needs a public no-argument constructor and throws otherwise; the arguments are
    // set before the fragment is added.
    val frag = clazz.newInstance()
    frag.arguments = arguments

    supportFragmentManager.beginTransaction().apply {
        replace(containerId, frag)
        // commit only schedules the transaction, so the returned fragment is not attached yet when
        // this returns.
        commit()
    }
    return frag
}

fun Activity.dial(number: String, title: String? = null, extension:String? = null) {
    val intent = Intent(Intent.ACTION_DIAL)
    // An extension is joined with a comma, e.g. 5551234 and 22 become 5551234,22, and the whole
    // string then goes through urlencode.
    val number = if (extension==null) number.urlencode() else (number+","+extension).urlencode()
    intent.data = "tel:$number".toUri()
    startActivity(Intent.createChooser(intent, title))
}

fun Activity.call(number: String, title: String? = null, extension:String? = null) {
    val number = if (extension==null) number.urlencode() else (number+","+extension).urlencode()
    // ACTION_CALL places the call without showing the dialer and needs the CALL_PHONE permission.
    val intent = Intent(Intent.ACTION_CALL, "tel:$number".toUri())
    startActivity(Intent.createChooser(intent, title))
}
