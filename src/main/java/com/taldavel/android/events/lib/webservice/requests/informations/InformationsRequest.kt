/*
 * Fetches the informations list from the server and, when the reply status is 300 or more or any
 * step fails, reads it instead from the shared in-memory cache or the local JSON file. execute
 * builds a conditional request from the local file's age and stores the resulting Observable in
 * the inherited requests map under makeCacheKey(). The result passes through processDependencies
 * and is then saved to AppCache and MainActivity.progressCurrent. The init block builds three API
 * clients, and key names both the cache entry and the default file.
 */
package com.taldavel.android.events.lib.webservice.requests.informations

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Information
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Locale

class InformationsRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IInformationsRequest, Information> (context, isCatalog, *id) {

    override fun execute(level: Int): Observable<List<Information>> {
        // The local file's last modification date is sent so the server can answer "not modified"
        val fName = Storage.getAbsoluteFilePath(isMedia, context) + (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json"
        val lastModLocal = Storage.getLocalFileLastModified(context, fName)
        // The date is formatted in GMT with Locale.US so day and month names stay English whatever
        // the device locale; params[0] must exist.
        val deferredApiCall: Observable<Response<ResponseBody>> = api.getItems(params[0], calendarWithTime(lastModLocal).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        skipFrame { }
        // getOrPut builds the chain only once per cache key, so later calls reuse the same
        // Observable and, through cache(), replay its first result; the lines above still run on
        // every call.
        return requests.getOrPut(makeCacheKey()) {
            deferredApiCall.subscribeOn(Schedulers.io()).map { it }
                .flatMap {
                    // Only codes below 300 count as success; a 304 "not modified" reply, for
                    // example, takes the stored-copy branch below.
                    return@flatMap if (it.code()<300)
                        Observable.just(it.body())
                            .map { body -> body.string() }
                            .flatMap { response ->
                                return@flatMap Observable.fromCallable {
                                    // The raw body is written only once it parses, so a parse
                                    // failure falls back to the last good file.
                                    objectMapper.readValue<List<Information>>(response, objectMapper.typeFactory.constructCollectionType(List::class.java, Information::class.java))
                                    // The write happens only after the parse above has succeeded.
                                    Storage.writeToFile(isMedia, (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json", response, context)
                                    return@fromCallable response
                                }
                            }
                            .map { objectMapper.readValue(it, objectMapper.typeFactory.constructCollectionType(List::class.java, Information::class.java)) as List<Information> }
                    else
                        Observable.fromCallable<List<Information>> {
                            // An empty cache entry for key means reading the JSON file; otherwise
                            // the list already held in AppCache is reused and the disk is not
                            // touched.
                            if (MainActivity.isAppCacheListEmpty(key)) {
                                d(this@InformationsRequest, "Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json" + " from file")
                                Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json", context)
                                    .let { objectMapper.readValue(it, objectMapper.typeFactory.constructCollectionType(List::class.java, Information::class.java)) as List<Information> }
                            } else {
                                d(this@InformationsRequest, "Loading " + key + " from cache")
                                AppCache.getInstance().getResourcesList(key)
                            }
                        }
                }
                .onErrorResumeNext { throwable ->
                    e(this@InformationsRequest, "Connexion Error:", throwable)
                    throwable.printStackTrace()
                    // Errors from either branch above, including parse or write failures, land
                    // here and get the same cache-or-file fallback; if that read also throws, the
                    // error reaches the subscriber.
                    return@onErrorResumeNext Observable.fromCallable<List<Information>> {
                        if (MainActivity.isAppCacheListEmpty(key)) {
                            d(this@InformationsRequest, "Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json" + " from file")
                            Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json", context)
                                .let {
                                    objectMapper.readValue(it, objectMapper.typeFactory.constructCollectionType(List::class.java, Information::class.java)) as List<Information>
                                }
                        } else {
                            d(this@InformationsRequest, "Loading " + key + " from cache")
                            AppCache.getInstance().getResourcesList(key)
                        }
                    }
                }.flatMap {
                    return@flatMap processDependencies(it, level)
                }
                .doOnNext {
                    // Every emitted list, whether fresh or from the fallback, is stored back under
                    // key.
                    AppCache.getInstance().addResourcesList(key, it)
                    MainActivity.progressCurrent.add(key, it)
                }
                .cache()
                .observeOn(AndroidSchedulers.mainThread()).doOnTerminate{ if (level == 0) MainActivity.updateUI() }
        } as Observable<List<Information>>
    }

    init {
        // All three clients share one interface and differ only in base URL; Retrofit requires a
        // base URL that ends in "/", so one is appended to hostUrl.
        eventsApi = retrofit(hostConferenceUrl).create(IInformationsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IInformationsRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(IInformationsRequest::class.java)
    }

    /**
     * The key is fixed, so every instance shares one cache entry and, unless keyParams is set, one
     * file.
     */
    override val key: String
        get() = "informations"
}
