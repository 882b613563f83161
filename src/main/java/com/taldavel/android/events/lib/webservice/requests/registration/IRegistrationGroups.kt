package com.taldavel.android.events.lib.webservice.requests.registration

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Retrofit interface for "{id}/registration/groups"; id is turned into text by Retrofit, and the
 * status stays visible.
 */
interface IRegistrationGroups {

    /**
     * Request to retrieve registration groups
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/registration/groups")
    fun getItems(@Path("id") id: Any, @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>

}
