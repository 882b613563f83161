/*
 * Fetches one product's list of documents, preferring a fresh server response and otherwise
 * falling back to a saved JSON file or the in-memory app cache. The request carries the local
 * file's last-modified time. A response code under 300 is parsed, written to the file and emitted,
 * while a code of 300 or more, or any error, loads local data instead. The finished observable is
 * kept in requests under the cache key and replayed to later subscribers while that entry stays
 * there.
 */
package com.taldavel.android.events.lib.webservice.requests.products

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Document
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.doOnNextAction
import com.taldavel.android.events.lib.webservice.requests.doOnTerminateAction
import com.taldavel.android.events.lib.webservice.requests.flatMapLevelAction
import com.taldavel.android.events.lib.webservice.requests.mapResponseAction
import com.taldavel.android.events.lib.webservice.requests.processApiResponseAction
import com.taldavel.android.events.lib.webservice.requests.skipFrameAction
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
import java.util.Locale

/**
 * The last id is the product name behind key, keyParams and the file name, and the first id is
 * passed as the first argument of getItems.
 */
class ProductDocumentsRequest(
    context: Context,
    isCatalog: Boolean,
    vararg id: Any
) : BaseFetchRequest<IProductDocumentsRequest, Document>(context, isCatalog, *id) {

    /**
     * The three clients share the IProductDocumentsRequest interface but target the conference
     * host, the catalog host and the root host with a slash appended, and execute only calls api.
     */
    init {
        eventsApi = retrofit(hostConferenceUrl).create(IProductDocumentsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IProductDocumentsRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(IProductDocumentsRequest::class.java)
    }

    /**
     * The product's own name, as its file has: the in-memory list of one product's documents
     * stays apart from another's (under "store_product_documents" a 304 served them all).
     */
    override val key: String
        get() = "${params.last()}".replace("/", "_")

    /**
     * Because the file name replaces "/" in keyParams, it always equals key plus ".json", so a
     * last param of "a/b" gives "a_b.json".
     */
    override val keyParams: String
        get() = "${params.last()}"

    override fun specificDependencyId(): Boolean {
        return false
    }

    override fun execute(level: Int): Observable<List<Document>> {
        // The third argument is the saved file's last-modified time, rendered as an HTTP-style
        // date in GMT with US day and month names.
        val subscriber1 = api.getItems(params[0], params.last(),
            calendarWithTime(Storage.getLocalFileLastModified(context, "${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json")).
                toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))

        skipFrame { skipFrameAction() }

        // getOrPut returns the observable already stored under this key or stores the one built
        // below, so the level captured here is the first caller's, and a later call with another
        // level reuses it.
        val cachekey = makeCacheKey()
        return requests.getOrPut(cachekey) {
            subscriber1.subscribeOn(Schedulers.io()).
                map { response -> mapResponseAction(response) }.
                flatMap(fun(response: Response<ResponseBody>): Observable<List<Document>>? {
                    // The raw data is written to the file only once it parses, so the file holds
                    // the latest response that parsed.
                    val subscriberNetwork = Observable.just(response.body()).map { body ->
                        processApiResponseAction(body)
                    }.flatMap { data ->
                        objectMapper.readValue(data, objectMapper.typeFactory.constructCollectionType(List::class.java, Document::class.java)) as List<Document>
                        // The emitted value is the raw string, which the next map parses a second
                        // time into the list.
                        Observable.fromCallable { Storage.writeToFile(isMedia, "${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json", data, context) ; data }
                    }.map { data ->
                        objectMapper.readValue(data, objectMapper.typeFactory.constructCollectionType(List::class.java, Document::class.java)) as List<Document>
                    }
                    // Statement.ifThen evaluates its condition only on subscription, so
                    // isAppCacheListEmpty is checked after a code of 300 or more has arrived, not
                    // when the chain is built.
                    val subscriberFile = Observable.fromCallable {
                        d(this, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json from file")
                        val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json" , context)
                        objectMapper.readValue(json, objectMapper.typeFactory.constructCollectionType(List::class.java, Document::class.java)) as List<Document>
                    }
                    val subscriberCache = Observable.fromCallable {
                        d(this, "Loading $key from cache")
                        // This path reads nothing from disk and returns whatever list AppCache
                        // holds under key.
                        val data = AppCache.getInstance().getResourcesList<Document>(key) as List<Document>
                        data
                    }
                    // Local file when the in-memory cache is empty, otherwise the cache
                    val subscriberFileCache = Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, subscriberFile, subscriberCache)
                    // Successful responses are stored and parsed, others fall back to local data
                    return Statement.ifThen({ response.code() < 300 }, subscriberNetwork, subscriberFileCache)
                }).
                onErrorResumeNext { t ->
                    e(this, "Connexion Error:", t);
                    t.printStackTrace();
                    // This handler receives failures from the request, parsing, writing and the
                    // file branch above, and retries the same file-or-cache choice, so an error
                    // raised by that choice reaches the subscriber.
                    val subscriberFile = Observable.fromCallable {
                        d(this, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json from file")
                        val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json" , context)
                        objectMapper.readValue(json, objectMapper.typeFactory.constructCollectionType(List::class.java, Document::class.java)) as List<Document>
                    }
                    val subscriberCache = Observable.fromCallable {
                        d(this, "Loading $key from cache")
                        AppCache.getInstance().getResourcesList<Document>(key) as List<Document>
                    }
                    // Whatever list comes out of any branch then goes through flatMapLevelAction
                    // and doOnNextAction before cache(), and doOnTerminateAction runs on the main
                    // thread as each subscriber's stream ends.
                    Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, subscriberFile, subscriberCache)
                }.
                flatMap(fun(l: List<Document>): Observable<List<Document>>? = flatMapLevelAction(l, level)).
                doOnNext(fun(l: List<Document>) = doOnNextAction(l)).
                cache().
                observeOn(AndroidSchedulers.mainThread()).
                doOnTerminate(fun() = doOnTerminateAction(level))
        } as Observable<List<Document>>
    }
}
