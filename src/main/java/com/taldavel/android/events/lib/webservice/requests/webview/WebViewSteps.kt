package com.taldavel.android.events.lib.webservice.requests.webview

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

// The names WebViewReferencesRequest gives to the steps of BaseFetchRequest's chain (see
// FetchSteps.kt).

fun BaseFetchRequest<*, *>.skipFrameAction() = showLoaderStep()

fun BaseFetchRequest<*, *>.mapStep() = checkAuthorizationStep()

val processApiResponse: Func1<ResponseBody, String> = bodyToStringStep

fun <R : AbstractModel> BaseFetchRequest<*, R>.flatMapStep(level: Int) = dependenciesStep(level)

fun <R : AbstractModel> BaseFetchRequest<*, R>.doOnNextAction() = updateAppCacheStep()

fun BaseFetchRequest<*, *>.doOnTerminateAction(level: Int) = hideLoaderStep(level)
