/*
 * Fetches the list of map location sections for an event, keeps a JSON copy on disk, and falls
 * back to that copy or to the app cache when the server sends no fresh data. The constructor
 * builds one Retrofit client per host. execute builds a single Rx chain from these steps: a
 * request carrying the local file's date, parse-and-store on success, a file-or-cache fallback on
 * any other status or error, and then the base class's post-processing. The finished chain is
 * stored in the shared requests map under makeCacheKey(), so later calls with the same key get
 * back the same observable.
 */
package com.taldavel.android.events.lib.webservice.requests.map

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.LocationSection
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
import rx.schedulers.Schedulers
import java.util.Locale

/**
 * The vararg ids are passed unchanged to the base class, and execute reads the first of them as
 * the event id.
 */
class MapItemsRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IMapItemsRequest, LocationSection> (context, isCatalog, *id) {
    init {
        // All three clients use the same IMapItemsRequest interface against different hosts; the
        // root one gets a trailing "/" appended because Retrofit base URLs must end with one.
        eventsApi = retrofit(hostConferenceUrl).create(IMapItemsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IMapItemsRequest::class.java)
        rootApi = retrofit(hostUrl + "/").create(IMapItemsRequest::class.java)
    }
    override fun execute(level : Int) : Observable<List<LocationSection>> {
        val eventId = params[0]
        // The local file's modification date is sent so the server can answer "not modified"
        val fileName = Storage.getAbsoluteFilePath(isMedia, context) + "${(if (keyParams.isNotBlank()) keyParams else getKey()).replace("/", "_")}.json"
        val lastModified = Storage.getLocalFileLastModified(context, fileName)
        // The date is written with the US locale in GMT, the form HTTP date headers use, so day
        // and month names do not follow the device language.
        val apiCallObservable = api.getItems(eventId, calendarWithTime(lastModified).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        skipFrame({
            d(this, "CALLING  in MapItemsRequest")
        })
        val cacheKey = makeCacheKey()
        // A hit means a chain for this key was already built, so it is returned as is and no new
        // call is made.
        var request = requests.get(cacheKey) as Observable<List<LocationSection>>?
        if (request == null) {
            request = apiCallObservable
                .subscribeOn(Schedulers.io())
                .map({
                    d(this, "Getting Response with code: " + it.code())
                    it
                })
                .flatMap { response ->
                    val loadApi : Observable<List<LocationSection>> = Observable
                        .just(response.body())
                        .map { it.string() }
                        .flatMap { data ->
                            Observable
                                .fromCallable {
                                    // The raw body is parsed before it is written, so the file
                                    // only ever holds a body that parsed.
                                    val checked: List<LocationSection> = objectMapper.readValue(data, objectMapper.typeFactory.constructCollectionType(List::class.java, LocationSection::class.java))
                                    // If the parse above throws, nothing is written and the error
                                    // travels on to onErrorResumeNext below.
                                    Storage.writeToFile(
                                        isMedia,
                                        "${(if (keyParams.isNotBlank()) keyParams else getKey()).replace("/", "_")}.json",
                                        data,
                                        context)
                                    return@fromCallable data
                                }
                        }
                        .map {
                            // The stored string is parsed a second time here to produce the
                            // emitted list.
                            val collType = objectMapper.typeFactory.constructCollectionType(List::class.java, LocationSection::class.java)
                            val mi: List<LocationSection> = objectMapper.readValue(it, collType)
                            return@map mi
                        }
                    val loadFile : Observable<List<LocationSection>> = Observable.fromCallable {
                        d(this, "Loading ${getKey()} " + " ${Storage.getAbsoluteFilePath(isMedia,context )}" + "${(if (keyParams.isNotBlank()) keyParams else getKey()).replace("/", "_")}.json from file")
                        val result = Storage.getJSONString(isMedia,Storage.getAbsoluteFilePath(isMedia, context),
                            "${(if (keyParams.isNotBlank()) keyParams else getKey()).replace("/", "_")}.json", context)

                        val collType =
                            objectMapper.typeFactory.constructCollectionType(
                                List::class.java,
                                LocationSection::class.java
                            )
                        val mi: List<LocationSection> = objectMapper.readValue(result, collType)
                        return@fromCallable mi
                    }
                    // This branch is taken only when MainActivity reports a non-empty list for
                    // getKey(), so the cache lookup is expected to find an entry.
                    val loadCache : Observable<List<LocationSection>> = Observable.fromCallable {
                        d(this, "Loading ${getKey()} from cache")
                        return@fromCallable AppCache.getInstance().getResourcesList(getKey())
                    }
                    // Anything but a successful response falls back to the file when the app cache is empty, else to the cache
                    return@flatMap Statement.ifThen(
                        { response.code() < 300 },
                        loadApi,
                        Statement.ifThen({ MainActivity.isAppCacheListEmpty(getKey()) }, loadFile, loadCache))
                }
                .onErrorResumeNext {
                    // This catches failures of the call itself and of any branch above, including
                    // a body that fails to parse, and repeats the file-or-cache choice without
                    // checking the status.
                    e(this, "Connexion Error:", it)
                    it.printStackTrace()
                    val loadFile : Observable<List<LocationSection>> = Observable.fromCallable {
                        d(this, "Loading ${getKey()} " + " ${Storage.getAbsoluteFilePath(isMedia,context )}" + "${(if (keyParams.isNotBlank()) keyParams else getKey()).replace("/", "_")}.json from file")
                        val result = Storage.getJSONString(isMedia,Storage.getAbsoluteFilePath(isMedia, context),
                            "${(if (keyParams.isNotBlank()) keyParams else getKey()).replace("/", "_")}.json", context)

                        val collType =
                            objectMapper.typeFactory.constructCollectionType(
                                List::class.java,
                                LocationSection::class.java
                            )
                        // If no file has been written yet or it fails to parse, this throws, and
                        // the error passes downstream because no later error handler follows.
                        val mi: List<LocationSection> = objectMapper.readValue(result, collType)
                        return@fromCallable mi
                    }
                    val loadCache : Observable<List<LocationSection>> = Observable.fromCallable {
                        d(this, "Loading ${getKey()} from cache")
                        return@fromCallable AppCache.getInstance().getResourcesList(getKey())
                    }
                    return@onErrorResumeNext Statement.ifThen({ MainActivity.isAppCacheListEmpty(getKey()) }, loadFile, loadCache)
                }

                .flatMap(makeParameterizedFunc(level))
                .doOnNext(cacheRequests(this))
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(aTerminate(this, level))
            // Storing the observable does not start it; the call runs when a caller first
            // subscribes.
            requests.put(cacheKey, request)
        }
        return request
    }

    override val key: String get() {
        // This key is the same for every instance, whatever ids were passed.
        return "map_items"
    }

}
