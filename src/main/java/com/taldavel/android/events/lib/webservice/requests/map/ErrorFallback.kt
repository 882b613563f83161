/*
 * Recovers the locations stream from any upstream error by logging it and printing its stack
 * trace, then returning stored data instead.
 */
package com.taldavel.android.events.lib.webservice.requests.map

import com.taldavel.android.events.lib.model.Location
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.commonlibs.e
import rx.Observable
import rx.Statement
import rx.functions.Func1

class ErrorFallback(private val request: BaseFetchRequest<*, *>) : Func1<Throwable, Observable<out List<Location>>> {

    override fun call(it: Throwable): Observable<List<Location>> {
        e(request, "Connexion Error:", it)
        it.printStackTrace()

        // The cache is checked at subscription: an empty app cache list for the key means the JSON
        // file is read, otherwise the cached list.
        return Statement.ifThen(IsCacheEmptyFallbackCheck(request),
                Observable.fromCallable(ReadFromFileFallbackCallable(request)),
                Observable.fromCallable(ReadFromCacheFallbackCallable(request)))
    }
}
