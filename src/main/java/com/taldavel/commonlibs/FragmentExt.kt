/*
 * Extension functions that let a support Fragment, and in a few cases an Activity, Context or
 * DialogFragment, reach resources, views, system services, dialogs and other apps in one call.
 * Most Fragment helpers forward to the host activity or view, often to same-named helpers on those
 * types, so they need the fragment to be attached and, where `view!!` is used, its view created.
 * The intent helpers build VIEW, SEND or SENDTO intents and start them, sometimes through a
 * chooser. The dialog helpers build AlertDialogs whose buttons run the given lambdas. The only
 * shared state is one top-level progress dialog, which `showProgress` replaces and
 * `dismissProgress` clears for every fragment in the process.
 */
package com.taldavel.commonlibs

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import java.net.URL
import java.util.Locale

/**
 * Uses a safe call, so this does nothing before the view is created or after it is destroyed.
 */
inline fun Fragment.onClick(refId: Int, noinline func: (View) -> Unit) {
    view?.onClick(refId, func)
}

inline fun Fragment.onClick(view: View, noinline func: (View) -> Unit) =
    view.onClick(func)

/**
 * Throws if the fragment has no view yet. The cast is unchecked, so asking for the wrong T fails
 * only where the caller uses the result.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> Fragment.find(refId: Int): T = view!!.findViewById<View>(refId) as T

fun Fragment.resources(): Resources = resources

fun Fragment.colorRes(colorResId: Int): Int = resources().getColor(colorResId)

fun Fragment.intRes(intResId: Int): Int = resources().getInteger(intResId)

/**
 * Converts the dimension to whole pixels. For example, 10dp on a 1.5 density screen gives 15.
 */
fun Fragment.dimenRes(dimenResId: Int): Int = resources().getDimensionPixelSize(dimenResId)

fun Fragment.stringArrayRes(arrayResId: Int): Array<String> = resources().getStringArray(arrayResId)

fun Fragment.intArrayRes(arrayResId: Int): IntArray = resources().getIntArray(arrayResId)

fun Fragment.drawableRes(drawableResId: Int): Drawable = resources().getDrawable(drawableResId)

fun Fragment.dip(dp: Float): Float = activity.dip(dp)

/**
 * With the default null parent and attachToRoot false, the inflated layout's own root is returned.
 * If a parent is passed with attachToRoot true, the parent is returned instead, so T must match
 * the parent's type.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> Fragment.inflateLayout(layout: Int, parent: ViewGroup? = null, attachToRoot: Boolean = false): T =
    LayoutInflater.from(activity).inflate(layout, parent, attachToRoot) as T

fun Fragment.getAssets(): AssetManager = activity.assets

/**
 * Only the path part of the URL is used, and it is read from the app's assets. The host is ignored
 * and any query stays attached. For example, a path of "/img/a.png" becomes "img/a.png", or
 * "small/img/a.png" when small is true. Any failure returns null, including a malformed URL, a
 * missing asset or an empty path.
 */
fun Context.getLocalPlaceholder(path: String, small: Boolean = false, sampleSize:Int = 2): BitmapDrawable? {
    var drawable: BitmapDrawable?
    try {
        val url = URL(path)
        var file = url.file
        if (file[0] == '/')
            file = file.subSequence(1, file.length).toString()
        val options = BitmapFactory.Options()
        // A sample size of 2 halves each side, so the bitmap holds a quarter of the pixels.
        // RGB_565 then stores each pixel in two bytes.
        options.inSampleSize = sampleSize
        options.inDither = true
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inPurgeable = true
        // `use` closes the asset stream even if decoding throws.
        val btm = assets.open(if (small) "small/$file" else file).use {
            BitmapFactory.decodeStream(
                it,

                null, options
            )
        }

        drawable = BitmapDrawable(resources, btm)
    } catch (e: Exception) {
        drawable = null
        // Only asks the VM to collect; it does not wait for it.
        System.gc()
    }

    return drawable
}

