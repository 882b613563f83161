/*
 * Adds or removes a speaker favorite on the server. init builds one ISpeakersFavoriteRequest proxy
 * per host URL, and executeAdd or executeRemove puts the matching constant into the {action}
 * segment and runs the call on the IO scheduler.
 */
package com.taldavel.android.events.lib.webservice.requests.organizations

import android.content.Context
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import rx.Observable
import rx.schedulers.Schedulers

class SpeakersFavoriteRequest(context: Context, isCatalog: Boolean, vararg params: Any): BaseRequest<ISpeakersFavoriteRequest,String>(context, isCatalog, *params) {
    private val ADD = "add_favorite"
    private val REMOVE = "remove_favorite"

    init {
        this.eventsApi = retrofit(hostConferenceUrl).create(ISpeakersFavoriteRequest::class.java)
        this.mediaApi = retrofit(hostCatalogUrl).create(ISpeakersFavoriteRequest::class.java)
        // The slash is appended so that this base URL ends with one, as Retrofit requires of every
        // base URL.
        this.rootApi = retrofit(hostUrl + "/").create(ISpeakersFavoriteRequest::class.java)
    }

    /**
     * Nothing is sent until subscription; params[0] fills {id}, so for speakerId 7 the path
     * becomes {id}/speakers/7/add_favorite.
     */
    fun executeAdd(speakerId: Int): Observable<String> {
        return api.call(params[0], speakerId, ADD).subscribeOn(Schedulers.io())

    }

    fun executeRemove(speakerId: Int): Observable<String> {
        return api.call(params[0], speakerId, REMOVE).subscribeOn(Schedulers.io())
    }
}
