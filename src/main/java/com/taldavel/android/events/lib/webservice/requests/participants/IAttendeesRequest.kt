package com.taldavel.android.events.lib.webservice.requests.participants

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Interface relative to Attendees manager
 *
 */

interface IAttendeesRequest {

    /**
     * Request to retrieve attendees
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/attendees")
    fun getItems(@Path("id") id: Any, @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>

}