// image factories
fun Fragment.getLocalPlaceholder(path: String, small: Boolean = false, sampleSize:Int = 1): BitmapDrawable? =
    activity.getLocalPlaceholder(path, small, sampleSize)

/**
 * Returns the width in pixels. From API 13 `getSize` is used, and older releases fall back to the
 * deprecated `width`.
 */
fun Fragment.screenWidth(): Int {
    val size = Point()
    val w = activity.windowManager
    return if (Build.VERSION.SDK_INT >= 13) {
        w.defaultDisplay.getSize(size)
        size.x
    } else {
        @Suppress("DEPRECATION")
        val d = w.defaultDisplay
        d.width
    }
}

fun Fragment.openWeb(url: String?) {
    activity?.openWeb(url)
}

/**
 * A blank or null url returns without doing anything. Nothing starts if no app other than this one
 * can view the url.
 */
fun Activity.openWeb(url: String?, title: String = "Open with") {
    if (url.isNullOrBlank()) return

    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    val add = packageManager.queryIntentActivities(intent, 0)
    val targetIntents = mutableListOf<Intent>()
    // Builds one package-pinned intent for each handler except this app, so this app is never
    // offered as a choice. For example, three handlers including this app give two intents: the
    // first becomes the chooser's base, and the second is passed in EXTRA_INITIAL_INTENTS.
    for (currentInfo in add) {
        val pkgName = currentInfo.activityInfo.packageName
        if (pkgName != packageName) {
            val targetIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            targetIntent.setPackage(pkgName)
            targetIntents.add(targetIntent)
        }
    }
    if(targetIntents.size > 0) {
        val chooserIntent = Intent.createChooser(targetIntents.first(), title)
        targetIntents.removeAt(0)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toTypedArray())
        startActivity(chooserIntent)
    }
}

fun Fragment.mailTo(email: String, subject: String? = null, body: String? = null, dialogTitle: String? = null) {
    // SENDTO with a mailto URI limits the choices to mail apps. A null subject or body is simply
    // left out, and a null dialogTitle lets the system pick the chooser title.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
    if (subject != null)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    if (body != null)
        intent.putExtra(Intent.EXTRA_TEXT, body)
    startActivity(Intent.createChooser(intent, dialogTitle))
}

fun Fragment.shareSimpleText(text: String, title: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(intent, title))
}

/**
 * A null listener on the neutral button just dismisses the dialog.
 */
fun Fragment.dialog(message: String, ok: String) {
    AlertDialog.Builder(activity)
        .setMessage(message)
        .setNeutralButton(ok, null)
        .show()
}

fun Fragment.dialog(message: Int, ok: Int) {
    AlertDialog.Builder(activity)
        .setMessage(message)
        .setNeutralButton(ok, null)
        .show()
}

fun Fragment.packageExists(targetPackage: String): Boolean =
    activity.packageExists(targetPackage)

fun Fragment.hasTwitter(): Boolean = packageExists(Consts.twitterPackage)

/**
 * The install check runs first. If the package is present but has no activity for SEND, the
 * ActivityNotFoundException also leads to `offerApp`.
 */
fun Fragment.tweet(text: String) {
    if (hasTwitter()) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.type = "text/plain"
            intent.setPackage(Consts.twitterPackage)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            offerApp(Consts.twitterPackage)
        }
    } else {
        offerApp(Consts.twitterPackage)
    }
}

fun Fragment.hasInstagram(): Boolean = packageExists(Consts.instagramPackage)

fun Fragment.openInstagram(url: String) {
    if (hasInstagram()) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            intent.setPackage(Consts.instagramPackage)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            offerApp(Consts.instagramPackage)
        }
    } else {
        offerApp(Consts.instagramPackage)
    }
}

/**
 * Opens the store listing through the market scheme. There is no web fallback here, unlike
 * `goRateApp`.
 */
