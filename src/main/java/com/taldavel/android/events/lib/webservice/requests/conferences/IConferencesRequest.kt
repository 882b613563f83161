/*
 * Retrofit GET of {id}/conferences with an If-Modified-Since header, returning the raw Response so
 * callers can check the status before reading the body.
 */
package com.taldavel.android.events.lib.webservice.requests.conferences

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import rx.Observable

interface IConferencesRequest {
    @GET("{id}/conferences")
    fun getItems(
        @retrofit2.http.Path("id") id: Any,
        @Header("If-Modified-Since") lastModif: String
    ): Observable<Response<ResponseBody>>
}
