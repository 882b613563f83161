/*
 * Retrofit GET whose last segment, action, selects the favorite operation on organization orgId,
 * with the body converted to a String.
 */
package com.taldavel.android.events.lib.webservice.requests.organizations

import retrofit2.http.GET
import rx.Observable

interface IOrganizationsFavoriteRequest {

    @GET("{id}/organization/items/{orgId}/{action}")
    fun call(@retrofit2.http.Path("id") id: Any, @retrofit2.http.Path("orgId") orgId: Int, @retrofit2.http.Path("action") action: String): Observable<String>
}
