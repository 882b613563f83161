package com.taldavel.android.events.lib.webservice.requests.thirdparty

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Retrofit interface for "{id}/third_party/twitters"; the raw Response lets callers check the
 * status, such as a 304 reply.
 */
interface ITwitterReferencesRequest {

    /**
     * Request to retrieve all twitter references
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/third_party/twitters")
    fun getItems(@Path("id") id: Any, @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>

}
