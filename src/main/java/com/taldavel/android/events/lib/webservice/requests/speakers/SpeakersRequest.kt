/*
 * Fetches the speakers list over the network and falls back to a local JSON file or the in-memory
 * app cache when the server does not answer with a success code. execute builds a call that
 * carries the file's last-modified time and runs it on the IO scheduler. On a response below 300
 * it checks and writes the body to that file before parsing it. Otherwise, or when the call fails,
 * it reads the file if the app cache list for key is empty and the app cache if not. The finished
 * observable is cached and stored in requests under makeCacheKey(), so later calls with the same
 * key share one run and replay its result.
 */
package com.taldavel.android.events.lib.webservice.requests.speakers

import android.content.Context

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Speaker
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString

import java.util.Locale

import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SpeakersRequest(context: Context, isCatalog: Boolean,
                                vararg id: Any) : BaseFetchRequest<ISpeakersRequest, Speaker>(context
, isCatalog, *id) {

    override
    /**
     * Names the app cache list read in the fallbacks, and names the file when keyParams is blank,
     * giving speakers.json.
     */
    val key: String
        get() = "speakers"


    init {
        // Each host gets its own ISpeakersRequest instance. A slash is appended to hostUrl because
        // Retrofit needs base URLs that end in one.
        eventsApi = BaseRequest.retrofit(BaseRequest.hostConferenceUrl)
                .create(ISpeakersRequest::class.java)

        mediaApi = BaseRequest.retrofit(BaseRequest.hostCatalogUrl)
                .create(ISpeakersRequest::class.java)

        rootApi = BaseRequest.retrofit(BaseRequest.hostUrl + "/")
                .create(ISpeakersRequest::class.java)
    }

    override
    fun execute(level: Int): Observable<@JvmSuppressWildcards List<Speaker>> {
        // The file name is keyParams, or key when keyParams is blank, with every "/" turned into
        // "_" plus ".json": keyParams "a/b" gives a_b.json. The date is formatted in GMT with US
        // day and month names.
        val call = api.getItems(params[0] ,
                calendarWithTime(
                        Storage.getLocalFileLastModified(context,
                                Storage.getAbsoluteFilePath(isMedia, context) + "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json"
                        ))
                        .toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")

        )

        skipFrame(ExecuteSkipFrame(this@SpeakersRequest))

        // The stored stream is looked up under this key, so two executes with equal keys return
        // one shared observable.
        val cacheKey = makeCacheKey()

        // The cast is unchecked because requests holds observables of any element type.
        @Suppress("UNCHECKED_CAST")
        return (requests.get(cacheKey) as Observable<List<Speaker>>?) ?: run {
            // subscribeOn puts the network call and every file read and write on the IO scheduler.
            // cache() comes before observeOn, so one upstream run is replayed and each subscriber
            // still receives on the main thread.
            val request = call.subscribeOn(Schedulers.io())
                    .map(ExecuteMap(this@SpeakersRequest))
                    .flatMap { response ->
                        // Reads the speakers stored on disk by the last successful call
                        val getSpeakerFromFileCache: Observable<List<Speaker>> =
                                Observable.fromCallable({
                                    d("Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context)
                                            + "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json" + " from file")


                                    val result = Storage.getJSONString(isMedia,
                                            Storage.getAbsoluteFilePath(isMedia, context), "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json", context)

                                    // Returns a mutable list built by Jackson from the file's
                                    // text. A missing or malformed file throws here, and
                                    // onErrorResumeNext then tries the same read again.
                                    val speakersSearchResult =
                                            BaseRequest.objectMapper.readValue<MutableList<Speaker>>(result,
                                                    BaseRequest.objectMapper.typeFactory
                                                            .constructCollectionType(MutableList::class.java, Speaker::class.java))


                                    speakersSearchResult

                                })


                        val speakersCache: Observable<List<Speaker>> =
                                Observable.fromCallable({
                                    d("Loading " + key + " from cache")

                                    // Serves the list already held in memory, with no disk access.
                                    AppCache.getInstance().getResourcesList(key)
                                })

                        // Stores the response body on disk before converting it
                        val speakersFromApi: Observable<List<Speaker>> = Observable.just(response.body())
                                .map(ProcessApiResponse)
                                .flatMap({ string ->
                                    Observable.fromCallable({
                                        // The body is checked as a speakers list before it is
                                        // written. Its modification time becomes the date sent on
                                        // the next call, and it is what the fallbacks read when the
                                        // server returns 300 or above.
                                        BaseRequest.objectMapper.readValue<MutableList<Speaker>>(string,
                                                BaseRequest.objectMapper.typeFactory.constructCollectionType(MutableList::class.java, Speaker::class.java))
                                        // Runs only after the parse above succeeds. A body that
                                        // fails to parse throws before the file is touched, so the
                                        // last good copy stays on disk and the error path takes
                                        // over.
                                        Storage.writeToFile(isMedia, "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json", string, context)
                                        string
                                    })
                                })
                                .map({ json ->
                                    val speakersSearchResult = BaseRequest.objectMapper.readValue<MutableList<Speaker>>(json,
                                            BaseRequest.objectMapper.typeFactory.constructCollectionType(MutableList::class.java, Speaker::class.java))

                                    speakersSearchResult
                                })


                        // Statement.ifThen checks its conditions when the result is subscribed,
                        // which is after the response has arrived, so the cache state is read at
                        // that moment.
                        Statement.ifThen(
                                {response.code() < 300},
                                speakersFromApi,
                                Statement.ifThen(
                                        {

                                            // A non-empty app cache is preferred to the file; only
                                            // an empty one sends the read to disk.
                                            MainActivity.isAppCacheListEmpty(key)
                                        },
                                        getSpeakerFromFileCache,
                                        speakersCache
                                )
                        )
                    }
                    .onErrorResumeNext { error ->
                        e("Connexion Error:", error)
                        // Reached by network failures and by any parse or file error thrown in the
                        // flatMap above.
                        error.printStackTrace()


                        val getSpeakerFromFile = Observable.fromCallable({
                            d("Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context)
                                    + "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json" + " from file")

                            val result = Storage.getJSONString(isMedia,
                                    Storage.getAbsoluteFilePath(isMedia, context), "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json", context)

                            val speakersSearchResult =
                                    BaseRequest.objectMapper.readValue<MutableList<Speaker>>(result,
                                            BaseRequest.objectMapper.typeFactory
                                                    .constructCollectionType(MutableList::class.java, Speaker::class.java))

                            speakersSearchResult
                        })


                        val getSpeakerFromCache = Observable.fromCallable({
                            d("Loading " + key + " from cache")
                            AppCache.getInstance().getResourcesList<Speaker>(key)
                        })

                        // Uses the same choice as the non-success branch. An error thrown while
                        // reading here is not caught again and reaches the subscriber.
                        Statement.ifThen(
                                {

                                    MainActivity.isAppCacheListEmpty(key)
                                },

                                getSpeakerFromFile,
                                getSpeakerFromCache
                        )
                    }
                    .flatMap(ExecuteFlatMap(this@SpeakersRequest, level))
                    .doOnNext(ExecuteDoOnNext(this@SpeakersRequest))
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(ExecuteDoOnTerminate(this@SpeakersRequest, level))
            // The entry is not removed in this class, so later executes with this cacheKey keep
            // replaying the first run's result.
            requests.put(
                    cacheKey
                    , request
            )

            request
        }
    }
}
