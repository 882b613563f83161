/*
 * Fetches map locations for the given parameters, sending the local file's last-modified time
 * formatted as an HTTP date. A successful body is written to file and parsed; any other response,
 * or an error, is answered from the file or the app cache. The built observable is cached and kept
 * in the shared requests map, so callers with the same cache key share one fetch and its replayed
 * result on the main thread.
 */
package com.taldavel.android.events.lib.webservice.requests.map

import android.content.Context
import com.taldavel.android.events.lib.model.Location
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.ExecuteDoOnNext
import com.taldavel.android.events.lib.webservice.requests.ExecuteDoOnTerminate
import com.taldavel.android.events.lib.webservice.requests.ExecuteFlatMap
import com.taldavel.android.events.lib.webservice.requests.ExecuteMapResponse
import com.taldavel.android.events.lib.webservice.requests.ExecuteSkipFrame
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Locale

class MapLocationsRequest(
    context: Context,
    isCatalog: Boolean,
    vararg id: Any
) : BaseFetchRequest<IMapLocationsRequest, Location>(context, isCatalog, *id) {

    override fun specificDependencyId() = false

    override val key: String
        get() = "map_locations"

    /**
     * The last parameter, as a string, also names the cache file; for example "hall/2" gives
     * "hall_2.json".
     */
    override val keyParams: String
        get() = "${params.last()}"

    init {
        eventsApi = retrofit(hostConferenceUrl).create(IMapLocationsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IMapLocationsRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(IMapLocationsRequest::class.java)
    }

    override fun execute(level: Int): Observable<List<Location>> {

        val cacheIt = params[0]
        val cacheType = params.last()

        // The replace touches only the name, not the directory path, because it binds before the
        // concatenation.
        val filename = "" + Storage.getAbsoluteFilePath(isMedia, context) + "${if (keyParams.isNotBlank()) keyParams else key}.json".replace(
            "/",
            "_"
        )
        val lastModLocal = Storage.getLocalFileLastModified(context, filename)

        val apiCallObservable = api.getItems(cacheIt, cacheType, lastModLocal.calendarWithTime().toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))

        skipFrame(ExecuteSkipFrame(this))

        val cacheKey = makeCacheKey()
        // A stored observable for the same key is returned as it is, so the pipeline below is
        // built only on a miss; cache() makes later subscribers replay the result instead of
        // calling again.
        return requests[cacheKey] as Observable<List<Location>>? ?: apiCallObservable
                .subscribeOn(Schedulers.io())
                .map(ExecuteMapResponse(this))
                .flatMap(ResponseToLocations(this))
                .onErrorResumeNext(ErrorFallback(this))
                .flatMap(ExecuteFlatMap(this, level))
                .doOnNext(ExecuteDoOnNext(this))
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(ExecuteDoOnTerminate(this, level))
                .apply {
                    requests.put(cacheKey, this)
                }
    }

}
