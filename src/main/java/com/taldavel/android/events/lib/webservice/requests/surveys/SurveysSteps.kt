package com.taldavel.android.events.lib.webservice.requests.surveys

import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.bodyToStringStep
import com.taldavel.android.events.lib.webservice.requests.checkAuthorizationStep
import com.taldavel.android.events.lib.webservice.requests.dependenciesStep
import com.taldavel.android.events.lib.webservice.requests.hideLoaderStep
import com.taldavel.android.events.lib.webservice.requests.showLoaderStep
import com.taldavel.android.events.lib.webservice.requests.updateAppCacheStep
import okhttp3.ResponseBody
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

// The names the surveys requests give to the steps of BaseFetchRequest's chain (see
// FetchSteps.kt). SurveyQuestionnairesRequest and SurveyQuestionTypesRequest import theirs from
// FetchSteps.kt.

// ---- SurveyQuestionsRequest ----

/** Runs inside its skipFrame { } and shows the loader at once. */
fun BaseFetchRequest<*, *>.doSpecificResultTransformation() = showLoader()

val processApiResponse: Func1<ResponseBody, String> = bodyToStringStep

/** The resources a request got, with the level it ran at. */
class ResourceMap<R : AbstractModel>(val resources: List<R>, val level: Int)

/**
 * Step 4 run inside a fromCallable: resolves the links of resources and waits until they are
 * assigned, so the list that follows carries its dependencies.
 */
fun <R : AbstractModel> BaseFetchRequest<*, R>.processResources(resources: List<R>, level: Int) {
    processDependencies(resources, level).toBlocking().last()
}

/** The list to emit once processResources has run: the resources themselves. */
fun <R : AbstractModel> BaseFetchRequest<*, R>.onResultTransformation(map: ResourceMap<R>): List<R> = map.resources

val <R : AbstractModel> BaseFetchRequest<*, R>.onResultReturnBlock: Action1<List<R>?>
    get() = updateAppCacheStep()

/**
 * SurveyQuestionsRequest hands no level to its terminate step, so this hides the loader whenever
 * the request ends, as a top-level request does.
 */
val BaseFetchRequest<*, *>.terminationBlock: Action0
    get() = hideLoaderStep(0)

/** A list for the log: its items joined by commas. */
fun List<*>.asString(): String = joinToString()

// ---- SurveySectionsRequest ----

fun BaseFetchRequest<*, *>.fetchSkipFrame() = showLoaderStep()

fun BaseFetchRequest<*, *>.fetchMap() = checkAuthorizationStep()

fun <R : AbstractModel> BaseFetchRequest<*, R>.fetchFlatMap(level: Int) = dependenciesStep(level)

fun <R : AbstractModel> BaseFetchRequest<*, R>.fetchDoOnNext() = updateAppCacheStep()

fun BaseFetchRequest<*, *>.fetchTerminate(level: Int) = hideLoaderStep(level)

/** key, keyParams and isMedia called as functions, as SurveySectionsRequest does. */
fun BaseFetchRequest<*, *>.getKey(): String = key

fun BaseFetchRequest<*, *>.getKeyParams(): String = keyParams

fun BaseFetchRequest<*, *>.isMedia(): Boolean = isMedia
