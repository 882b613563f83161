/*
 * Builds one cached Rx chain per request key that asks the server for the directory list, sending
 * the saved file's modification time. A response under 300 is parsed, saved to a JSON file, and
 * passed on. Any other code, and any error thrown before the fallback, loads the list from that
 * file when the app cache holds nothing under key, else from the app cache. The list then goes
 * through dependency resolution and the app-cache update, and is delivered on the main thread. The
 * chain is stored in requests, so later calls with the same key share it.
 */
package com.taldavel.android.events.lib.webservice.requests.directory

import android.content.Context

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.DirectoryItem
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
import rx.functions.Func0
import rx.schedulers.Schedulers

/**
 * Fetches the directory items: for a catalogue under its id, for a conference from the root
 * directory/items, which no conference scopes. Falls back to the saved JSON file or the app cache
 * when the server sends no fresh list.
 */
class DirectoryItemsRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IDirectoryItemsRequest, DirectoryItem>(context, isCatalog, *id) {
    /**
     * Three Retrofit clients on the same interface. The conference and catalogue hosts take
     * eventsApi and mediaApi, and the bare host with a trailing slash takes rootApi, which useRoot
     * selects for conferences.
     */
    init {
        eventsApi = retrofit(BaseRequest.hostConferenceUrl).create(IDirectoryItemsRequest::class.java)
        mediaApi = retrofit(BaseRequest.hostCatalogUrl).create(IDirectoryItemsRequest::class.java)
        rootApi = retrofit("${BaseRequest.hostUrl}/").create(IDirectoryItemsRequest::class.java)
    }

    /**
     * A conference reads the root directory/items, so api is rootApi unless this is a catalogue.
     */
    override fun useRoot(): Boolean = !isMedia

    override fun execute(level: Int): Observable<List<DirectoryItem>> {
        // Reads the inherited api once, so both branches below call the same client.
        val api = api
        // The timestamp of the local JSON copy is sent as an HTTP date, in GMT with Locale.US so
        // day and month names stay English. The file name comes from keyParams, or from key when
        // keyParams is blank, with "/" turned into "_": a blank keyParams gives
        // "directory_items.json".
        val lastModified = calendarWithTime(Storage.getLocalFileLastModified(context, "${Storage.getAbsoluteFilePath(isMedia, context)}${(if (!keyParams.isBlank()) "$keyParams" else "$key").replace("/", "_")}.json")).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")
        // A catalogue passes its first id as a path argument. skipFrame runs here, while the chain
        // is being built, not when it is subscribed.
        return (if (isMedia) api.getItemsWithId(params[0], lastModified) else api.getItems(lastModified))
            .also { skipFrame(skipFrameCallback(to = this)) }
            .let {
                // When an observable is already stored under this key it is returned as is. The
                // one just built is then never subscribed, so no second call reaches the server.
                val cacheKey = makeCacheKey()
                val cachedObservable = requests[cacheKey]
                return@let if (cachedObservable != null) {
                    cachedObservable as Observable<List<DirectoryItem>>
                } else {
                    // The network call, parsing and file access run on the io scheduler. The
                    // authorization step comes first, so a 401 clears the token before the status
                    // code is tested.
                    val request = it.subscribeOn(Schedulers.io())
                            .map(mapApiResponse(to = this))
                            .flatMap {
                                // it is the whole Response, kept so the code test below can read
                                // it; for example a 304 fails the test below 300 and takes the
                                // fallback branch.
                                val responseBody = it
                                // Successful responses are stored and parsed, otherwise fall back to file or cache
                                Statement.ifThen(Func0 { responseBody.code() < 300 },
                                        Observable.just(responseBody.body())
                                                .map(processApiResponse)
                                                .flatMap {
                                                    val result: Observable<String> = Observable.fromCallable {
                                                        // The raw body is parsed before it is written, so
                                                        // the file fallback reads the last body that could
                                                        // be parsed.
                                                        objectMapper.readValue<List<DirectoryItem>>(it, objectMapper.typeFactory.constructCollectionType(List::class.java, DirectoryItem::class.java))
                                                        Storage.writeToFile(isMedia, "${(if (!keyParams.isBlank()) "$keyParams" else "$key").replace("/", "_")}.json", it, context)
                                                        it
                                                    }
                                                    // Emits the raw string, not the parsed list, so the
                                                    // next map parses it again.
                                                    result
                                                }.map {
                                                    val type = objectMapper.typeFactory.constructCollectionType(List::class.java, DirectoryItem::class.java)
                                                    // Parses the body text into the list that goes on to
                                                    // the dependency step.
                                                    objectMapper.readValue<List<DirectoryItem>>(it, type)
                                                },
                                        Statement.ifThen(Func0 { MainActivity.isAppCacheListEmpty(key) },
                                                Observable.fromCallable {
                                                    d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (!keyParams.isBlank()) "$keyParams" else "$key").replace("/", "_")}.json" + " from file")
                                                    // Reads the same file name that writeToFile uses
                                                    // above, so this is the last body that parsed.
                                                    val jsonData: String = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (!keyParams.isBlank()) "$keyParams" else "$key").replace("/", "_") + ".json", context)
                                                    objectMapper.readValue<List<DirectoryItem>>(jsonData, objectMapper.typeFactory.constructCollectionType(List::class.java, DirectoryItem::class.java))
                                                },
                                                Observable.fromCallable {
                                                    d("Loading $key from cache")
                                                    // Reached only when isAppCacheListEmpty(key) is
                                                    // false, so the in-memory list is returned instead
                                                    // of the file.
                                                    AppCache.getInstance().getResourcesList<DirectoryItem>(key)
                                                })
                                )
                            }
                            .onErrorResumeNext { t ->
                                e("Connexion Error:", t)
                                t.printStackTrace()
                                // Same choice as the non-2xx branch, but for errors raised
                                // upstream: a network failure, a body that fails to parse, or a
                                // failed file write. An error thrown by the fallback itself is not
                                // caught here.
                                Statement.ifThen(Func0 { MainActivity.isAppCacheListEmpty(key) },
                                        Observable.fromCallable {
                                            d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (!keyParams.isBlank()) "$keyParams" else "$key").replace("/", "_")}.json" + " from file")
                                            val jsonData: String = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (!keyParams.isBlank()) "$keyParams" else "$key").replace("/", "_") + ".json", context)
                                            objectMapper.readValue<List<DirectoryItem>>(jsonData, objectMapper.typeFactory.constructCollectionType(List::class.java, DirectoryItem::class.java))
                                        },
                                        Observable.fromCallable {
                                            d("Loading $key from cache")
                                            AppCache.getInstance().getResourcesList<DirectoryItem>(key)
                                        }
                                )
                            }
                            .flatMap(flatMapResult(to = this, level = level))
                            .doOnNext(doOnNextAction(to = this))
                            .cache()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnTerminate(doOnTerminateAction(to = this, level = level)) as Observable<List<DirectoryItem>>
                    // Because of cache() the stored chain runs once and replays its list to every
                    // subscriber. doOnTerminate sits after cache, so it runs once for each
                    // subscriber that finishes.
                    requests[cacheKey] = request
                    request
                }
            }
    }

    /**
     * Used as the AppCache key, and, when keyParams is blank, as the file name
     * directory_items.json.
     */
    override val key: String
        get() = "directory_items"
}
