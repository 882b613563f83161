/*
 * Forwards click wiring and view lookup from a RecyclerView ViewHolder to its itemView, dropping
 * the View argument the View-level callbacks receive.
 */
package com.taldavel.commonlibs

import android.support.v7.widget.RecyclerView
import android.view.View

fun RecyclerView.ViewHolder.onClick(refId: Int, func: () -> Unit)
        = itemView.onClick(refId) { func() }

fun RecyclerView.ViewHolder.onClick(func: () -> Unit)
        = itemView.onClick { func() }

fun <T : View> RecyclerView.ViewHolder.find(refId: Int): T?
        = itemView.find<T>(refId)
