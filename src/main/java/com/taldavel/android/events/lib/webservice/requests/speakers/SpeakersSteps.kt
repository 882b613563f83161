package com.taldavel.android.events.lib.webservice.requests.speakers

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

// The names SpeakersRequest gives to the steps of BaseFetchRequest's chain (see FetchSteps.kt,
// which declares most of them too, for the files that import them).

fun ExecuteSkipFrame(request: BaseFetchRequest<*, *>) = request.showLoaderStep()

fun ExecuteMap(request: BaseFetchRequest<*, *>) = request.checkAuthorizationStep()

val ProcessApiResponse: Func1<ResponseBody, String> = bodyToStringStep

fun <R : AbstractModel> ExecuteFlatMap(request: BaseFetchRequest<*, R>, level: Int) = request.dependenciesStep(level)

fun <R : AbstractModel> ExecuteDoOnNext(request: BaseFetchRequest<*, R>) = request.updateAppCacheStep()

fun ExecuteDoOnTerminate(request: BaseFetchRequest<*, *>, level: Int) = request.hideLoaderStep(level)
