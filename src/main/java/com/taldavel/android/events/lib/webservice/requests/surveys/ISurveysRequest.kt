package com.taldavel.android.events.lib.webservice.requests.surveys

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Retrofit interface for "{id}/survey/questionnaires"; lastModif is sent as If-Modified-Since, so
 * a 304 reply can come back.
 */
interface ISurveysRequest {

    /**
     * Request to retrieve questionnaires
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/survey/questionnaires")
    fun getItems(@Path("id") id: Any, @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>

}
