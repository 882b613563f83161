package com.taldavel.android.events.lib.webservice.requests.rss

import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import rx.Observable

// The names RssFeedsRequest gives to steps 4 to 6 of BaseFetchRequest's chain. Each runs the step
// on the spot, inside that request's own lambdas.

fun <R : AbstractModel> BaseFetchRequest<*, R>.onNext(apiData: List<R>, level: Int): Observable<List<R>> = processDependencies(apiData, level)

fun <R : AbstractModel> BaseFetchRequest<*, R>.updateList(apiData: List<R>) = updateAppCache(apiData)

fun BaseFetchRequest<*, *>.onCompleted(level: Int) = hideLoader(level)
