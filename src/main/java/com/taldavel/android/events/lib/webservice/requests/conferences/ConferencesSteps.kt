/*
 * Extension aliases the conferences requests use to build their chain steps from inside the
 * request. Each hands to the matching builder in the requests package, and the two body-to-String
 * values are one shared Func1.
 */
package com.taldavel.android.events.lib.webservice.requests.conferences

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

// The names the conferences requests give to the steps of BaseFetchRequest's chain (see
// FetchSteps.kt).

// ConferenceConfigurationsRequest
fun BaseFetchRequest<*, *>.executeSkipFrame() = showLoaderStep()

fun BaseFetchRequest<*, *>.executeMapResponse() = checkAuthorizationStep()

/**
 * Same object as processApiResponseMapper, so either name gives the same step.
 */
val processApiResponse: Func1<ResponseBody, String> = bodyToStringStep

/**
 * For flatMap: a null list counts as empty before the links are resolved at level.
 */
fun <R : AbstractModel> BaseFetchRequest<*, R>.executeFlatMapLevel(level: Int) = dependenciesStep(level)

fun <R : AbstractModel> BaseFetchRequest<*, R>.executeDoOnNext() = updateAppCacheStep()

fun BaseFetchRequest<*, *>.executeDoOnTerminate(level: Int) = hideLoaderStep(level)

// ConferencesRequest
val processApiResponseMapper: Func1<ResponseBody, String> = bodyToStringStep
