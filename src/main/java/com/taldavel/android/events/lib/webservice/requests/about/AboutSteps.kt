/*
 * Thin aliases over the shared step builders in the requests package. Each returns the Rx function
 * its builder makes. DoOnNextAction is the exception: it builds its own Action1, so the list type
 * can be chosen at the call site.
 */
package com.taldavel.android.events.lib.webservice.requests.about

import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.bodyToStringStep
import com.taldavel.android.events.lib.webservice.requests.checkAuthorizationStep
import com.taldavel.android.events.lib.webservice.requests.dependenciesStep
import com.taldavel.android.events.lib.webservice.requests.hideLoaderStep
import okhttp3.ResponseBody
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

// The names AboutRequest and ProcessResponseFunc give to the steps of BaseFetchRequest's chain
// (see FetchSteps.kt). DoOnNextAction and DoOnTerminateAction are named with the list type.

fun ResponseFunc(request: BaseFetchRequest<*, *>) = request.checkAuthorizationStep()

/**
 * Returns the one shared Func1 on every call, so calling it in each chain builds nothing new.
 */
fun ProcessApiResponseFunc(): Func1<ResponseBody, String> = bodyToStringStep

fun <R : AbstractModel> FlatMapLevelFunc(request: BaseFetchRequest<*, R>, level: Int) = request.dependenciesStep(level)

fun <L : List<AbstractModel>> DoOnNextAction(request: BaseFetchRequest<*, *>): Action1<L> =
        Action1 { result -> request.updateAppCache(result) }

fun <L> DoOnTerminateAction(request: BaseFetchRequest<*, *>, level: Int): Action0 = request.hideLoaderStep(level)
