/*
 * Fetches the floor plan list from a remote API and falls back to a local JSON file or the
 * in-memory AppCache when the server answers with status 300 or above or the call fails. The
 * constructor builds three API clients, for the conference, catalog and root hosts, and execute
 * picks one through getApi. execute sends the local file's modification time with the request,
 * then builds an Rx chain that parses, saves, updates the cache and, for media, attaches bitmaps.
 * The chain is cached and stored in requests under makeCacheKey, so repeated calls with the same
 * key share one observable.
 */
package com.taldavel.android.events.lib.webservice.requests.floorplans

import android.content.Context

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Floorplan
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString

import java.util.Locale

import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Description:. Représente l'appel aux services pour la récupération des plan des stands.<br></br>
 */
class FloorplansRequest : BaseFetchRequest<IFloorplansRequest, Floorplan> {

    /**
     * Names the saved JSON file when keyParams is blank, and always names the AppCache list
     * checked by isAppCacheListEmpty and read by getResourcesList.
     */
    override val key: String
        get() = "floorplans"

    /**
     * The vararg ids go to the base class, and execute reads the first one as params[0].
     */
    constructor(context: Context, isCatalog: Boolean, vararg id: Any) : super(context, isCatalog, *id) {
        eventsApi = retrofit(BaseRequest.hostConferenceUrl).create(IFloorplansRequest::class.java)
        mediaApi = retrofit(BaseRequest.hostCatalogUrl).create(IFloorplansRequest::class.java)
        // Only the root host gets a trailing slash appended; the other two base URLs are used as
        // they stand.
        rootApi = retrofit(BaseRequest.hostUrl + "/").create(IFloorplansRequest::class.java)
    }

    /**
     * Lance la récupération des plans stand depuis l'API et traite la réponse.
     * @return un [Observable]<[List]> des plans stands.
     */
    override fun execute(level: Int): Observable<List<Floorplan>> {
        val api = this.getApi()
        // Only this first parameter is sent to getItems.
        val params0 = params[0]
        // Fichier local : les paramètres de clé s'ils sont renseignés, sinon la clé
        val lastModLocal = Storage.getLocalFileLastModified(context, Storage.getAbsoluteFilePath(this.isMedia, context) + "" + (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json")
        // The date is formatted with Locale.US in GMT, so day and month names stay in English
        // whatever the device locale is.
        val commonObservable = api
                .getItems(
                        params0,
                        calendarWithTime(lastModLocal).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")
                )
        // The logged host depends only on isMedia.
        skipFrame { d(this, "Loading from " + if (isMedia) BaseRequest.hostCatalogUrl else BaseRequest.hostConferenceUrl) }

        val fullKey = this.makeCacheKey()
        // A chain already stored under the same cache key is returned as is, so callers share one
        // request.
        var observable: Observable<List<Floorplan>>? = requests[fullKey] as? Observable<List<Floorplan>>

        if (observable == null) {
            // subscribeOn(io) keeps the network call, file access and JSON parsing off the main
            // thread, and manageLastModifiedDate sees every response before the status check.
            observable = commonObservable
                    .subscribeOn(Schedulers.io())
                    .map { responseBody -> manageLastModifiedDate(responseBody) }
                    .flatMap { response ->
                        Statement.ifThen({ response.code() < 300 },
                                Observable.just(response.body())
                                        .map { body -> body.string() }
                                        .flatMap { jsonResponse ->
                                            Observable.fromCallable {
                                                // The raw JSON is saved only once it parses, so the
                                                // file fallback reads the same response later.
                                                objectMapper.readValue<List<Floorplan>>(jsonResponse, objectMapper.typeFactory.constructCollectionType(List::class.java, Floorplan::class.java))
                                                // A keyParams of "a/b" is saved as "a_b.json",
                                                // because slashes are replaced with underscores.
                                                Storage.writeToFile(isMedia, "" + (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", jsonResponse, context)
                                                // The JSON text is passed on and parsed again in the
                                                // next map to produce the list.
                                                jsonResponse
                                            }
                                        }
                                        .map<List<Floorplan>> { jsonResponse ->
                                            objectMapper.readValue(jsonResponse, objectMapper.typeFactory.constructCollectionType(List::class.java, Floorplan::class.java)) as List<Floorplan>
                                        },
                                Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, Observable.fromCallable {
                                    // On a status of 300 or above, the file is read only when the
                                    // AppCache list for key is empty; otherwise the cached list is
                                    // used.
                                    d(this, "Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + "" + (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json" + " from file")
                                    objectMapper.readValue(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "" + (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", context), objectMapper.typeFactory.constructCollectionType(List::class.java, Floorplan::class.java)) as List<Floorplan> }, Observable.fromCallable {
                                    d(this, "Loading " + key + " from cache")
                                    // The list comes from the in-memory cache and is not checked
                                    // for emptiness here.
                                    AppCache.getInstance().getResourcesList<Floorplan>(key)
                                }))
                    }
                    .onErrorResumeNext { throwable1 ->
                        e(this, "Connexion Error:", throwable1)
                        // After an error, the chain uses the same file-or-cache choice as for a
                        // non-success status.
                        throwable1.printStackTrace()
                        Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, Observable.fromCallable {
                            d(this, "Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + "" + (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json" + " from file")
                            objectMapper.readValue(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "" + (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", context), objectMapper.typeFactory.constructCollectionType(List::class.java, Floorplan::class.java)) as List<Floorplan> }, Observable.fromCallable {
                            d(this, "Loading " + key + " from cache")
                            AppCache.getInstance().getResourcesList<Floorplan>(key)
                        })
                    }
                    .flatMap(FlatmapOnErrorFunc(this, level))
                    .doOnNext { responseItems ->
                        updateAppCache(responseItems)
                        // updateAppCache runs before bitmaps are attached, and bitmaps are loaded
                        // only for media requests.
                        if(isMedia)
                            // onEach changes the items in place and returns the same list
                            // downstream.
                            responseItems.onEach { it.bitmap = loadBitmapFromFile(context, this, it) }}
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(DoOnTerminaterFunc(this, level))
            // Because of cache(), the upstream runs once and later subscribers to this stored
            // observable replay its result.
            requests[fullKey] = observable
        }
        return observable
    }

}
