/*
 * Retrofit GET of {id}/configuration that returns the raw Response and sends If-Modified-Since,
 * plus a fixed Cache-Control: no-cache header asking caches to revalidate instead of serving a
 * stored copy.
 */
package com.taldavel.android.events.lib.webservice.requests.configurations

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import rx.Observable

interface IConfigurationRequest {
    @Headers("Cache-Control: no-cache")
    @GET("{id}/configuration")
    fun getItems(
        @retrofit2.http.Path("id") id: Any,
        @Header("If-Modified-Since") lastModif: String
    ): Observable<Response<ResponseBody>>
}
