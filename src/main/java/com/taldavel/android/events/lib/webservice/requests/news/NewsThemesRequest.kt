/*
 * Builds and memoizes an Rx stream that loads the Theme list for one id. It turns the
 * last-modified time of the locally saved JSON file into an HTTP date and sends it with the call.
 * A response below 300 is parsed and its JSON saved to that file; any other status, or an error,
 * falls back to the file or to AppCache. The finished stream is stored in requests under
 * makeCacheKey(), so later calls with the same key reuse it instead of calling again, and results
 * pass through the level, next and terminate actions.
 */
package com.taldavel.android.events.lib.webservice.requests.news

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
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Locale

/**
 * This request class deals with the fetching of the news themes data from the web service. If the call fails or
 * returns no new data, the themes are loaded from the local file or from the app cache. Fetched data are saved
 * for offline use.
 */
class NewsThemesRequest(context: Context, isCatalog: Boolean, vararg id: Any) :
    BaseFetchRequest<INewsThemesRequest, Theme>(context, isCatalog, *id) {

    /**
     * Fixed name that is the file name base when keyParams is blank, and the AppCache and
     * MainActivity list key in every fallback branch.
     */
    override val key: String get() {
        return "news_themes"
    }

    init {
        // Three clients of the same interface are built against the conference, catalog and root
        // hosts, and only one of them is called through api in execute.
        this.eventsApi = BaseRequest.retrofit(BaseRequest.hostConferenceUrl).create<INewsThemesRequest>(INewsThemesRequest::class.java)
        this.mediaApi = BaseRequest.retrofit(BaseRequest.hostCatalogUrl).create<INewsThemesRequest>(INewsThemesRequest::class.java)
        // Only the root host gets a slash appended, since Retrofit requires a base URL to end with
        // '/'.
        this.rootApi = BaseRequest.retrofit(BaseRequest.hostUrl + "/").create<INewsThemesRequest>(INewsThemesRequest::class.java)
    }

    override fun execute(level: Int): Observable<List<Theme>> {

        // Copied into locals so the lambdas below use the values from this call rather than
        // reading the properties again when the stream runs later.
        val api = api
        val id = params[0]
        val key = key
        val keyParams = keyParams
        val isMedia = isMedia
        val requestKey = makeCacheKey()
        val context = context
        val apiCallObservable: Observable<Response<ResponseBody>>
        // Slashes in the name become underscores so it stays one file: a keyParams of "news/fr"
        // gives "news_fr.json", and a blank keyParams gives "news_themes.json".
        val fileName = Storage.getAbsoluteFilePath(
            isMedia, context) + ((if ("$keyParams".isNotBlank()) "$keyParams" else "$key")
            .replace("/", "_") + ".json")
        val lastModLocal = Storage.getLocalFileLastModified(context, fileName)
        // The pattern, US locale and GMT zone give an English HTTP-style date such as "Mon, 01 Jan
        // 2024 00:00:00 GMT", whatever the device locale.
        val calendar = calendarWithTime(lastModLocal)
        val locale = Locale.US
        val localSince = com.taldavel.dates.toString(
            calendar,
            "EEE, dd MMM yyyy HH:mm:ss z",
            locale,
            "GMT")

        // This only builds the call; the request is sent when the stream below is first
        // subscribed.
        apiCallObservable = api.getThemes(id, localSince)
        skipFrame(skipFrameAction(this))

        //Create request from api if it doesn't already exists
        if (requests[requestKey] == null) {
            // Built only when no stream is stored for this key. Because cache() comes before
            // observeOn, the chain up to cache runs once and later subscribers replay its result
            // on the main thread.
            requests[requestKey] = apiCallObservable
                .subscribeOn(Schedulers.io())
                .map(processResponseAction(this))
                .flatMap { response ->
                    val nextRequest: Observable<List<Theme>> = Statement.ifThen(
                        // Fetch from the web service when the call succeeded (code below 300)
                        { response!!.code() < 300 },
                        Observable.just(response!!.body())
                            .map(processApiResponseFunc)
                            .flatMap { json ->
                                Observable.fromCallable {
                                    // The raw JSON is stored under the same name the fallback
                                    // branches read, so a later failed or 304 call can load it
                                    // offline. It is written only once it parses.
                                    objectMapper.readValue<List<Theme>>(json, objectMapper.typeFactory.constructCollectionType(List::class.java, Theme::class.java))
                                    // The name is built the same way as fileName above, so the
                                    // fallback branches read back exactly this file.
                                    Storage.writeToFile(
                                        isMedia,
                                        "" + ((if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace(
                                            "/",
                                            "_") + ".json"),
                                        json,
                                        context
                                    )
                                    return@fromCallable json
                                }
                            }
                            .map { json: String? ->
                                val type =
                                    objectMapper.typeFactory
                                        .constructCollectionType(List::class.java, Theme::class.java)
                                // The JSON is parsed a second time here to produce the emitted
                                // list, since the earlier parse only gates the write.
                                return@map objectMapper.readValue(json, type)
                            },
                        // Otherwise load from file if the app cache list is empty, from cache if not
                        Statement.ifThen<List<Theme>>(
                            {
                                // Statement.ifThen checks this at subscription, so the choice
                                // between file and cache is made when the response arrives, not
                                // when the stream is built.
                                MainActivity.isAppCacheListEmpty(
                                    key!!
                                )
                            },
                            Observable.fromCallable {
                                d(
                                    this@NewsThemesRequest,
                                    "Loading " + key + "  " + Storage.getAbsoluteFilePath(
                                        isMedia,
                                        context
                                    ) + ((if ("$keyParams".isNotBlank()) "$keyParams" else "$key")
                                        .replace("/", "_") + ".json") + " from file"
                                )
                                // Reads the file named as in fileName, which is the last body
                                // saved by a response below 300.
                                val json = Storage.getJSONString(
                                    isMedia, Storage.getAbsoluteFilePath(
                                        isMedia, context
                                    ), (if ("$keyParams".isNotBlank()) "$keyParams" else "" + key)
                                        .replace("/", "_") + ".json", context
                                )
                                val type =
                                    objectMapper.typeFactory.constructCollectionType(
                                        MutableList::class.java, Theme::class.java)
                                // If the file holds no valid JSON, this throws, and
                                // onErrorResumeNext below catches it and runs its own fallback.
                                return@fromCallable objectMapper.readValue<List<Theme>>(json, type) as List<Theme>
                            },
                            Observable.fromCallable<List<Theme>> {
                                d(
                                    this@NewsThemesRequest,
                                    "Loading " + key + " from cache"
                                )
                                // Used when the in-memory list for this key is not empty, so no
                                // file read is needed.
                                AppCache.getInstance().getResourcesList(key!!)
                            }
                        )
                    )
                    // Either the parsed body or one of the fallbacks becomes the emitted list.
                    nextRequest
                }
                .onErrorResumeNext { throwable ->
                    e(this@NewsThemesRequest, "Connexion Error:", throwable)
                    // This handler also catches exceptions thrown upstream in the success branch,
                    // such as a parse failure before the write. It then falls back the same way as
                    // a non-success status.
                    throwable.printStackTrace()
                    Statement.ifThen<List<Theme>>(
                        { MainActivity.isAppCacheListEmpty(key!!) },
                        Observable.fromCallable {
                            d(
                                this@NewsThemesRequest,
                                "Loading " + key + "  " + Storage.getAbsoluteFilePath(
                                    isMedia,
                                    context
                                ) + ((if ("$keyParams".isNotBlank()) "$keyParams" else "$key")
                                    .replace("/", "_") + ".json") + " from file"
                            )
                            // Same file read as in the status fallback, so offline and error paths
                            // give the same data.
                            val json = Storage.getJSONString(
                                isMedia, Storage.getAbsoluteFilePath(
                                    isMedia, context
                                ), (if ("$keyParams".isNotBlank()) "$keyParams" else "" + key)
                                    .replace("/", "_") + ".json", context
                            )
                            val type =
                                objectMapper.typeFactory.constructCollectionType(
                                    MutableList::class.java, Theme::class.java)
                            return@fromCallable objectMapper.readValue<List<Theme>>(json, type) as List<Theme>
                        },
                        Observable.fromCallable<List<Theme>> {
                            d(
                                this@NewsThemesRequest,
                                "Loading " + key + " from cache"
                            )
                            // An error thrown here is not caught again and reaches the subscriber.
                            AppCache.getInstance().getResourcesList(key!!)
                        }
                    )
                }
                .flatMap(levelAction(this, level))
                .doOnNext(nextAction(this))
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(terminateAction(this, level))
        }

        // Returns the stream stored for this key, which may have been built by an earlier call
        // with different level or params.
        return requests[requestKey] as Observable<List<Theme>>

    }
}
