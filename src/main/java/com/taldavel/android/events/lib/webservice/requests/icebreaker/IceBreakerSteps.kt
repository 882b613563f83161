package com.taldavel.android.events.lib.webservice.requests.icebreaker

import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable

// The names IceBreakerParticipantsRequest gives to the steps of BaseFetchRequest's chain. Each
// runs the step on the spot, inside that request's own lambdas.

fun BaseFetchRequest<*, *>.handleBeforeApiCall() = showLoader()

fun BaseFetchRequest<*, *>.handleAfterApiCall(response: Response<ResponseBody>): Response<ResponseBody> = checkAuthorization(response)

fun <R : AbstractModel> BaseFetchRequest<*, R>.handleSuccess(data: List<R>, level: Int): Observable<List<R>> = processDependencies(data, level)

fun <R : AbstractModel> BaseFetchRequest<*, R>.handleFinally(result: List<R>) = updateAppCache(result)

fun BaseFetchRequest<*, *>.handleDoOnTerminate(level: Int) = hideLoader(level)
