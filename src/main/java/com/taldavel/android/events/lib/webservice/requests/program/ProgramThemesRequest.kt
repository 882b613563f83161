/*
 * Fetches the list of themes for one language as an RxJava stream and keeps a copy on disk. Each
 * host gets its own Retrofit client for the same interface. In execute, the request carries the
 * date of the local JSON file. A reply below 300 is parsed and saved. Any other reply, and any
 * failure, is served from that file when the app cache list is empty, or from the app cache
 * otherwise. The built stream is stored in requests under makeCacheKey, so calls made while it is
 * still in flight get the same stream, and the entry is removed when it ends.
 */
package com.taldavel.android.events.lib.webservice.requests.program

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Theme
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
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
 * The vararg ids are passed unchanged to the base class, and execute reads the language from
 * params[0].
 */
class ProgramThemesRequest(context: Context, isCatalog: Boolean, vararg id:Any): BaseFetchRequest<IProgramThemesRequest, Theme>(context, isCatalog, *id) {
    init {
        eventsApi = retrofit(hostConferenceUrl).create(IProgramThemesRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IProgramThemesRequest::class.java)
        // Retrofit needs a base URL that ends in "/", so one is added to hostUrl here. The other
        // two hosts are used as they are.
        rootApi = retrofit(hostUrl + "/").create(IProgramThemesRequest::class.java)
    }
    /**
     * The key is the file name when keyParams is blank, and it is always the app cache key and the
     * label in every log line.
     */
    override val key: String
        get() = "program_themes"


    override fun execute(level: Int): Observable<List<Theme>> {
        val language = params[0]
        // The last modification date of the local copy is sent along with the request
        val apiCall = api.getItems(language, Storage.getLocalFileLastModified(context, Storage.getAbsoluteFilePath(isMedia, context) + "" + (if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json").calendarWithTime().toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        skipFrame {}
        // The key is computed once, before the lookup, and the same value is used to store a newly
        // built stream.
        val cacheKey = makeCacheKey()
        @Suppress("UNCHECKED_CAST")
        var request = requests[cacheKey] as Observable<List<Theme>>?
        if (request == null) {
            // apiCall is cold. Creating it above sends nothing, and the HTTP call runs only when
            // this chain is first subscribed.
            request = apiCall
                    .subscribeOn(Schedulers.io())
                    .map { response ->
                        d(this, key + " response code: " + response.code())
                        response
                    }
                    .flatMap { response ->
                        val loadNetworkCallable: Observable<List<Theme>> = Observable.just(response.body())
                                .map { body -> body.string() }
                                .flatMap { data ->
                                    // Keep a copy of the answer on disk
                                    Observable.fromCallable {
                                        // The raw body is saved once it parses. The name is
                                        // keyParams when not blank, else key, with "/" turned to
                                        // "_", e.g. "program_themes.json", or "fr_2.json" for
                                        // keyParams "fr/2". The file reads and the last-modified
                                        // lookup use the same name.
                                        BaseRequest.objectMapper.readValue<List<Theme>>(data,
                                                BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Theme::class.java))
                                        // The write comes after a successful parse. A body that
                                        // isn't valid JSON throws first, so the older file is not
                                        // overwritten, and the error reaches onErrorResumeNext.
                                        Storage.writeToFile(isMedia, "" + (if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json", data, context)
                                        // The raw text is passed on, so the next map parses it a
                                        // second time to produce the list.
                                        data
                                    }
                                }
                                .map { data ->
                                    BaseRequest.objectMapper.readValue<List<Theme>>(data,
                                            BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Theme::class.java))
                                }

                        // Both local loaders are built for every response, but Statement.ifThen
                        // subscribes only to the branch it picks, so only one callable runs.
                        val loadFileCallable: Observable<List<Theme>> = Observable.fromCallable {
                            d(this, "Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + ("" + (if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json") + " from file")
                            val themes: String = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "" + (if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json", context)
                            BaseRequest.objectMapper.readValue<List<Theme>>(themes,
                                    BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Theme::class.java))
                        }

                        val loadCachedCallable: Observable<List<Theme>> = Observable.fromCallable {
                            d(this, "Loading " + key + " from cache")
                            AppCache.getInstance().getResourcesList<Theme>(key) as List<Theme>
                        }

                        // A failed answer falls back to the file when the app cache is empty, else to the cache
                        val readLocal: Observable<List<Theme>> = Statement.ifThen(
                                { MainActivity.isAppCacheListEmpty(key) },
                                loadFileCallable, loadCachedCallable)
                        // The condition is checked at subscription. For example, 200 goes to the
                        // network branch, while a 304 reply is not below 300 and goes to
                        // readLocal.
                        val readNetworkFile: Observable<List<Theme>> = Statement.ifThen(
                                { response.code() < 300 },
                                loadNetworkCallable,
                                readLocal)
                        readNetworkFile
                    }
                    .onErrorResumeNext { throwable ->
                        e(this, "Connexion Error:", throwable)
                        // Connection failures and failures thrown inside the flatMap above, such
                        // as a body that won't parse, both end up here. They use the same
                        // file-or-cache choice as readLocal.
                        throwable.printStackTrace()
                        val loadFileCallable: Observable<List<Theme>> = Observable.fromCallable {
                            d(this, "Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + ("" + (if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json") + " from file")
                            val `object`: String = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "" + (if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json", context)
                            BaseRequest.objectMapper.readValue<List<Theme>>(`object`,
                                    BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Theme::class.java))
                        }
                        val loadCachedCallable: Observable<List<Theme>> = Observable.fromCallable {
                            d(this, "Loading " + key + " from cache")
                            AppCache.getInstance().getResourcesList<Theme>(key) as List<Theme>
                        }
                        val readNetworkFile: Observable<List<Theme>> = Statement.ifThen(
                                { MainActivity.isAppCacheListEmpty(key) },
                                loadFileCallable,
                                loadCachedCallable)
                        readNetworkFile
                    }
                    .flatMap(afterCatchOnErrorResumeNext(level))
                    .doOnNext { d(this, key + " loaded"); updateAppCache(it) }
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        // Runs on the main thread, after observeOn.
                        d(this, key + " terminated at level " + level)
                        // Dropping the entry means a later execute sends a new request instead of
                        // replaying the result held by cache().
                        requests.remove(makeCacheKey())
                    }
            // The stream is stored before anyone subscribes. Because of cache(), every subscriber
            // that arrives before it ends shares one upstream subscription and one HTTP call.
            requests.put(cacheKey, request)
        }
        // Nothing runs until the caller subscribes.
        return request
  }
}
