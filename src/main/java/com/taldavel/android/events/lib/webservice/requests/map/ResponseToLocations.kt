package com.taldavel.android.events.lib.webservice.requests.map

import com.taldavel.android.events.lib.model.Location
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.ProcessApiResponse
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable
import rx.Statement
import rx.functions.Func1

/**
 * Runs after ExecuteMapResponse. Errors thrown in any branch flow on to ErrorFallback.
 */
class ResponseToLocations(private val request: BaseFetchRequest<*, *>) : Func1<Response<ResponseBody>, Observable<List<Location>>> {

    // A successful response is stored to file and parsed; otherwise the data comes
    // from the local file when the app cache is empty, or from the app cache.
    override fun call(response: Response<ResponseBody>): Observable<List<Location>> {
        // The condition is evaluated at subscription, and only the chosen branch's callable runs.
        return Statement.ifThen(ResponseSuccessCheck(response),
                Observable.just(response.body())
                        .map(ProcessApiResponse)
                        .flatMap(CacheWriteObservable(request))
                        .map(ParseResponseBody(request)),
                Statement.ifThen(IsCacheEmptyCheck(request),
                        Observable.fromCallable(ReadFromFileCallable(request)),
                        Observable.fromCallable(ReadFromCacheCallable(request))))
    }
}
