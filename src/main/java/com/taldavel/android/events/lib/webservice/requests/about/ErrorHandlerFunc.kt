/*
 * Answers any error raised before onErrorResumeNext in AboutRequest by logging it and loading the
 * stored JSON file if the AppCache list for the key is empty, else that list.
 */
package com.taldavel.android.events.lib.webservice.requests.about

import com.taldavel.android.events.lib.model.About
import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.commonlibs.e

import rx.Observable
import rx.Statement
import rx.functions.Func1

class ErrorHandlerFunc<T : Any, R : AbstractModel>(private val request : BaseFetchRequest<T,R>) : Func1<Throwable, Observable<out List<About>>> {

    override fun call(error: Throwable?): Observable<List<About>> {
        request.e("Connexion Error:", error)
        error?.printStackTrace()

        // The condition is checked at subscription and fromCallable defers each load, so only one
        // source is read.
        return Statement.ifThen(ErrorIsCacheEmptyFunc(request),
                Observable.fromCallable(ErrorLoadFromFileCallable(request)),
                Observable.fromCallable(ErrorLoadFromCacheCallable(request))
        )
    }
}
