package com.taldavel.android.events.lib.webservice.requests.products

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Retrofit interface for "{id}/store/categories"; the raw Response lets callers check the status,
 * such as a 304 reply.
 */
interface IProductCategoriesRequest {

    /**
     * Request to retrieve product categories
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/store/categories")
    fun getItems(@Path("id") id: Any, @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>
}
