/*
 * Sets a duration and an interpolator on a ViewPropertyAnimator and starts it in one call.
 */
package com.taldavel.commonlibs

import android.animation.TimeInterpolator
import android.view.ViewPropertyAnimator

fun ViewPropertyAnimator.start(duration:Long, interpolator:TimeInterpolator){
    setDuration(duration).setInterpolator(interpolator).start()
}