fun Fragment.offerApp(packageName: String) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse("market://details?id=" + packageName)
    startActivity(intent)
}

fun Fragment.dial(number: String, title: String? = null, extension: String? = null) =
    activity.dial(number, title, extension)

fun Fragment.call(number: String, title: String? = null, extension: String? = null) =
    activity.call(number, title, extension)

fun Fragment.navigateTo(lat: Double, lng: Double) {
    // Locale.US keeps a dot as the decimal mark, and %f prints six decimals. For example, 32.1 and
    // 34.8 give "daddr=32.100000,34.800000".
    val query = String.format(Locale.US,"http://maps.google.com/maps?daddr=%f,%f", lat, lng)
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(query))
    // Pins the intent to one maps activity, so it throws ActivityNotFoundException when that app
    // is absent.
    intent.setClassName(
        "com.google.android.apps.maps",
        "com.google.android.maps.MapsActivity"
    )
    startActivity(intent)
}

fun Fragment.alert(title: String?, message: String, ok: String, func: (() -> Unit)? = null) {
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setNeutralButton(ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                func?.invoke()
            }
        })
        .show()
}

/**
 * The title is set only when it is non-null, because `setTitle` takes a plain Int resource id.
 */
fun Fragment.alert(title: Int?, message: Int, ok: Int, func: (() -> Unit)? = null) {
    val b = AlertDialog.Builder(activity)
        .setMessage(message)
        .setNeutralButton(ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                func?.invoke()
            }
        })
    title?.let { b.setTitle(it) }
    b.show()
}

/**
 * Dismissing by back or by touching outside calls neither `accept` nor `refuse`.
 */
fun Fragment.confirm(title: String, message: String, yes: String, no: String, accept: () -> Unit, refuse: () -> Unit) {
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(yes, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                accept()
            }
        })
        .setNegativeButton(no, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                refuse()
            }
        })
        .show()
}

/**
 * Reports the choice as true for yes and false for no. A cancel without a button reports nothing.
 */
fun Fragment.confirm(title: Int?, message: Int, yes: Int, no: Int, result: (Boolean) -> Unit) {
    val alert = AlertDialog.Builder(activity)
    title?.let { alert.setTitle(it) }
    alert.setMessage(message)
        .setPositiveButton(yes, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                result(true)
            }
        })
        .setNegativeButton(no, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                result(false)
            }
        })
        .show()
}

fun Fragment.confirm(title: Int, message: Int, yes: Int, no: Int, accept: () -> Unit, refuse: () -> Unit) {
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(yes, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                accept()
            }
        })
        .setNegativeButton(no, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                refuse()
            }
        })
        .show()
}

/**
 * Returns the same instance cast to T, so it can be chained after a constructor. Arguments can
 * only be set before the fragment's state is saved.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Fragment> Fragment.setArguments(vararg params: Pair<String, Any?>): T {
    arguments = bundleWith(*params)
    return this as T
}

fun <T : Fragment> Fragment.withArguments(vararg params: Pair<String, Any?>): T =
    setArguments(*params)

@Suppress("UNCHECKED_CAST")
fun <T : DialogFragment> DialogFragment.setArguments(vararg params: Pair<String, Any?>): T {
    arguments = bundleWith(*params)
    return this as T
}

fun <T : DialogFragment> DialogFragment.withArguments(vararg params: Pair<String, Any?>): T =
    setArguments(*params)

private inline fun <reified T : Any> Fragment.getArgument(key: String): T = arguments.get(key) as T
/**
 * Returns `default` when the key is absent or its value is not a T, because of the `as?` with the
 * reified type.
 */
private inline fun <reified T : Any> Fragment.getArgument(key: String, default: T): T =
    if (arguments?.containsKey(key) ?: false) arguments.get(key) as? T
        ?: default else default

