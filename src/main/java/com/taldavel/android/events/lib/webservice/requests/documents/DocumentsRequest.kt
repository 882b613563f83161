/*
 * Fetches the document list for one cache key, sending the local JSON file's modification time as
 * an HTTP date so the server can answer without a body. A status below 300 parses the body, saves
 * the raw JSON to that file and emits the list. Any other status, or a connection error, falls
 * back to that file when MainActivity reports the AppCache list for key as empty, and to AppCache
 * otherwise. The resulting observable is cached and stored in requests under the cache key, so
 * callers asking for the same key share one network call and its replayed result.
 */
package com.taldavel.android.events.lib.webservice.requests.documents

import android.content.Context

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Document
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
import rx.functions.Func0
import rx.schedulers.Schedulers

/**
 * Request type whose results are Document lists, whether they come from the network, the saved
 * JSON file or AppCache.
 */
class DocumentsRequest : BaseFetchRequest<IDocumentsRequest, Document> {

    /**
     * @param isCatalog Use the catalog api
     * @param id used to construct the api call.
     */
    constructor(context: Context, isCatalog: Boolean, vararg id: Any) : super(context, isCatalog, *id) {
        // Three Retrofit clients are built for the conference, catalog and root hosts; the root
        // URL gets a trailing slash because Retrofit base URLs must end with one.
        eventsApi = BaseRequest.retrofit(hostConferenceUrl).create(IDocumentsRequest::class.java)
        mediaApi = BaseRequest.retrofit(hostCatalogUrl).create(IDocumentsRequest::class.java)
        rootApi = BaseRequest.retrofit("$hostUrl/").create(IDocumentsRequest::class.java)
    }

    /**
     * Names the AppCache list and is the default file name when keyParams is blank.
     */
    override val key: String
        get() = "documents"

    override fun execute(level: Int): Observable<List<Document>> {
        // The file name is keyParams, or key when that is blank, with "/" replaced by "_" and
        // ".json" appended: keyParams "event/12" reads event_12.json. Its modification time is
        // formatted as a GMT date with Locale.US, so weekday and month names stay English.
        val requestURL: Observable<Response<ResponseBody>> = api.getItems(
                params[0],
                calendarWithTime(Storage.getLocalFileLastModified(context, Storage.getAbsoluteFilePath(isMedia, context) + "${(if (!keyParams.isNullOrBlank()) "" + keyParams else "" + key).replace("/", "_")}.json")).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))

        // Defer the view until the end of drawing.
        skipFrame(skipFrameAction(this))

        // Reuse the pending request for this cache key, or build and store a new one.
        val doApiCall: Observable<List<Document>> = makeCacheKey().let { cacheKey ->
            (requests[cacheKey] as Observable<List<Document>>?)
                    ?: requestURL.subscribeOn(Schedulers.io())
                    .map(mapResponseAction(this))
                    // Handle the sever response.
                    .flatMap { res ->
                        return@flatMap Statement.ifThen(
                                Func0 { res.code() < 300 },
                                buildNetworkRequest(res),
                                Statement.ifThen(
                                        Func0 { MainActivity.isAppCacheListEmpty(key) },
                                        getFromFile(),
                                        getFromCache()
                                ))
                    }
                    // Error occurred.
                    .onErrorResumeNext { err ->
                        e("Connexion Error:", err)
                        // The error is swallowed here and replaced by local data, so subscribers
                        // never see it.
                        err.printStackTrace()
                        // Same local fallback as the non-success status branch above.
                        return@onErrorResumeNext Statement.ifThen(Func0 { MainActivity.isAppCacheListEmpty(key) }, getFromFile(), getFromCache())
                    }
                    // return the result with the expected level.
                    .flatMap(flatMapLevel(level))

                    .doOnNext(doOnNextAction(this))

                    // Define the observable for cache.
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(doOnTerminateAction(this, level))
                    .let lets@{ observable ->
                        requests.put(cacheKey, observable)
                        // Storing the cached observable lets the next call with this key skip
                        // building a request.
                        return@lets observable
                    }
        }
        return doApiCall
    }

    /**
     * Only used for statuses below 300.
     */
    private fun buildNetworkRequest(res: Response<ResponseBody>): Observable<List<Document>>? {
        // The raw JSON is saved once it parses, so the file always holds the latest successful
        // body.
        return Observable.just<ResponseBody>(res.body())
                .map(processApiResponseMapper)
                .flatMap { jsonStr ->
                    return@flatMap Observable.fromCallable {
                        // Parsing before the write means a body that fails to parse throws here,
                        // so the saved file is not overwritten.
                        objectMapper.readValue<List<Document>>(jsonStr, objectMapper.typeFactory.constructCollectionType(List::class.java, Document::class.java))
                        Storage.writeToFile(isMedia, "${(if (!keyParams.isNullOrBlank()) "" + keyParams else "" + key).replace("/", "_")}.json", jsonStr, context)
                        // The string, not the parsed list, is passed on and parsed again by the
                        // map below.
                        jsonStr
                    }
                }.map { objectMapper.readValue<List<Document>>(it, objectMapper.typeFactory.constructCollectionType(List::class.java, Document::class.java)) }
    }

    /**
     * Get the content of the doc from appCache.
     */
    private fun getFromCache(): Observable<List<Document>>? {
        return Observable.fromCallable<List<Document>> {
            d("Loading $key from cache")
            // Cast assumes the AppCache entry under key holds Document items.
            AppCache.getInstance().getResourcesList<Document>(key) as List<Document>
        }
    }

    /**
     * Get the content from the doc file.
     */
    private fun getFromFile(): Observable<List<Document>>? {
        return Observable.fromCallable {
            d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (!keyParams.isNullOrBlank()) "" + keyParams else "" + key).replace("/", "_")}.json from file")
            // Reads the same file path that execute uses for the modification time and that
            // buildNetworkRequest writes.
            objectMapper.readValue<List<Document>>(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(if (!keyParams.isNullOrBlank()) "" + keyParams else "" + key).replace("/", "_")}.json", context),
                    objectMapper.typeFactory.constructCollectionType(List::class.java, Document::class.java))
        }
    }

}
