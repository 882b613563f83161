package com.taldavel.android.events.lib.webservice.requests

import com.taldavel.android.events.lib.model.AbstractModel
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

/*
 * The steps of BaseFetchRequest's chain in the forms the Rx operators take. Each step is written
 * once in BaseFetchRequest (showLoader, checkAuthorization, processApiResponse,
 * processDependencies, updateAppCache, hideLoader); the forms below only hand on to it.
 *
 * Some request files call these forms by their own names; the others call them under many names.
 * The names they import from this package are declared at the end of this file; the names they
 * use without an import are declared in a small Steps.kt in their own package.
 */

/**
 * The one body-to-String conversion. A null body throws, which sends the chain to its cache
 * fallback.
 */
fun bodyToString(body: ResponseBody): String = body.string()

/** Step 1, for skipFrame: shows the loader. */
fun BaseFetchRequest<*, *>.showLoaderStep(): () -> Unit = { showLoader() }

/** Step 2, for map: a 401 clears the login token; the response is passed on. */
fun BaseFetchRequest<*, *>.checkAuthorizationStep(): Func1<Response<ResponseBody>, Response<ResponseBody>> =
        Func1 { response -> checkAuthorization(response) }

/** Step 3, for map: the body as a String. */
val bodyToStringStep: Func1<ResponseBody, String> = Func1 { body -> bodyToString(body) }

/**
 * Step 4, for flatMap: resolves the links of the items. It takes the nullable list some chains
 * type their cache reads with; a null list counts as empty.
 */
fun <R : AbstractModel> BaseFetchRequest<*, R>.dependenciesStep(level: Int): Func1<List<R>?, Observable<List<R>>> =
        Func1 { data -> processDependencies(data.orEmpty(), level) }

/** Step 5, for doOnNext: stores the result in the in-memory cache (a null list changes nothing). */
fun <R : AbstractModel> BaseFetchRequest<*, R>.updateAppCacheStep(): Action1<List<R>?> =
        Action1 { result -> updateAppCache(result) }

/** Step 6, for doOnTerminate: hides the loader when the top-level request ends. */
fun BaseFetchRequest<*, *>.hideLoaderStep(level: Int): Action0 = Action0 { hideLoader(level) }

// ---- Names that request files import from this package ----

// MapLocationsRequest, ProgramDaysRequest, SurveyQuestionnairesRequest
fun ExecuteSkipFrame(request: BaseFetchRequest<*, *>) = request.showLoaderStep()
fun ExecuteMapResponse(request: BaseFetchRequest<*, *>) = request.checkAuthorizationStep()
fun <R : AbstractModel> ExecuteFlatMap(request: BaseFetchRequest<*, R>, level: Int) = request.dependenciesStep(level)
fun <R : AbstractModel> ExecuteFlatMapLevel(request: BaseFetchRequest<*, R>, level: Int) = request.dependenciesStep(level)
fun <R : AbstractModel> ExecuteLevelFlatMap(request: BaseFetchRequest<*, R>, level: Int) = request.dependenciesStep(level)
fun <R : AbstractModel> ExecuteDoOnNext(request: BaseFetchRequest<*, R>) = request.updateAppCacheStep()
fun ExecuteDoOnTerminate(request: BaseFetchRequest<*, *>, level: Int) = request.hideLoaderStep(level)

// ProgramDaysRequest, ProgramSessionsRequest, RegistrationFieldsRequest,
// SurveyQuestionnairesRequest, map/ResponseToLocations
val ProcessApiResponse: Func1<ResponseBody, String> = bodyToStringStep

// ProgramSessionsRequest
fun FetchSkipFrame(request: BaseFetchRequest<*, *>) = request.showLoaderStep()
fun FetchResponseMap(request: BaseFetchRequest<*, *>) = request.checkAuthorizationStep()
fun <R : AbstractModel> FetchFlatMap(request: BaseFetchRequest<*, R>, level: Int) = request.dependenciesStep(level)
fun <R : AbstractModel> FetchDoOnNext(request: BaseFetchRequest<*, R>) = request.updateAppCacheStep()
fun FetchDoOnTerminate(request: BaseFetchRequest<*, *>, level: Int) = request.hideLoaderStep(level)

// RegistrationFieldsRequest
fun SkipFrameAction(request: BaseFetchRequest<*, *>) = request.showLoaderStep()
fun ResponseMapper(request: BaseFetchRequest<*, *>) = request.checkAuthorizationStep()
fun <R : AbstractModel> LevelFlatMap(request: BaseFetchRequest<*, R>, level: Int) = request.dependenciesStep(level)
fun <R : AbstractModel> NextAction(request: BaseFetchRequest<*, R>) = request.updateAppCacheStep()
fun TerminateAction(request: BaseFetchRequest<*, *>, level: Int) = request.hideLoaderStep(level)

// ProductDocumentsRequest: these run the step on the spot, inside its own lambdas.
fun BaseFetchRequest<*, *>.skipFrameAction() = showLoader()
fun <U : Response<ResponseBody>> BaseFetchRequest<*, *>.mapResponseAction(response: U): U = checkAuthorization(response)
fun processApiResponseAction(body: ResponseBody): String = bodyToString(body)
fun <R : AbstractModel> BaseFetchRequest<*, R>.flatMapLevelAction(data: List<R>, level: Int): Observable<List<R>> = processDependencies(data, level)
fun <R : AbstractModel> BaseFetchRequest<*, R>.doOnNextAction(result: List<R>) = updateAppCache(result)
fun BaseFetchRequest<*, *>.doOnTerminateAction(level: Int) = hideLoader(level)
