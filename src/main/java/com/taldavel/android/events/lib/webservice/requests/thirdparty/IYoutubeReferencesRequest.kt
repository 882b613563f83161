package com.taldavel.android.events.lib.webservice.requests.thirdparty

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

/**
 * Retrofit interface for "{id}/third_party/youtubes"; the body stays unparsed, so callers decode
 * it and check the status.
 */
interface IYoutubeReferencesRequest {

    /**
     * Request to retrieve all youtube references
     *
     * @param lastModif
     * Date of last modification
     */
    @GET("{id}/third_party/youtubes")
    fun getItems(@Path("id") id: Any, @Header("If-Modified-Since") lastModif: String): Observable<Response<ResponseBody>>

}
