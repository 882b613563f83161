/*
 * Fetches the list of RSS references for one feed id. It sends along the modification time of the
 * locally stored JSON copy, saves any successful response to that file, and otherwise falls back
 * to the file or to the app cache. The constructor prepares three Retrofit clients, and execute
 * builds one shared, replaying observable per cache key. That observable is stored in the base
 * class's requests map, so repeated calls with the same key reuse it. Results are passed through
 * the base class's onNext, updateList and onCompleted in that order.
 */
package com.taldavel.android.events.lib.webservice.requests.rss

import android.content.Context

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.RSSReference
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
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
 * The vararg ids are forwarded to the base class, which exposes them as params; the first and last
 * of them become the two path values of getItems.
 */
class RssFeedsRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IRssFeedsRequest, RSSReference>(context, isCatalog, *id) {

    /**
     * All three clients are built from the same interface and differ only in base URL; the `api`
     * used by execute comes from the base class.
     */
    init {
        eventsApi = retrofit(hostConferenceUrl).create(IRssFeedsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IRssFeedsRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(IRssFeedsRequest::class.java)
    }

    /**
     * The level is not used for the fetch itself and is only handed on to onNext and onCompleted.
     */
    override fun execute(level: Int): Observable<List<RSSReference>> {
        // The last modification time of the local copy is sent along as an HTTP date
        val apiCallObservable = api.getItems(params[0], params.last(), calendarWithTime(Storage.getLocalFileLastModified(context,
                Storage.getAbsoluteFilePath(isMedia, context) +
                        (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json"))
                .toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        skipFrame { d("Fetching $key") }

        // When an observable is already stored under this key it is returned as is, so later
        // callers get the replayed result instead of a second pipeline.
        val cacheKey = makeCacheKey()
        val request = requests[cacheKey] as Observable<List<RSSReference>>?
        return if (request == null) {
            val observable: Observable<List<RSSReference>> = apiCallObservable
                    .subscribeOn(Schedulers.io())
                    .map { response ->
                        d("$key response code: ${response.code()}")
                        // This pass-through map only logs the status code.
                        response
                    }
                    .flatMap { response ->
                        // A successful response is stored and parsed, otherwise the local file or the cache is used
                        Statement.ifThen(
                                { response.code() < 300 },
                                Observable.just(response.body())
                                        .map { body -> body!!.string() }
                                        .flatMap { data ->
                                            Observable.fromCallable<String> {
                                                // The body is parsed once before writing, so a body
                                                // that cannot be parsed throws here, skips the file
                                                // write and is routed to onErrorResumeNext.
                                                objectMapper.readValue<List<RSSReference>>(data, objectMapper.typeFactory
                                                        .constructCollectionType(List::class.java, RSSReference::class.java))
                                                // The file name is keyParams, or key when keyParams
                                                // is blank, with slashes turned into underscores: an
                                                // id of "a/b" gives "a_b.json".
                                                Storage.writeToFile(isMedia, (if (keyParams.isNotBlank()) "$keyParams" else "$key")
                                                        .replace("/", "_") + ".json", data, context)
                                                // The raw text is passed on and parsed a second time
                                                // by the following map.
                                                data
                                            }
                                        }
                                        .map { data ->
                                            objectMapper.readValue<List<RSSReference>>(data, objectMapper.typeFactory
                                                    .constructCollectionType(List::class.java, RSSReference::class.java))
                                        },
                                Statement.ifThen(
                                        { MainActivity.isAppCacheListEmpty(key) },
                                        Observable.fromCallable<List<RSSReference>> {
                                            // This branch runs for any status of 300 or more, such
                                            // as 304, but only when the app cache holds no list
                                            // for this key.
                                            d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" +
                                                    (if (keyParams.isNotBlank()) "$keyParams" else "$key")
                                                            .replace("/", "_") +
                                                    ".json from file")
                                            val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),
                                                    (if (keyParams.isNotBlank()) "$keyParams" else "$key")
                                                            .replace("/", "_") + ".json", context)
                                            objectMapper.readValue<List<RSSReference>>(json, objectMapper.typeFactory
                                                    .constructCollectionType(List::class.java, RSSReference::class.java))
                                        },
                                        Observable.fromCallable<List<RSSReference>> {
                                            d("Loading $key from cache")
                                            // When the app cache already holds a list for this
                                            // key, it is returned and the file is not read.
                                            AppCache.getInstance().getResourcesList(key)
                                        }
                                )
                        )
                    }
                    .onErrorResumeNext { error ->
                        e("Connexion Error:", error)
                        // Network failures, as well as parse or file errors from the branches
                        // above, end up here and get the same file-or-cache fallback.
                        error.printStackTrace()
                        // Falls back to the local file when the app cache has no list for this key
                        Statement.ifThen(
                                { MainActivity.isAppCacheListEmpty(key) },
                                Observable.fromCallable<List<RSSReference>> {
                                    d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" +
                                            (if (keyParams.isNotBlank()) "$keyParams" else "$key")
                                                    .replace("/", "_") +
                                            ".json from file")
                                    val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),
                                            (if (keyParams.isNotBlank()) "$keyParams" else "$key")
                                                    .replace("/", "_") + ".json", context)
                                    objectMapper.readValue<List<RSSReference>>(json, objectMapper.typeFactory
                                            .constructCollectionType(List::class.java, RSSReference::class.java))
                                },
                                Observable.fromCallable<List<RSSReference>> {
                                    d("Loading $key from cache")
                                    AppCache.getInstance().getResourcesList(key)
                                }
                        )
                    }
                    .flatMap { apiData -> onNext(apiData, level) }
                    .doOnNext { updateList(apiData = it) }
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate { onCompleted(level) }
            // The map entry is stored before anyone subscribes, and nothing in this method ever
            // removes it.
            requests[cacheKey] = observable
            observable
        } else
            request
    }

    /**
     * The key is used in logs and for the app cache lookup, and it names the file only when
     * keyParams is blank.
     */
    override val key: String
        get() = "rss_feeds"

    override fun specificDependencyId(): Boolean {
        return false
    }

    /**
     * The last id is used both as the file name and as the second argument of getItems.
     */
    override val keyParams: String
        get() = "${params.last()}"
}