fun Fragment.hideKeyboard() {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Needs the fragment's view for its window token.
    imm.hideSoftInputFromWindow(view!!.windowToken, 0)
}

fun Fragment.showKeyboard() {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_FORCED toggles the keyboard, so calling this while the keyboard is showing hides it.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

/**
 * The fixed "dialog" tag keeps only one such dialog. Any earlier one is removed in the same
 * transaction that shows the new one.
 */
fun Fragment.showDialog(frag: DialogFragment) {
    val ft = childFragmentManager.beginTransaction()
    val prev = childFragmentManager.findFragmentByTag("dialog")
    if (prev != null) {
        ft.remove(prev)
    }
    // Being on the back stack, Back pops this transaction and closes the dialog.
    ft.addToBackStack(null)
    frag.show(ft, "dialog")
}

/**
 * One slot for the whole process, shared by every fragment that calls these helpers.
 */
private var progressDialog: ProgressDialog? = null
fun Fragment.showProgress(resId: Int) {
    // The previous dialog is dismissed first so only one stays on screen.
    progressDialog?.dismiss()
    progressDialog = ProgressDialog.show(activity, "", getString(resId), true)
}

fun Fragment.dismissProgress() {
    progressDialog?.dismiss()
    progressDialog = null
}

fun Fragment.launchGoogleMaps(latitude: Double, longitude: Double, label: String) {
    // Builds a geo URI with a labeled pin at zoom 12. For example, 32.0, 34.8 and "Home" give
    // "geo:32.0,34.8?q=32.0%2C34.8(Home)&z=12". `Uri.encode` escapes the comma and spaces but
    // keeps the parentheses.
    val uriBegin = "geo:$latitude,$longitude"
    val query = "$latitude,$longitude($label)"
    val encodedQuery = Uri.encode(query)
    val uriString = "$uriBegin?q=$encodedQuery&z=12"
    val uri = Uri.parse(uriString)
    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
    }
    startActivity(intent)
}

fun Fragment.goRateApp(context: Context) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    // Tries the store app first. If none is installed, the same intent is retried with the store
    // web page.
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // No store app installed: open the store web page instead
        intent.data = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())
        context.startActivity(intent)
    }
}

fun Fragment.goRateApp() = goRateApp(activity)

fun Fragment.getContentResolver(): ContentResolver = activity.contentResolver

fun Fragment.stringByName(name: String): String = activity.stringByName(name)

@Deprecated("Uses a deprecated flag in java")
@Suppress("Deprecation")
fun DialogFragment.blur() {
    // Changes the window attributes object in place. Before the dialog's window exists, the safe
    // calls make this do nothing.
    dialog?.window?.attributes?.apply {
        flags = (flags or WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
    }
}

private inline fun <reified T : Fragment> Fragment.loadFragment(containerId: Int, vararg params: Pair<String, Any?>): T =
    loadFragment(T::class.java, containerId, *params)

private inline fun <reified T : Fragment> Fragment.loadFragment(containerId: Int, arguments: Bundle?): T =
    loadFragment(T::class.java, containerId, arguments)

/**
 * Packs the pairs into a Bundle with `bundleFromPairs` and delegates to the Bundle overload.
 */
fun <T : Fragment> Fragment.loadFragment(clazz: Class<T>, containerId: Int, vararg params: Pair<String, Any?>): T =
    loadFragment(clazz, containerId, bundleFromPairs(params))

fun <T : Fragment> Fragment.loadFragment(clazz: Class<T>, containerId: Int, arguments: Bundle?): T {
    // `newInstance` needs a public no-argument constructor.
    val frag = clazz.newInstance().apply {
        this.arguments = arguments
    }
    // `replace` removes whatever fragments are in the container. The commit runs asynchronously
    // and is not added to the back stack, so Back does not undo it.
    childFragmentManager.beginTransaction().apply {
        replace(containerId, frag)
        commit()
    }
    return frag
}
