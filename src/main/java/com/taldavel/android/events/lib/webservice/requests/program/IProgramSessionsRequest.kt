package com.taldavel.android.events.lib.webservice.requests.program

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Interface relative to ProgramSessions manager
 */

interface IProgramSessionsRequest {

    /**
     * Request to retrieve sessions
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/program/sessions")
    fun getItems(@Path("id") id: Any, @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>

}
