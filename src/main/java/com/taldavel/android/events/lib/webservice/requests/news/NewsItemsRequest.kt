/*
 * Fetches the news list for an id, sending the modification time of a locally saved JSON file as a
 * conditional-request date. execute builds one Rx chain per cache key and keeps it in the shared
 * requests map until it terminates, so calls made while it runs get the same observable. A
 * response with a code below 300 is parsed and saved to the file. A 304, any other code of 300 or
 * above, or a failed call is served from that file when MainActivity.isAppCacheListEmpty(key) is
 * true, and from AppCache otherwise. Loaded items then pass through processDependencies and are
 * delivered on the main thread.
 */
package com.taldavel.android.events.lib.webservice.requests.news

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.News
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
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.util.Locale

/**
 * The vararg ids go on to the base class, and execute reads only the first as the item id.
 */
class NewsItemsRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<INewsItemsRequest, News>(context, isCatalog, *id) {

    /**
     * Names the AppCache list and, when keyParams is blank, the saved file, which is then
     * news.json.
     */
    override val key: String
        get() = "news"

    /**
     * level is passed unchanged to processDependencies for the loaded items.
     */
    override fun execute(level: Int): Observable<List<News>> {
        val api = api
        val id = params[0]
        // The file name comes from keyParams, or from key when keyParams is blank, with slashes
        // turned into underscores, so keyParams a/b gives a_b.json under the storage path.
        val localFile = Storage.getAbsoluteFilePath(isMedia, context) + (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json"
        // The file's last-modified time becomes a GMT date in HTTP date format with US day and
        // month names, sent with the request so the server can answer 304.
        val date = calendarWithTime(Storage.getLocalFileLastModified(context, localFile))
        val mDate = date.toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")
        val apiCall = api.getItems(id, mDate)
        skipFrame { d("Fetching $key") }
        val cacheKey = makeCacheKey()
        // A chain already stored under this key is still running, so it is returned as is and no
        // second call is made.
        var requestObservable = requests[cacheKey] as Observable<List<News>>?
        if (requestObservable == null) {
            requestObservable = apiCall
                    .subscribeOn(Schedulers.io())
                    .map { response: Response<ResponseBody> ->
                        if (response.code() == 200) skipFrame { d("Catalog has been modified") } else if (response.code() == 304) skipFrame { d("Catalog has not been modified") } else skipFrame { d("Bad response with code " + response.code()) }
                        // The logging map passes the response through untouched, and the code is
                        // tested again in the next step.
                        response
                    }
                    .flatMap { response: Response<ResponseBody> ->
                        Statement.ifThen(
                                { response.code() < 300 },
                                Observable.just(response.body())
                                        .map { obj: ResponseBody? -> obj!!.string() }
                                        .flatMap { json: String ->
                                            Observable.fromCallable {
                                                // The body is saved once it parses, so the file
                                                // holds the text of the last response with a code
                                                // below 300 that parsed as a news list.
                                                json
                                            }
                                        }
                                        .map { json: String ->
                                            val type = objectMapper.typeFactory.constructCollectionType(MutableList::class.java, News::class.java)
                                            // Parsing comes before the write, so a body that fails
                                            // to parse is never saved, and its error goes to
                                            // onErrorResumeNext, which loads the earlier file or
                                            // the cache.
                                            val items = objectMapper.readValue<List<News>>(json, type)
                                            Storage.writeToFile(isMedia, (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json", json, context)
                                            items
                                        },
                                Statement.ifThen(
                                        { MainActivity.isAppCacheListEmpty(key) },
                                        Observable.fromCallable {
                                            // Reached for 304 and any code of 300 or above, and
                                            // the file is read only when isAppCacheListEmpty(key)
                                            // is true.
                                            d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" + (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json" + " from file")
                                            val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json", context)
                                            val type = objectMapper.typeFactory.constructCollectionType(MutableList::class.java, News::class.java)
                                            objectMapper.readValue<List<News>>(json, type)
                                        },
                                        Observable.fromCallable {
                                            d("Loading $key from cache")
                                            // Otherwise the list already held in AppCache under
                                            // key is returned.
                                            AppCache.getInstance().getResourcesList(key)
                                        }
                                ))
                    }
                    // On a failed request, fall back to the local file or the app cache
                    .onErrorResumeNext(Func1 { throwable: Throwable ->
                        e("Connexion Error:", throwable)
                        throwable.printStackTrace()
                        // Makes the same file-or-cache choice as for a code of 300 or above, here
                        // for an exception anywhere upstream, such as a network failure or a parse
                        // error.
                        Statement.ifThen(
                                { MainActivity.isAppCacheListEmpty(key) },
                                Observable.fromCallable {
                                    d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" + (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json" + " from file")
                                    val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json", context)
                                    val type = objectMapper.typeFactory.constructCollectionType(MutableList::class.java, News::class.java)
                                    objectMapper.readValue<List<News>>(json, type)
                                },
                                Observable.fromCallable {
                                    d("Loading $key from cache")
                                    AppCache.getInstance().getResourcesList(key)
                                }
                        )
                    })
                    .flatMap { items: List<News> -> processDependencies(items, level) }
                    .doOnNext { list: List<News>? -> skipFrame { if (list != null && !list.isEmpty()) d("Items Loaded: " + list.size) else d("Items Loaded: 0") } }
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        // Dropping the entry once the chain completes or fails lets the next
                        // execute start a fresh request instead of replaying this result.
                        requests.remove(makeCacheKey())
                    } as Observable<List<News>>
            // The cache() step above makes all subscribers share one upstream run while the entry
            // is stored.
            requests[cacheKey] = requestObservable
        }
        return requestObservable as Observable<List<News>>
    }

    init {
        // Three clients of the same interface are built, one per host URL, and the root host gets
        // a trailing slash appended.
        eventsApi = retrofit(hostConferenceUrl).create(INewsItemsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(INewsItemsRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(INewsItemsRequest::class.java)
    }
}
