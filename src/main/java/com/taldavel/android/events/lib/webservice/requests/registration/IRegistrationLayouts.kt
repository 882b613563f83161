package com.taldavel.android.events.lib.webservice.requests.registration

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Retrofit interface for "{id}/registration/layouts"; lastModif goes out as If-Modified-Since, so
 * the server can reply 304.
 */
interface IRegistrationLayouts {

    /**
     * Request to retrieve registration layouts
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/registration/layouts")
    fun getItems(@Path("id") id: Any, @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>

}
