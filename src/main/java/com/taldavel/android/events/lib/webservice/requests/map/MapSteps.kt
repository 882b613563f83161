package com.taldavel.android.events.lib.webservice.requests.map

import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.dependenciesStep
import com.taldavel.android.events.lib.webservice.requests.hideLoaderStep
import com.taldavel.android.events.lib.webservice.requests.updateAppCacheStep

// The names MapItemsRequest gives to the steps of BaseFetchRequest's chain (see FetchSteps.kt).

fun <R : AbstractModel> BaseFetchRequest<*, R>.makeParameterizedFunc(level: Int) = dependenciesStep(level)

fun <R : AbstractModel> cacheRequests(request: BaseFetchRequest<*, R>) = request.updateAppCacheStep()

fun aTerminate(request: BaseFetchRequest<*, *>, level: Int) = request.hideLoaderStep(level)

/**
 * key called as a function: getKey().
 */
fun BaseFetchRequest<*, *>.getKey(): String = key
