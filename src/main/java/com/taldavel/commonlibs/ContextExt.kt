/*
 * Context extensions for package and connectivity checks, dp conversion, layout inflation,
 * resource lookup by id or name, single-package sharing and long toasts. They hold no state and
 * read resources or system services from the receiver when called; Fragment toasts forward to the
 * activity's Context overloads.
 */
package com.taldavel.commonlibs

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v4.app.Fragment
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

val instagramPackage = "com.instagram.android"

/**
 * Walks every installed application and returns true on the first exact package name match, false
 * if none.
 */
fun Context.packageExists(targetPackage : String) : Boolean {
    var pm : PackageManager = packageManager
    pm.getInstalledApplications(0).forEach {
        if (it.packageName == targetPackage) return true
    }
    return false
}

fun Context.dip(dp: Float) = dpToPixels(dp)

fun Context.dpToPixels(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
}

/**
 * The cast to T is unchecked, so a root view of another type fails only where the caller uses it
 * as T.
 */
fun <T: View> Context.inflateLayout (layout: Int, parent: ViewGroup? = null, attachToRoot: Boolean = false) : T {
    val inflater = LayoutInflater.from(this@inflateLayout)
    return inflater.inflate(layout, parent, attachToRoot) as T
}


fun Context.colorRes(colorResId: Int) = resources().getColor(colorResId)

fun Context.intRes(intResId: Int) = resources().getInteger(intResId)

fun Context.dimenRes(dimenResId: Int) = resources().getDimensionPixelSize(dimenResId)

fun Context.stringArrayRes(arrayResId: Int): Array<String> = resources().getStringArray(arrayResId)

fun Context.intArrayRes(arrayResId: Int): IntArray = resources().getIntArray(arrayResId)

fun Context.drawableRes(drawableResId: Int): Drawable = resources().getDrawable(drawableResId)

fun Context.resources (): Resources = this.resources


fun Context.postInstagram(uri: Uri, text: String) {
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "image/*"
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
    shareIntent.putExtra(Intent.EXTRA_TEXT, text)
    shareIntent.setPackage(instagramPackage)

    startActivity(shareIntent)
}

/**
 * A network counts as up while connected or still connecting; mobile is checked before wifi, and a
 * null NetworkInfo counts as down.
 */
fun Context.isConnected(): Boolean {
    val cm: ConnectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
    val activeNetInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
    return if (activeNetInfoMobile != null && activeNetInfoMobile.isConnectedOrConnecting) {
        true
    } else if (activeNetInfoWifi != null && activeNetInfoWifi.isConnectedOrConnecting) {
        true
    } else {
        false
    }
}

fun Context.stringByName(name: String) :String{
    val resources = resources
    // getIdentifier returns 0 when no string has that name, and getString(0) then throws
    // Resources.NotFoundException.
    val id = resources.getIdentifier(name, "string", this.packageName)
    return this.getString(id)
}

/**
 * Returns the drawable's resource id, or 0 when no drawable has that name.
 */
fun Context.drawableByName(name: String) :Int{
    val resources = resources
    return resources.getIdentifier(name, "drawable", this.packageName)
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

fun Context.toast(message: Int) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

fun Fragment.toast(message: String){
    activity.toast(message)
}

fun Fragment.toast(message: Int){
    activity.toast(message)
}
