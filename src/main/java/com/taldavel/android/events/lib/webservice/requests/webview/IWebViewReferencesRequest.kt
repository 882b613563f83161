package com.taldavel.android.events.lib.webservice.requests.webview

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Interface relative to WebViewReferences manager
 *
 */

interface IWebViewReferencesRequest {

    /**
     * Request to retrieve all webview references
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/{reference}")
    fun getItems(@Path("id") id: Any,
            @Path(value = "reference", encoded = true) reference: Any,
            @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>
}
