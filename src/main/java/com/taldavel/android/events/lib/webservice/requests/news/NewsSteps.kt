package com.taldavel.android.events.lib.webservice.requests.news

import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.bodyToStringStep
import com.taldavel.android.events.lib.webservice.requests.checkAuthorizationStep
import com.taldavel.android.events.lib.webservice.requests.dependenciesStep
import com.taldavel.android.events.lib.webservice.requests.hideLoaderStep
import com.taldavel.android.events.lib.webservice.requests.showLoaderStep
import com.taldavel.android.events.lib.webservice.requests.updateAppCacheStep
import okhttp3.ResponseBody
import rx.functions.Func1

// The names NewsThemesRequest gives to the steps of BaseFetchRequest's chain (see FetchSteps.kt).

fun skipFrameAction(request: BaseFetchRequest<*, *>) = request.showLoaderStep()

fun processResponseAction(request: BaseFetchRequest<*, *>) = request.checkAuthorizationStep()

val processApiResponseFunc: Func1<ResponseBody, String> = bodyToStringStep

fun <R : AbstractModel> levelAction(request: BaseFetchRequest<*, R>, level: Int) = request.dependenciesStep(level)

fun <R : AbstractModel> nextAction(request: BaseFetchRequest<*, R>) = request.updateAppCacheStep()

fun terminateAction(request: BaseFetchRequest<*, *>, level: Int) = request.hideLoaderStep(level)

/**
 * AppCache.setResources under the name CalendarThemesRequest uses.
 */
fun <U : AbstractModel> AppCache.put(key: String, resources: List<U>) = setResources(key, resources)
