package com.taldavel.android.events.lib.webservice.requests.informations

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import rx.Observable

/**
 * Web service call to fetch the informations
 */
interface IInformationsRequest {

    /**
     * Path id and the If-Modified-Since value come from the caller, and the raw Response lets the
     * caller read the status and the body itself.
     */
    @GET("{id}/information")
    fun getItems(
        @retrofit2.http.Path("id") id: Any,
        @Header("If-Modified-Since") lastModif: String
    ) : Observable<Response<ResponseBody>>
}
