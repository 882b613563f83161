package com.taldavel.android.events.lib.webservice.requests.thirdparty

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

// The names YoutubeReferencesRequest gives to the steps of BaseFetchRequest's chain (see
// FetchSteps.kt). TwitterReferencesRequest imports its own from FetchSteps.kt.

fun BaseFetchRequest<*, *>.executeSkipFrame() = showLoaderStep()

fun BaseFetchRequest<*, *>.executeMapper() = checkAuthorizationStep()

val processApiResponse: Func1<ResponseBody, String> = bodyToStringStep

fun <R : AbstractModel> BaseFetchRequest<*, R>.executeLevelFlatMap(level: Int) = dependenciesStep(level)

fun <R : AbstractModel> BaseFetchRequest<*, R>.executeOnNext() = updateAppCacheStep()

fun BaseFetchRequest<*, *>.executeOnTerminate(level: Int) = hideLoaderStep(level)
