/*
 * Retrofit GET of {id}/about/pages that sends lastModif as If-Modified-Since and returns the raw
 * response, so callers see both the status and the body.
 */
package com.taldavel.android.events.lib.webservice.requests.about

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import rx.Observable

interface IAboutRequest {
    @GET("{id}/about/pages")
    fun getItems(
        @retrofit2.http.Path("id") id: Any,
        @Header("If-Modified-Since") lastModif: String
    ): Observable<Response<ResponseBody>>
}
