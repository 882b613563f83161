/*
 * Wraps cache writing as a flatMap step: each response string becomes an observable that runs
 * CacheWriteCallable when subscribed.
 */
package com.taldavel.android.events.lib.webservice.requests.map

import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import rx.Observable
import rx.functions.Func1

class CacheWriteObservable(private val request: BaseFetchRequest<*, *>) : Func1<String, Observable<String>> {

    override fun call(it: String) = Observable.fromCallable(CacheWriteCallable(request, it))
}
