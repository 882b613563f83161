package com.taldavel.android.events.lib.webservice.requests.program

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Interface relative to ProgramDays manager
 *
 */

interface IProgramDaysRequest {

    /**
     * Request to retrieve days
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/program/days")
    fun getItems(@Path("id") id: Any, @Header("If-Modified-Since") lastModif: String ): Observable<Response<ResponseBody>>

}
