/*
 * Defers SaveDataCallable until subscription, so the response JSON is parsed, written to its file
 * and then emitted unchanged for ConvertToObjectFunc.
 */
package com.taldavel.android.events.lib.webservice.requests.about

import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest

import rx.Observable
import rx.functions.Func1

class ParseDataFunc<T : Any, R : AbstractModel>(private val request : BaseFetchRequest<T,R>) : Func1<String, Observable<String>> {

    override fun call(data: String): Observable<String> {
        return Observable.fromCallable(SaveDataCallable(request,data))
    }
}
