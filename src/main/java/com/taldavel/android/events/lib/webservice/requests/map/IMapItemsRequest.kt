package com.taldavel.android.events.lib.webservice.requests.map

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import rx.Observable

/**
 * Interface to call all the maps
 */
interface IMapItemsRequest {

    /**
     * id fills the first path segment, and the raw Response lets the caller see an HTTP status
     * such as 304 without the call erroring.
     */
    @GET("{id}/map/items")
    fun getItems(
        @retrofit2.http.Path("id") id: Any,
        @Header("If-Modified-Since") lastModif: String
    ): Observable<Response<ResponseBody>>
}
