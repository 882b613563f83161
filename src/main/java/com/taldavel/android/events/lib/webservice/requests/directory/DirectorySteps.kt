/*
 * Top-level aliases that DirectoryItemsRequest calls as name(to = this), with the request passed
 * as an argument instead of as a receiver. Each returns the Rx function the matching builder in
 * the requests package makes, and processApiResponse is the shared body-to-String Func1.
 */
package com.taldavel.android.events.lib.webservice.requests.directory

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

// The names the directory requests give to the steps of BaseFetchRequest's chain (see
// FetchSteps.kt). to is the request the step belongs to.

fun skipFrameCallback(to: BaseFetchRequest<*, *>) = to.showLoaderStep()

fun mapApiResponse(to: BaseFetchRequest<*, *>) = to.checkAuthorizationStep()

val processApiResponse: Func1<ResponseBody, String> = bodyToStringStep

/**
 * For flatMap: a null list counts as empty, and level goes on to processDependencies.
 */
fun <R : AbstractModel> flatMapResult(to: BaseFetchRequest<*, R>, level: Int) = to.dependenciesStep(level)

fun <R : AbstractModel> doOnNextAction(to: BaseFetchRequest<*, R>) = to.updateAppCacheStep()

/**
 * In DirectoryItemsRequest this follows observeOn(AndroidSchedulers.mainThread()), so hideLoader
 * runs on the main thread.
 */
fun doOnTerminateAction(to: BaseFetchRequest<*, *>, level: Int) = to.hideLoaderStep(level)
