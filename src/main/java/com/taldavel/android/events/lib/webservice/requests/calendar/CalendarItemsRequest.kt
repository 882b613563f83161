/*
 * Fetches the calendar items for an id and keeps a local JSON copy of them. The copy's
 * modification time is sent to the server as an HTTP date, and the copy or the in-memory app cache
 * is used whenever the response is not a success or the call fails. The constructor builds three
 * Retrofit APIs. execute then builds one RxJava chain: it maps the raw response, branches on its
 * status code, stores and parses fresh bodies, and applies the level handling. That chain is
 * cached per cache key in requests, so callers with the same key share one call and its replayed
 * result.
 */
package com.taldavel.android.events.lib.webservice.requests.calendar

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.CalendarItem
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString
import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func0
import rx.schedulers.Schedulers
import java.util.Locale

internal class CalendarItemsRequest(context: Context,
                                    isCatalog: Boolean,
                                    vararg id: Any) : BaseFetchRequest<ICalendarItemsRequest, CalendarItem>(context, isCatalog, *id) {
    /**
     * Doubles as the app cache key and as the local file name when keyParams is blank; the file
     * name swaps "/" for "_", so keyParams "a/b" gives "a_b.json".
     */
    override val key: String
        get() = "calendar_items"

    init {
        eventsApi = retrofit(hostConferenceUrl).create(ICalendarItemsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(ICalendarItemsRequest::class.java)
        // Retrofit requires a base URL ending in "/", which is why one is appended to hostUrl.
        rootApi = retrofit("$hostUrl/").create(ICalendarItemsRequest::class.java)
    }

    override fun execute(level: Int): Observable<List<CalendarItem>> {
        // last modification time of the local copy, sent to the server as an HTTP date in GMT
        val lastModified = Storage.getLocalFileLastModified(context, Storage.getAbsoluteFilePath(isMedia, context) + (if(keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json")
        // Locale.US keeps the day and month names in English whatever the device locale is, so the
        // header format stays fixed.
        val apiCallObservable = api.getItems(params[0], calendarWithTime(lastModified).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))

        skipFrame(skipFrameCallback())
        val cacheKey = makeCacheKey()
        // reuse a pending request with the same cache key, otherwise build a new one
        val mCall = requests[cacheKey] as Observable<List<CalendarItem>>? ?: apiCallObservable.subscribeOn(Schedulers.io()).map(mapResponseBody())
                .flatMap { response ->
                    // successful response: store the body and parse it, otherwise fall back to file or cache
                    Statement.ifThen(Func0 { response.code() < 300 }, Observable.just(response.body())
                                    .map(processApiResponseFunc).flatMap { data ->
                                Observable.fromCallable {
                                    // The body is parsed before it is written, so a body that does
                                    // not parse throws first and never overwrites the stored file;
                                    // that error then reaches onErrorResumeNext.
                                    objectMapper.readValue<MutableList<CalendarItem>>(data, objectMapper.typeFactory.constructCollectionType(MutableList::class.java, CalendarItem::class.java))
                                    Storage.writeToFile(isMedia, (if(keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", data, context)
                                    data
                                }
                            }.map { data -> objectMapper.readValue(data, objectMapper.typeFactory.constructCollectionType(MutableList::class.java, CalendarItem::class.java)) as MutableList<CalendarItem> }
                    ,  Statement.ifThen(Func0 {
                        // An empty in-memory list for the key means the saved file is read
                        // instead; otherwise the app cache list is returned.
                        MainActivity.isAppCacheListEmpty(key)
                    }, Observable.fromCallable {
                        d("Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + (if(keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json" + " from file")
                        objectMapper.readValue(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),  (if(keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", context),
                                objectMapper.typeFactory.constructCollectionType(MutableList::class.java, CalendarItem::class.java)) as MutableList<CalendarItem>
                    }, Observable.fromCallable {
                        d("Loading " + key + " from cache")
                        AppCache.getInstance().getResourcesList(key)
                    }))
                }.onErrorResumeNext {
                    e("Connexion Error:", it)
                    it.printStackTrace()
                    // Network errors and parse errors both land here and use the same
                    // file-or-cache fallback as an unsuccessful response.
                    Statement.ifThen(Func0 {
                        MainActivity.isAppCacheListEmpty(key)
                    }, Observable.fromCallable {
                        d("Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + (if(keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json" + " from file")
                        objectMapper.readValue(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),  (if(keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", context),
                                objectMapper.typeFactory.constructCollectionType(MutableList::class.java, CalendarItem::class.java)) as MutableList<CalendarItem>
                    }, Observable.fromCallable {
                        d("Loading " + key + " from cache")
                        AppCache.getInstance().getResourcesList(key)
                    })
                }.flatMap(flatMapLevel(level)).doOnNext(doOnNextAction())
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(doOnTerminateAction(level))

        // Runs on every call, so a reused observable is written back under the same key.
        requests[cacheKey] = mCall
        return mCall
    }
}
