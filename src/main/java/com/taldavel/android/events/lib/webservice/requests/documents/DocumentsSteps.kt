/*
 * Aliases DocumentsRequest uses for its chain steps. All but flatMapLevel take the request as a
 * parameter, while flatMapLevel is an extension called on it. Each returns what the matching
 * builder in the requests package makes.
 */
package com.taldavel.android.events.lib.webservice.requests.documents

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

// The names DocumentsRequest gives to the steps of BaseFetchRequest's chain (see FetchSteps.kt).

fun skipFrameAction(request: BaseFetchRequest<*, *>) = request.showLoaderStep()

fun mapResponseAction(request: BaseFetchRequest<*, *>) = request.checkAuthorizationStep()

val processApiResponseMapper: Func1<ResponseBody, String> = bodyToStringStep

/**
 * The calendar package's flatMapLevel has the same shape but lives in a separate package, so the
 * two don't clash.
 */
fun <R : AbstractModel> BaseFetchRequest<*, R>.flatMapLevel(level: Int) = dependenciesStep(level)

fun <R : AbstractModel> doOnNextAction(request: BaseFetchRequest<*, R>) = request.updateAppCacheStep()

fun doOnTerminateAction(request: BaseFetchRequest<*, *>, level: Int) = request.hideLoaderStep(level)
