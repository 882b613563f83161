/*
 * Loads a remote image into the view with Glide, or clears the view when the address is null or
 * blank, and an optional callback reports whether loading succeeded.
 */
@file:JvmName("ImageViewExtKt")

package com.taldavel.views.tools

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition

fun ImageView.setRemoteImage(uri: String?, callback: ((loadSucceeded: Boolean, error: Exception?) -> Unit)? = null) {
    if (uri == null || uri.isBlank()) {
        // Clearing cancels any pending Glide request for this view, so a late result cannot refill
        // the emptied image.
        Glide.with(context).clear(this)
        setImageBitmap(null)
    } else {
        Glide.with(context)
                .load(uri)
                .into(object : DrawableImageViewTarget(this) {
                    override fun onResourceReady(resource: Drawable, animation: Transition<in Drawable>?) {
                        // The super call shows the drawable before the callback runs.
                        super.onResourceReady(resource, animation)
                        callback?.invoke(true, null)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        // Failure reports only false, since no exception is passed on.
                        callback?.invoke(false, null)
                    }
                })
    }
}
