/*
 * Two Retrofit GETs of directory items, both returning the raw Response and sending
 * If-Modified-Since; one variant puts id first in the path and the other does not.
 */
package com.taldavel.android.events.lib.webservice.requests.directory

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import rx.Observable

interface IDirectoryItemsRequest {
    @GET("{id}/directory/items")
    fun getItemsWithId(
        @retrofit2.http.Path("id") id: Any,
        @Header("If-Modified-Since") lastModif: String
    ): Observable<Response<ResponseBody>>

    /**
     * No leading slash and no id segment, so this path resolves straight under the base URL's
     * path.
     */
    @GET("directory/items")
    fun getItems(
        @Header("If-Modified-Since") lastModif: String
    ): Observable<Response<ResponseBody>>
}
