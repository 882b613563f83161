/*
 * Fetches a list of TwitterReference items over HTTP and falls back to a local JSON file or the
 * in-memory AppCache. The constructor binds the same Retrofit interface to three hosts, and
 * execute calls the inherited api with the local file's modification time as a cache date. A
 * response below 300 is parsed, saved to disk and emitted. Any other status, or any error, reads
 * the file when MainActivity reports the AppCache list for key as empty, and otherwise reads
 * AppCache. The finished observable is cached and stored in requests under makeCacheKey, so later
 * calls with the same key share one chain.
 */
package com.taldavel.android.events.lib.webservice.requests.thirdparty

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.TwitterReference
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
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
import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func0
import rx.schedulers.Schedulers

class TwitterReferencesRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<ITwitterReferencesRequest, TwitterReference>(context, isCatalog, *id) {
    init {
        // The three instances differ only in base URL (conference, catalog and root host), and
        // only the root URL gets a trailing "/" appended here.
        val apiCreator = BaseRequest.retrofit(BaseRequest.hostConferenceUrl).create(ITwitterReferencesRequest::class.java)
        eventsApi = apiCreator
        mediaApi = BaseRequest.retrofit(BaseRequest.hostCatalogUrl).create(ITwitterReferencesRequest::class.java)
        rootApi = BaseRequest.retrofit(BaseRequest.hostUrl + "/").create(ITwitterReferencesRequest::class.java)
    }

    /**
     * Names the AppCache list, the fallback file when keyParams is blank, and the emptiness check
     * in MainActivity.
     */
    override val key: String
        get() = "third_party_twitters"


    override fun execute(level: Int): Observable<List<TwitterReference>> {
        val api = api
        // Only the first element of params reaches getItems, together with the cache date.
        val `params` = params[0]
        // Directory from Storage plus the same file name that is written after a successful parse
        // and read on every fallback.
        val filePath = Storage.getAbsoluteFilePath(isMedia, context) + ("" + (if (keyParams.isBlank()) "" + key else "" + keyParams).replace("/", "_") + ".json")
        val lastModified = Storage.getLocalFileLastModified(context, filePath)
        val lastModifiedDate = calendarWithTime(lastModified)
        // HTTP date of the local copy, sent so the server can answer "not modified"
        val cache_date = lastModifiedDate.toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")
        // The call is only built here; nothing is sent until the observable below is subscribed.
        val call = api.getItems(`params`, cache_date)
        skipFrame(showLoaderStep())
        val cacheKey = makeCacheKey()
        // A hit returns the stored chain, whose cache() step replays its result instead of sending
        // a new request.
        var observable = requests.get(cacheKey) as Observable<List<TwitterReference>>?

        if (observable != null) {
            return observable
        }

        // The flatMap chooses by status: 200 goes through the parse branch, while 304 (or any code
        // of 300 or more) goes to the file or AppCache branch.
        observable = call
                .subscribeOn(Schedulers.io())
                .map(checkAuthorizationStep())
                .flatMap { response ->
                    Statement.ifThen(Func0 { response.code() < 300 },
                            Observable.just(response.body())
                                    .map(bodyToStringStep)
                                    .flatMap { response ->
                                        Observable.fromCallable {
                                            // The raw body is written once it parses, so the
                                            // file holds the server JSON. The name is keyParams,
                                            // or key when keyParams is blank, with "/" turned into
                                            // "_": keyParams "a/b" gives "a_b.json", and a blank
                                            // one gives "third_party_twitters.json".
                                            BaseRequest.objectMapper.readValue<List<TwitterReference>>(response, BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, TwitterReference::class.java))
                                            Storage.writeToFile(isMedia, "" + (if (keyParams.isBlank()) "" + key else "" + keyParams).replace("/", "_") + ".json", response, context)
                                            // The string, not the parsed list, flows on and is
                                            // parsed a second time by the next map.
                                            response
                                        }
                                    }
                                    .map { string ->
                                        BaseRequest.objectMapper.readValue(string, BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, TwitterReference::class.java)) as List<TwitterReference>
                                    }
                            ,
                            Statement.ifThen(Func0 { MainActivity.isAppCacheListEmpty(key) },
                                    Observable.fromCallable {
                                        // Reached for a status of 300 or more when the AppCache
                                        // list is empty, so the last saved server JSON is used.
                                        d("Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + ("" + (if (keyParams.isBlank()) "" + key else "" + keyParams).replace("/", "_") + ".json") + " from file")
                                        BaseRequest.objectMapper.readValue(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "" + (if (keyParams.isBlank()) "" + key else "" + keyParams).replace("/", "_") + ".json", context), BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, TwitterReference::class.java)) as List<TwitterReference>
                                    },
                                    Observable.fromCallable {
                                        // Reached for a status of 300 or more when AppCache
                                        // already holds a list for key.
                                        d("Loading " + key + " from cache")
                                        AppCache.getInstance().getResourcesList<TwitterReference>(key)
                                    })
                    )
                }
                .onErrorResumeNext { throwable ->
                    e("Connexion Error:", throwable)
                    throwable.printStackTrace()

                    // Uses the same file-or-AppCache choice for any error raised upstream,
                    // including a failed authorization check, a parse failure or a failed file
                    // write.
                    Statement.ifThen(Func0 { MainActivity.isAppCacheListEmpty(key) },
                            Observable.fromCallable {

                                d("Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + ("" + (if (keyParams.isBlank()) "" + key else "" + keyParams).replace("/", "_") + ".json") + " from file")
                                BaseRequest.objectMapper.readValue(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "" + (if (keyParams.isBlank()) "" + key else "" + keyParams).replace("/", "_") + ".json", context), BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, TwitterReference::class.java)) as List<TwitterReference>
                            },
                            Observable.fromCallable {
                                d("Loading " + key + " from cache")
                                AppCache.getInstance().getResourcesList<TwitterReference>(key)
                            })
                }
                .flatMap(dependenciesStep(level))
                .doOnNext(updateAppCacheStep())
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(hideLoaderStep(level))

        // Stored before any subscription, so a second execute with the same cache key gets this
        // chain even while the first is running.
        requests.put(cacheKey, observable)
        return observable
    }
}
