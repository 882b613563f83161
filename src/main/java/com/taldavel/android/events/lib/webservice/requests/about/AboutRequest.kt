/*
 * Fetches the About list through Retrofit on an io thread, turning the response into About objects
 * or falling back to the stored JSON file or AppCache, and delivers it on the main thread. The
 * built pipeline is kept in requests, so callers with the same cache key reuse it.
 */
package com.taldavel.android.events.lib.webservice.requests.about

import android.content.Context

import com.taldavel.android.events.lib.model.About
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString

import java.util.Locale

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AboutRequest(context: Context , isCatalog: Boolean , vararg id: Any?) : BaseFetchRequest<IAboutRequest, About>(context,isCatalog, *id) {

    init {
        eventsApi = retrofit(hostConferenceUrl).create(IAboutRequest::class.java);

        mediaApi = retrofit(hostCatalogUrl).create(IAboutRequest::class.java);

        rootApi = retrofit("$hostUrl/").create(IAboutRequest::class.java)

    }

    override val key: String
        get() = "about"



    override fun execute(level : Int): Observable<List<About>> {

        // The file name is keyParams, or key when keyParams is blank, with '/' turned into '_'
        // plus '.json', e.g. 'about.json'; that file's time is sent in HTTP date format, US
        // locale, GMT.
        val apiCallObservable = api.getItems(
                params[0],
                calendarWithTime(Storage.getLocalFileLastModified(context,
                        Storage.getAbsoluteFilePath(isMedia, context)+"" + (if(keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")+".json")).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")
        )

        skipFrame { d("Fetching $key") }

        // reuse a pending request for the same cache key
        var cKey = makeCacheKey()
        // apiCallObservable is built on every call but used only when requests has no entry for
        // this key.
        var apiCall = if (requests[cKey] != null) {
            requests[cKey] as Observable<List<About>>
        }
        else {


            // cache() sits before observeOn, so the upstream runs once and replays, while
            // doOnTerminate runs per subscriber on the main thread; errors from FlatMapLevelFunc
            // onward skip ErrorHandlerFunc.
            val apiCallTmp = apiCallObservable.subscribeOn(Schedulers.io()) // subscribe on io thread

                    .map(ResponseFunc(this))

                    .flatMap(ProcessResponseFunc(this)) // use the response if successful, else fall back to file or cache

                    .onErrorResumeNext(ErrorHandlerFunc(this)) // on error fall back to file or cache

                    .flatMap(FlatMapLevelFunc(this ,level))

                    .doOnNext(DoOnNextAction<List<About>>(this))

                    .cache() // replay the result to later subscribers

                    .observeOn(AndroidSchedulers.mainThread()) // deliver results on main thread
                    .doOnTerminate(DoOnTerminateAction<List<About>>(this, level))

            requests.put(cKey, apiCallTmp)

            apiCallTmp
        }

        return apiCall
    }
}
