package com.taldavel.android.events.lib.webservice.requests.surveys

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Retrofit interface for "{id}/survey/question_types"; the raw Response keeps status and headers
 * available for the caller.
 */
interface ISurveyQuestionTypesRequest {

    /**
     * Request to retrieve question types
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/survey/question_types")
    fun getItems(@Path("id") id: Any, @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>

}
