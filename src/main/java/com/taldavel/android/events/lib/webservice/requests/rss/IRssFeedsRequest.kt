package com.taldavel.android.events.lib.webservice.requests.rss

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Retrofit interface for rss feeds; path is inserted unescaped, so it may hold slashes spanning
 * several URL segments.
 */
interface IRssFeedsRequest {

    /**
     * Request to retrieve all rss feeds references
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/{path}")
    fun getItems(@Path("id") id: Any,
                 @Path(value = "path", encoded = true) path: Any,
                 @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>
}
