/*
 * Retrofit GET whose last segment, action, selects the favorite operation on speaker speakerId,
 * with the body converted to a String.
 */
package com.taldavel.android.events.lib.webservice.requests.organizations

import retrofit2.http.GET
import rx.Observable

interface ISpeakersFavoriteRequest {

    @GET("{id}/speakers/{speakerId}/{action}")
    fun call(@retrofit2.http.Path("id") id: Any, @retrofit2.http.Path("speakerId") speakerId: Int, @retrofit2.http.Path("action") action: String): Observable<String>
}
