/*
 * Fetches the banner list for one conference and keeps it in three places: a JSON file named after
 * the request key, the shared app cache, and a per-key map of built requests. execute sends the
 * local file's modification time with the call. A response below 300 is parsed, written to the
 * file and returned. A 3xx response or any error falls back to the file when the app cache list is
 * empty, and to the app cache otherwise. Whatever list results is pushed into the app cache,
 * replayed to every subscriber through cache(), and delivered on the main thread.
 */
package com.taldavel.android.events.lib.webservice.requests.banners

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.BannerItem
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.net.HttpURLConnection
import java.util.Locale

/**
 * Takes the conference id as the first vararg value; isCatalog is passed on unchanged to the base
 * fetch request.
 */
class BannerItemsRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IBannerRequest, BannerItem>(context, isCatalog, *id) {

    /**
     * Fixed key used in the log lines and for the app cache list, and used as the stored file name
     * when keyParams is blank.
     */
    override val key: String
        get() = "banner_items"

    init {
        // Builds a client of the same interface for each of the three hosts; only the root host
        // gets a trailing slash appended, and the other two URLs are used as they are.
        eventsApi = BaseRequest.retrofit(BaseRequest.hostConferenceUrl).create(IBannerRequest::class.java)
        mediaApi = BaseRequest.retrofit(BaseRequest.hostCatalogUrl).create(IBannerRequest::class.java)
        rootApi = BaseRequest.retrofit(BaseRequest.hostUrl + "/").create(IBannerRequest::class.java)
    }

    override fun execute(level: Int): Observable<List<BannerItem>> {

        val apiCallObservable: Observable<Response<ResponseBody>>

        val conference_id: Any = params[0]
        // The file name is keyParams when it is not blank, else key, with every slash turned into
        // an underscore: keyParams "a/b" gives "a_b.json", and a blank one gives
        // "banner_items.json".
        val filePath: String = Storage.getAbsoluteFilePath(isMedia, context) + (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json"
        // Formats the file's last-modified time as an HTTP-style date in GMT, using US English day
        // and month names so the text does not depend on the device locale.
        val timestamp = Storage.getLocalFileLastModified(context, filePath).calendarWithTime().toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")

        // Only creates the call; nothing is sent until the observable built below is subscribed.
        apiCallObservable = api.getItems(conference_id, timestamp)

        skipFrame { d(this, "Executing $key") }

        var request: Observable<List<BannerItem>>?

        val cacheKey = makeCacheKey()
        // Requests are shared by cache key. A later execute with the same key gets the stored
        // observable and, through cache(), the first result replayed, without a new network call.
        @Suppress("UNCHECKED_CAST")
        request = requests[cacheKey] as Observable<List<BannerItem>>?
        if (request == null) {

            request = apiCallObservable
                    .subscribeOn(Schedulers.io())
                    .map { response ->
                        d(this, "Response: ${response.code()} ${this.key}")
                        response
                    }
                    .flatMap { response ->
                        val observable = Observable
                                .just(response.body())
                                .map { responseBody -> responseBody.string() }
                                .flatMap { data ->
                                    Observable.fromCallable {
                                        // The raw body is saved once it parses. This file is what
                                        // the fallbacks read, and its modification time is the
                                        // next request's timestamp.
                                        objectMapper.readValue<List<BannerItem>>(data, objectMapper.typeFactory.constructCollectionType(MutableList::class.java, BannerItem::class.java))
                                        // Reached only after the parse above succeeds, so a body
                                        // that fails to parse never replaces the file; that
                                        // failure goes on to onErrorResumeNext instead.
                                        Storage.writeToFile(isMedia, (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json", data, context)
                                        data
                                    }
                                }
                                .map { data ->
                                    @Suppress("UNCHECKED_CAST")
                                    val javaType = objectMapper.typeFactory.constructCollectionType(MutableList::class.java, BannerItem::class.java)
                                    // Parses the same text a second time to produce the list that
                                    // is emitted.
                                    val objectList = objectMapper.readValue<List<BannerItem>>(data, javaType)

                                    objectList
                                }
                        // Built on every response but read only if chosen, because fromCallable
                        // defers the file read until subscription.
                        val fromFile = Observable.fromCallable {
                            d(this, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" + (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json from file")
                            @Suppress("UNCHECKED_CAST") val objectList: List<BannerItem>
                            val data: String = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json", context)

                            val javaType = objectMapper.typeFactory.constructCollectionType(MutableList::class.java, BannerItem::class.java)
                            objectList = objectMapper.readValue<List<BannerItem>>(data, javaType)
                            objectList
                        }
                        val fromCache = Observable.fromCallable {
                            d(this, "Loading $key from cache")
                            @Suppress("UNCHECKED_CAST")
                            val objectList = AppCache.getInstance().getResourcesList<BannerItem>(key)
                            objectList
                        }
                        // Used when the response code is 300 or higher
                        val observable1 = Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }
                                , fromFile
                                , fromCache
                        )
                        // The condition is checked at subscription. Any code below 300 takes the
                        // parse-and-save path, while a 304, for example, goes to the fallback
                        // without reading the body.
                        Statement.ifThen({ response.code() < HttpURLConnection.HTTP_MULT_CHOICE }
                                , observable
                                , observable1
                        )
                    }
                    .onErrorResumeNext {
                        // Catches network failures and any error from the steps above, including a
                        // parse or file-write failure; if the fallback chosen here also fails,
                        // that error reaches the subscriber.
                        e(this, "Connexion Error:", it)
                        it.printStackTrace()
                        val fromFile = Observable.fromCallable {
                            d(this, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" + (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json from file")
                            @Suppress("UNCHECKED_CAST") val objectList: List<BannerItem>
                            val data: String = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json", context)

                            val javaType = objectMapper.typeFactory.constructCollectionType(MutableList::class.java, BannerItem::class.java)
                            objectList = objectMapper.readValue<List<BannerItem>>(data, javaType)
                            objectList
                        }
                        val fromCache = Observable.fromCallable {
                            d(this, "Loading $key from cache")
                            @Suppress("UNCHECKED_CAST")
                            val objectList = AppCache.getInstance().getResourcesList<BannerItem>(key)
                            objectList
                        }
                        // Same rule as for a 3xx response: the file is read only when the app
                        // cache list for this key is empty, otherwise the cached list is returned.
                        Statement.ifThen(
                                { MainActivity.isAppCacheListEmpty(key) }
                                , fromFile
                                , fromCache
                        )
                    }
                    .flatMap { objectList ->
                        Observable.just(objectList)
                    }
                    .doOnNext { response -> d(this, "Response object list: ${response.size} $key") }
                    // CustomFrag reads the banners from the app cache
                    .doOnNext { response -> MainActivity.updateAppCacheList(key, response) }
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        d(this, "\nFile still opened? ---> " + isFdLeakCheckActivated)
                    }
            // Stored before any subscription, so every caller that gets it from requests shares
            // the one upstream call that cache() makes.
            requests.put(cacheKey, request)
        }
        return request
    }
}
