/*
 * Fetches the store's product list from the web API and falls back to a saved JSON file or the
 * in-memory app cache when no fresh data arrives. execute derives a file name from key or
 * keyParams and sends that file's last-modified time with the request. A response below 300 is
 * parsed, written to that file and emitted. Any other response, or any error, emits the file
 * contents when the app cache list for key is empty, and the cached list otherwise. Each built
 * Observable is stored in requests under makeCacheKey(), so later calls with the same cache key
 * reuse it.
 */
package com.taldavel.android.events.lib.webservice.requests.products

import android.content.Context

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Product
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.bodyToStringStep
import com.taldavel.android.events.lib.webservice.requests.checkAuthorizationStep
import com.taldavel.android.events.lib.webservice.requests.dependenciesStep
import com.taldavel.android.events.lib.webservice.requests.hideLoaderStep
import com.taldavel.android.events.lib.webservice.requests.showLoaderStep
import com.taldavel.android.events.lib.webservice.requests.updateAppCacheStep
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
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * The id varargs go to the base class, and execute sends only params[0] to the server.
 */
class ProductsRequest(
    context: Context,
    isCatalog: Boolean,
    vararg id: Any
) : BaseFetchRequest<IProductsRequest, Product>(context, isCatalog, *id) {
    /**
     * Builds three Retrofit proxies of the same interface against the conference, catalog and root
     * hosts; execute calls whichever one the base class exposes as api.
     */
    init {
        eventsApi = retrofit(hostConferenceUrl).create(IProductsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IProductsRequest::class.java)
        // Retrofit requires a base URL ending in "/", so the slash is appended to hostUrl here.
        rootApi = retrofit("$hostUrl/").create(IProductsRequest::class.java)
    }

    /**
     * The same key names the JSON file when keyParams is blank and is the lookup key for AppCache
     * and MainActivity.isAppCacheListEmpty.
     */
    override val key: String
        get() = "store_products"

    override fun execute(level: Int): Observable<List<Product>> {
        val onApi = api
        val id = params[0]

        // Because .replace binds tighter than +, only the name part has slashes swapped, never the
        // directory: keyParams "shop/42" gives "<dir>shop_42.json", and a blank keyParams gives
        // "<dir>store_products.json".
        val fName = "${Storage.getAbsoluteFilePath(isMedia, context)}"+
                "${if (keyParams.isBlank()) {
                    "$key"
                } else {
                    "${keyParams}"
                }}".replace("/","_")+".json"

        val lastModLocal = Storage.getLocalFileLastModified(context, fName)
        // The local file's modification time is formatted as an HTTP-date in GMT with a US locale,
        // so the server can compare it with its own data.
        val date = calendarWithTime(lastModLocal)
        val apiCallObservable = onApi.getItems(id, date.toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        // This runs on every call, even when a stored Observable is returned below, while the
        // loader is hidden only when a stream terminates.
        skipFrame(showLoaderStep())
        // getOrElse returns the stored Observable for this cache key when present, so the
        // apiCallObservable created above is used only when a new chain is built.
        return makeCacheKey().let { cacheKey ->
                (requests.getOrElse(cacheKey) {
                    // After the fetch and fallbacks, the chain runs dependenciesStep(level),
                    // pushes the list into the app cache, and uses cache() so later subscribers
                    // replay the result without a new request. It then moves delivery to the main
                    // thread, hides the loader on terminate and stores itself in requests.
                    apiCallObservable
                            .subscribeOn(Schedulers.io())
                            .map(checkAuthorizationStep())
                            .flatMap<List<Product>> { response: Response<ResponseBody> -> Statement.ifThen(
                                { response.code() < 300 },
                                Observable.just(response.body())
                                        .map(bodyToStringStep)
                                        .flatMap<String> { data: String ->
                                            Observable.fromCallable {
                                                // This parse's result is discarded, but it throws on
                                                // malformed JSON before the file is written, so a
                                                // bad body never replaces the saved copy and the
                                                // error goes to onErrorResumeNext.
                                                objectMapper.readValue<Any>(data, objectMapper.typeFactory.constructCollectionType(List::class.java,Product::class.java)) as List<Product>
                                                // The file name is built from the same key/keyParams
                                                // rule as fName, without the directory prefix.
                                                Storage.writeToFile(isMedia,
                                                        "" +
                                                        "${if (keyParams.isBlank()) {
                                                            "$key"
                                                        } else {
                                                            "${keyParams}"
                                                        }}".replace("/","_")+".json",
                                                        data,
                                                        context
                                                )
                                                // The raw string is passed on, so the map below
                                                // parses it again into the emitted list.
                                                data
                                            }
                                        }
                                        .map<List<Product>> { outputData: String ->
                                            val type = objectMapper.typeFactory.constructCollectionType(List::class.java,Product::class.java)
                                            // The cast is unchecked; Jackson builds the elements
                                            // as Product from the collection type.
                                            objectMapper.readValue<Any>(outputData, type) as List<Product>
                                        },
                                Statement.ifThen(
                                        {  MainActivity.isAppCacheListEmpty(key) },
                                        Observable.fromCallable<List<Product>> {
                                            d(this, "Loading ${key}  ${"${Storage.getAbsoluteFilePath(isMedia, context)}" +
                                                    "${if (keyParams.isBlank()) {
                                                        "$key"
                                                    } else {
                                                        "${keyParams}"
                                                    }}".replace("/","_")+".json"}" + " from file")
                                            // Reads the JSON written by an earlier successful
                                            // response and parses it with the same List<Product>
                                            // type.
                                            objectMapper.readValue<Any>(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),"" +
                                                    "${if (keyParams.isBlank()) {
                                                        "$key"
                                                    } else {
                                                        "${keyParams}"
                                                    }}".replace("/","_")+".json",
                                                    context
                                            ), objectMapper.typeFactory.constructCollectionType(List::class.java,Product::class.java)) as List<Product> },
                                        Observable.fromCallable<List<Product>> {
                                            d(this, "Loading ${key} from cache")
                                            // Reached only when the app cache already holds a
                                            // non-empty list for key.
                                            AppCache.getInstance().getResourcesList(key)
                                        }
                                )
                            ) }
                            .onErrorResumeNext(Func1<Throwable, Observable<List<com.taldavel.android.events.lib.model.Product>>> { t ->
                                e(this, "Connexion Error:",t)

                                t.printStackTrace()

                                // Network, authorization-step and parse errors all end here and
                                // use the same file-or-cache choice as the non-success branch, so
                                // subscribers get data instead of the error whenever that fallback
                                // succeeds.
                                Statement.ifThen(
                                        {
                                            MainActivity.isAppCacheListEmpty(key)
                                        },
                                        Observable.fromCallable<List<Product>> { d(this, "Loading ${key}  ${"${Storage.getAbsoluteFilePath(isMedia, context)}" +
                                                "${if (keyParams.isBlank()) {
                                                    "$key"
                                                } else {
                                                    "${keyParams}"
                                                }}".replace("/","_")+".json"}" + " from file")
                                            // This reads the same file path that a successful
                                            // response writes.
                                            objectMapper.readValue<Any>(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),"" +
                                                    "${if (keyParams.isBlank()) {
                                                        "$key"
                                                    } else {
                                                        "${keyParams}"
                                                    }}".replace("/","_")+".json",
                                                    context
                                            ), objectMapper.typeFactory.constructCollectionType(List::class.java,Product::class.java)) as List<Product> },
                                        Observable.fromCallable<List<Product>> {
                                            d(this, "Loading ${key} from cache")
                                            // Emits the list the app cache already holds for key.
                                            AppCache.getInstance().getResourcesList(key)
                                        }
                                )
                            })
                            .flatMap(dependenciesStep(level))
                            .doOnNext(updateAppCacheStep())
                            .cache()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnTerminate(hideLoaderStep(level))
                            .apply { requests.put(cacheKey, this) } // cache request here
                }) as Observable<List<Product>>
            }
        }
}
