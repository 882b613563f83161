/*
 * Retrofit GET of {id}/conferences, the same path IConferencesRequest uses, with an
 * If-Modified-Since header and the raw Response returned to the caller.
 */
package com.taldavel.android.events.lib.webservice.requests.conferences

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import rx.Observable

interface IConferenceConfigurationsRequest {
    @GET("{id}/conferences")
    fun getItems(
        @retrofit2.http.Path("id") id: Any,
        @Header("If-Modified-Since") lastModif: String
    ): Observable<Response<ResponseBody>>
}
