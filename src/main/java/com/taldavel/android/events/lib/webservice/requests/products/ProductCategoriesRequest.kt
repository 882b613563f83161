/*
 * Loads the store category list through a conditional HTTP request that sends the last-modified
 * time of a locally saved JSON file, and returns it as an Observable. A status below 300 is
 * parsed, written to that file and parsed again. Any higher status, or any error, falls back to
 * the file when the app cache list for the key is empty, and to the app cache otherwise. The built
 * Observable is kept in the `requests` map under `makeCacheKey()`, so later calls with the same
 * key reuse it instead of building a new request.
 */
package com.taldavel.android.events.lib.webservice.requests.products

import android.content.Context

import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.model.StoreCategory
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString

import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Response

import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The catalog flag and the vararg ids go to the base fetch request, and `params[0]` becomes the
 * first argument of `getItems`.
 */
class ProductCategoriesRequest(context: Context, isCatalog: Boolean, vararg id: Any) :
    BaseFetchRequest<IProductCategoriesRequest, StoreCategory>(context, isCatalog, *id) {

    /**
     * Names the app cache list, and names the local JSON file when `keyParams` is blank.
     */
    override val key: String
        get() = "store_categories"

    init {
        // Each API is built on its own host. `api` in `execute` picks among them in the base
        // class. Retrofit needs a base URL ending in '/', so one is added to `hostUrl` below.
        this.eventsApi = BaseRequest.retrofit(BaseRequest.hostConferenceUrl).create(IProductCategoriesRequest::class.java)
        this.mediaApi = BaseRequest.retrofit(BaseRequest.hostCatalogUrl).create(IProductCategoriesRequest::class.java)
        this.rootApi = BaseRequest.retrofit(BaseRequest.hostUrl + "/").create(IProductCategoriesRequest::class.java)
    }

    override fun execute(level: Int): Observable<List<StoreCategory>> {
        // The second argument is the local file's modification time, formatted as an HTTP date in
        // GMT. The file name is `keyParams`, or `key` when `keyParams` is blank, plus ".json",
        // with slashes turned into underscores. For example, `keyParams` "a/b" gives "a_b.json".
        val call = api.getItems(params[0],
            Storage.getLocalFileLastModified(context,
                Storage.getAbsoluteFilePath(isMedia, context) +
                        "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/", "_"))
                .calendarWithTime()
                .toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        var request: Observable<List<StoreCategory>>?

        skipFrame { this.handleUI(null) }
        // The lookup key is built before the map lookup and reused when the new Observable is
        // stored.
        val cacheMapKey = makeCacheKey()

        // A stored Observable from an earlier call is returned as is, with no new HTTP call
        // subscribed.
        request = requests[cacheMapKey] as Observable<List<StoreCategory>>?
        if (request == null) {
            request = call.subscribeOn(Schedulers.io())
                .map { it.processResponse() }
                .flatMap { response: Response<ResponseBody> ->
                    // Any status from 300 on (e.g. 304 Not Modified) is served from the local file or the app cache
                    Statement.ifThen<List<StoreCategory>>({ response.code() < 300 },
                        Observable.just(response.body())
                            .map(ResponseBody::string)
                            .flatMap { content: String ->
                                Observable.fromCallable {
                                    // Parsing before writing means content that does not map to a
                                    // StoreCategory list throws here. The file is then left
                                    // unchanged and the error handler below loads the older data.
                                    // The parsed value is discarded, and the next map parses the
                                    // content again.
                                    BaseRequest.objectMapper.readValue<List<StoreCategory>>(content, BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, StoreCategory::class.java))
                                    Storage.writeToFile(isMedia,
                                        "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/", "_"),
                                        content,
                                        context)
                                    content
                                }
                            }
                            .map { data: String ->
                                BaseRequest.objectMapper.readValue<List<StoreCategory>>(data,
                                    BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, StoreCategory::class.java))
                            },
                        Statement.ifThen<List<StoreCategory>>({ MainActivity.isAppCacheListEmpty(key) },
                            Observable.fromCallable {
                                // The file is read only when the app cache holds no list for
                                // `key`.
                                d("Loading ${key}  ${Storage.getAbsoluteFilePath(isMedia, context)}${"${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/", "_")} from file")
                                BaseRequest.objectMapper.readValue<List<StoreCategory>>(
                                    Storage.getJSONString(isMedia,
                                        Storage.getAbsoluteFilePath(isMedia, context),
                                        "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/", "_"),
                                        context),
                                    BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, StoreCategory::class.java))
                            },
                            Observable.fromCallable {
                                d("Loading $key from cache")
                                // The app cache already has a list for `key`, so that list is
                                // returned instead of reading the file.
                                AppCache.getInstance().getResourcesList<StoreCategory>(key)
                            }))
                }
                .onErrorResumeNext { error: Throwable ->
                    e("Connexion Error:", error)
                    error.printStackTrace()
                    // Network, parse or write failures use the same file-or-cache choice as a
                    // non-success status.
                    Statement.ifThen<List<StoreCategory>>({ MainActivity.isAppCacheListEmpty(key) },
                        Observable.fromCallable {
                            d("Loading ${key}  ${Storage.getAbsoluteFilePath(isMedia, context)}${"${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/", "_")} from file")
                            BaseRequest.objectMapper.readValue<List<StoreCategory>>(
                                Storage.getJSONString(isMedia,
                                    Storage.getAbsoluteFilePath(isMedia, context),
                                    "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/", "_"),
                                    context),
                                BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, StoreCategory::class.java))
                        },
                        Observable.fromCallable {
                            d("Loading $key from cache")
                            AppCache.getInstance().getResourcesList<StoreCategory>(key)
                        })
                }
                .flatMap(flatMapLevel(level))
                .doOnNext(storeResult())
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(onTerminateAction(level))
            // The chain ends in `cache()` before `observeOn`, so every later subscriber to this
            // stored Observable gets the first result replayed, without a second request.
            requests[cacheMapKey] = request
        }
        return request as Observable<List<StoreCategory>>
    }
}
