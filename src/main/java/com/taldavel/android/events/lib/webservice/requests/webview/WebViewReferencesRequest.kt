/*
 * Fetches the list of WebviewReference items from a remote API and returns it as a shared, cached
 * Observable. The request sends the last-modified time of a local JSON copy, formatted as a GMT
 * date. A response with status below 300 is parsed, saved to that JSON file and parsed again into
 * the list. Any other status, and any error in the chain, falls back to the saved file when
 * MainActivity reports the AppCache list for key as empty, and to that AppCache list otherwise.
 * The finished pipeline is kept in the inherited requests map under makeCacheKey(), so later calls
 * with the same key get the stored stream.
 */
package com.taldavel.android.events.lib.webservice.requests.webview

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.WebviewReference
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

class WebViewReferencesRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IWebViewReferencesRequest, WebviewReference>(context, isCatalog, *id) {

    override val key: String
        get() = "third_party_web_views"
    /**
     * The last entry of params is sent as the API's second argument and also names the local JSON
     * file.
     */
    override val keyParams: String
        get() = "${params.last()}"

    init {
        // There is one Retrofit client per host, all for the same interface, so one request class
        // can reach the conference, catalog or root host.
        eventsApi = retrofit(BaseRequest.hostConferenceUrl).create(IWebViewReferencesRequest::class.java)
        mediaApi = retrofit(BaseRequest.hostCatalogUrl).create(IWebViewReferencesRequest::class.java)
        rootApi = retrofit(BaseRequest.hostUrl + "/").create(IWebViewReferencesRequest::class.java)
    }

    override fun execute(level: Int): Observable<List<WebviewReference>> {

        // The cache file is named after keyParams, or after key when keyParams is blank
        val apiCallObservable = api.getItems(
                params[0],
                params.last(),
                Storage.getLocalFileLastModified(context, Storage.getAbsoluteFilePath(isMedia, context) + (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json").calendarWithTime().toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        // This runs on every execute call, before the map lookup, so it also runs when a stored
        // stream is reused.
        skipFrame(skipFrameAction())

        // The lambda runs only when no stream is stored under makeCacheKey(). Otherwise the
        // apiCallObservable built above is left unused.
        return requests.getOrPut(makeCacheKey()) {
            // Network, parsing and file work happen on the io scheduler. Results move to the main
            // thread further down.
            apiCallObservable
                    .subscribeOn(Schedulers.io())
                    .map(mapStep())
                    .flatMap {
                        // processApiResponse turns the response body into the JSON text that is
                        // saved and parsed.
                        val responseFlowable = Observable.just(it.body())
                                .map(processApiResponse)
                                .flatMap { result ->
                                    Observable.fromCallable {
                                        // The raw response is written under the same name the
                                        // fallback reads, for example keyParams "a/b" becomes
                                        // "a_b.json". It is written only once it parses.
                                        objectMapper.readValue<List<WebviewReference>>(result, objectMapper.typeFactory.constructCollectionType(List::class.java, WebviewReference::class.java))
                                        // If the parse above throws, nothing is written and the
                                        // error goes to onErrorResumeNext.
                                        Storage.writeToFile(isMedia, (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", result, context)
                                        result
                                    }
                                }
                                .map { objectMapper.readValue<List<WebviewReference>>(it, objectMapper.typeFactory.constructCollectionType(List::class.java, WebviewReference::class.java)) }

                        val mediaOnlyFlowable = Observable.fromCallable {
                            d("Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json" + " from file")
                            objectMapper.readValue<List<WebviewReference>>(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", context), objectMapper.typeFactory.constructCollectionType(List::class.java, WebviewReference::class.java))
                        }
                        val noDataOnlyFlowable = Observable.fromCallable {
                            d("Loading " + key + " from cache")
                            AppCache.getInstance().getResourcesList<WebviewReference>(key)
                        }
                        // Statement.ifThen checks its condition at subscription time, so the cache
                        // state is read when the response arrives.
                        val noDataFlowable = Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, mediaOnlyFlowable, noDataOnlyFlowable)

                        // For example, status 200 takes responseFlowable, while 304 is not below
                        // 300 and takes noDataFlowable.
                        Statement.ifThen({ it.code() < 300 }, responseFlowable, noDataFlowable)
                    }
                    .onErrorResumeNext {
                        // Failures from the call, processApiResponse, parsing or the file write
                        // all end here and take the same file-or-cache choice as a non-success
                        // status.
                        e("Connexion Error:", it)
                        it.printStackTrace()
                        val mediaOnlyFlowable = Observable.fromCallable {
                            d("Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json" + " from file")
                            objectMapper.readValue<List<WebviewReference>>(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", context), objectMapper.typeFactory.constructCollectionType(List::class.java, WebviewReference::class.java))
                        }
                        val noDataOnlyFlowable = Observable.fromCallable {
                            d("Loading " + key + " from cache")
                            AppCache.getInstance().getResourcesList<WebviewReference>(key)
                        }
                        // The choice is made at subscription time, so an AppCache filled in the
                        // meantime is used instead of the file.
                        Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, mediaOnlyFlowable, noDataOnlyFlowable)
                    }
                    .flatMap(flatMapStep(level))
                    .doOnNext(doOnNextAction())
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(doOnTerminateAction(level))
        } as Observable<List<WebviewReference>>
    }
}
