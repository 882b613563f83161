/*
 * Casts a view's layout params to a given container's type and adds RelativeLayout rules to them
 * in place. The view's layoutParams must be non-null and of the expected class, or the cast
 * throws, so the view needs RelativeLayout params before any rule helper is called.
 */
@file:JvmName("ViewExtensionsKt")

package com.taldavel.views.tools

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

/*************************
 * LayoutParams accessors
 */
val View.fllp: FrameLayout.LayoutParams
    get() {
        return this.layoutParams as FrameLayout.LayoutParams
    }

val View.lllp: LinearLayout.LayoutParams
    get() {
        return this.layoutParams as LinearLayout.LayoutParams
    }

val View.rllp: RelativeLayout.LayoutParams
    get() {
        return this.layoutParams as RelativeLayout.LayoutParams
    }

/**********************
 * LayoutParams helpers
 */
fun View.alignParentRight(value: Boolean) {
    // True becomes 1, RelativeLayout's TRUE, and false becomes 0, which leaves the rule unset.
    alignParentRight(if (value) 1 else 0)
}

fun View.alignParentRight(value: Int) {
    // Nothing here requests a new layout pass.
    rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, value)
}

fun View.alignParentLeft(value: Boolean) {
    alignParentLeft(if (value) 1 else 0)
}

fun View.alignParentLeft(value: Int) {
    rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, value)
}

fun View.alignParentTop(value: Boolean) {
    alignParentTop(if (value) 1 else 0)
}

fun View.alignParentTop(value: Int) {
    rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, value)
}

fun View.alignParentBottom(value: Boolean) {
    alignParentBottom(if (value) 1 else 0)
}

fun View.alignParentBottom(value: Int) {
    rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, value)
}

/**
 * The id names the anchor view, and an id of 0 unsets the rule.
 */
fun View.toLeftOf(id: Int) {
    rllp.addRule(RelativeLayout.LEFT_OF, id)
}
fun View.toRightOf(id: Int) {
    rllp.addRule(RelativeLayout.RIGHT_OF, id)
}
fun View.below(id: Int) {
    rllp.addRule(RelativeLayout.BELOW, id)
}
fun View.above(id: Int) {
    rllp.addRule(RelativeLayout.ABOVE, id)
}
