package com.taldavel.android.events.lib.webservice.requests.products

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Interface relative to ProductDocuments manager
 *
 */
interface IProductDocumentsRequest {
    /**
     * Request to retrieve product documents
     *
     * @param lastModif
     *            Date of last modification
     */
    @GET("{id}/{path}")
    fun getItems(@Path("id") id: Any,
                 @Path(value = "path", encoded = true) path: Any,
                 @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>
}
