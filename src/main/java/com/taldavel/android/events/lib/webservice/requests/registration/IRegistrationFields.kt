package com.taldavel.android.events.lib.webservice.requests.registration

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Retrofit interface for "{id}/registration/fields"; the raw Response lets callers see the status,
 * including a 304 reply.
 */
interface IRegistrationFields {

    /**
     * Request to retrieve registration fields
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/registration/fields")
    fun getItems(@Path("id") id: Any, @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>

}
