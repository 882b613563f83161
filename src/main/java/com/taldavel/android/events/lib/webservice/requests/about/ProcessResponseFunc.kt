/*
 * Picks the source by HTTP status: below 300 the body becomes a string, is saved to its file and
 * parsed into About objects; otherwise the stored file or AppCache list is loaded.
 */
package com.taldavel.android.events.lib.webservice.requests.about

import com.taldavel.android.events.lib.model.About
import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest

import okhttp3.ResponseBody

import retrofit2.Response

import rx.Observable
import rx.Statement
import rx.functions.Func0
import rx.functions.Func1

class ProcessResponseFunc<T : Any, R : AbstractModel>(private val request : BaseFetchRequest<T,R>) : Func1<Response<ResponseBody>, Observable<List<About>>>{

    override fun call(response: Response<ResponseBody>): Observable<List<About>> {
        val successFunc : Func0<Boolean> = ResponseSuccessFunc<R>(response)

        // The chain is assembled here but runs only if ifThen picks it on success.
        val next : Observable<List<About>> = Observable.just(response.body())
                .map(ProcessApiResponseFunc() ) // Process response json to string
                .flatMap (ParseDataFunc(request) ) // Save response json to file
                .map(ConvertToObjectFunc(request) ) // Convert response string to objects

        val error : Observable<List<About>> = Statement.ifThen(IsCacheEmptyFunc(request),
                Observable.fromCallable(LoadFromFileCallable(request)),
                Observable.fromCallable(LoadFromCacheCallable(request))
        )

        // E.g. 200 or 204 takes next, while 304 or 500 takes the fallback without raising an
        // error.
        return Statement.ifThen(successFunc, next, error )

    }
}
