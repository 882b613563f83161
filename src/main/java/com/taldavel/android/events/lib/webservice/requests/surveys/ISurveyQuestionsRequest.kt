/*
 * Declares a Retrofit GET request that sends lastModif as If-Modified-Since and emits the unparsed
 * HTTP response through an RxJava Observable.
 */
package com.taldavel.android.events.lib.webservice.requests.surveys

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * The path value is inserted without URL encoding, so a value like a/b keeps its slash.
 */
interface ISurveyQuestionsRequest {

    /**
     * Request to retrieve questions
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/{path}")
    fun getItems(@Path("id") id: Any,
                 @Path(value = "path", encoded = true) path: Any,
                 @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>
}
