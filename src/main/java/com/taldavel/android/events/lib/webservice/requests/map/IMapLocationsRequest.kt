package com.taldavel.android.events.lib.webservice.requests.map

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import rx.Observable

/**
 * Web service call to fetch the locations for one map
 */
interface IMapLocationsRequest {

    /**
     * With encoded = true, slashes in path stay separators, so "a/b" becomes two segments instead
     * of "a%2Fb".
     */
    @GET("{id}/{path}")
    fun getItems(
            @retrofit2.http.Path("id") id: Any,
            @retrofit2.http.Path("path", encoded = true) path: Any,
            @Header("If-Modified-Since") lastModif: String
    ): Observable<Response<ResponseBody>>
}
