/*
 * Retrofit GET of {id}/attendees that appends nbIceBreaker as the icebreaker query parameter and
 * sends If-Modified-Since, returning the raw Response.
 */
package com.taldavel.android.events.lib.webservice.requests.icebreaker

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import rx.Observable

interface IIceBreakerParticipantsRequest {

    @GET("{id}/attendees")
    fun getItems(
        @retrofit2.http.Path("id") id: Any,
        @Query("icebreaker") nbIceBreaker: Any,
        @Header("If-Modified-Since") lastModif: String
    ): Observable<Response<ResponseBody>>
}
