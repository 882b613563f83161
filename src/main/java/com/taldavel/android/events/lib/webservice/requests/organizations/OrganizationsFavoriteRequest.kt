/*
 * Adds or removes an organization favorite on the server. init builds one
 * IOrganizationsFavoriteRequest proxy per host URL, and executeAdd or executeRemove puts the
 * matching constant into the {action} segment and runs the call on the IO scheduler.
 */
package com.taldavel.android.events.lib.webservice.requests.organizations

import android.content.Context
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import rx.Observable
import rx.schedulers.Schedulers

class OrganizationsFavoriteRequest(context: Context, isCatalog: Boolean, vararg params: Any): BaseRequest<IOrganizationsFavoriteRequest,String>(context, isCatalog, *params) {
    private val ADD = "add_favorite"
    private val REMOVE = "remove_favorite"

    init {
        this.eventsApi = retrofit(hostConferenceUrl).create(IOrganizationsFavoriteRequest::class.java)
        this.mediaApi = retrofit(hostCatalogUrl).create(IOrganizationsFavoriteRequest::class.java)
        // The slash is appended so that this base URL ends with one, as Retrofit requires of every
        // base URL.
        this.rootApi = retrofit(hostUrl + "/").create(IOrganizationsFavoriteRequest::class.java)
    }

    /**
     * Nothing is sent until subscription; params[0] fills {id}, so for orgId 42 the path becomes
     * {id}/organization/items/42/add_favorite.
     */
    fun executeAdd(orgId: Int): Observable<String> {
        return api.call(params[0], orgId, ADD).subscribeOn(Schedulers.io())

    }

    fun executeRemove(orgId: Int): Observable<String> {
        return api.call(params[0], orgId, REMOVE).subscribeOn(Schedulers.io())
    }
}
