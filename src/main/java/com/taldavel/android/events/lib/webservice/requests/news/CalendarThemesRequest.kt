/*
 * Fetches the calendar theme list over HTTP and falls back to a local JSON file or the in-memory
 * AppCache when the server sends no fresh data or the call fails. execute builds one RxJava chain
 * that runs the request on the IO scheduler. A successful body is parsed, saved to disk and parsed
 * again. Every path ends in a list that is stored in AppCache and replayed to all subscribers on
 * the main thread. The shared `requests` map, keyed by makeCacheKey(), holds the chain while it is
 * in flight, so repeated calls reuse one network call until it terminates.
 */
package com.taldavel.android.events.lib.webservice.requests.news

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Theme
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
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
 * The isCatalog flag and the vararg ids are passed unchanged to BaseFetchRequest, and execute
 * reads params[0] as the first argument of getThemes.
 */
class CalendarThemesRequest(context: Context, isCatalog: Boolean, vararg id: Any)
    : BaseFetchRequest<ICalendarThemesRequest, Theme>(context, isCatalog, *id) {

    /**
     * All three clients implement the same interface and differ only in base URL; Retrofit
     * requires a base URL to end in a slash, hence the one appended to hostUrl.
     */
    init {
        //initialize api
        eventsApi = retrofit(hostConferenceUrl).create(ICalendarThemesRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(ICalendarThemesRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(ICalendarThemesRequest::class.java)
    }

    /**
     * The key names the log lines and the AppCache entry, and it gives the file name when
     * keyParams is blank, so "calendar_themes" maps to "calendar_themes.json".
     */
    override val key: String
        get() = "calendar_themes"


    /**
     * Returns a cold, cached observable; the HTTP call does not start until the first subscriber
     * attaches.
     */
    override fun execute(
        level: Int
    ): Observable<List<Theme>> {

        //the last modification date of the local file is sent to the server
        val observable: Observable<Response<ResponseBody>> =
            api.getThemes(
                params[0],
                "${Storage.getAbsoluteFilePath(isMedia, context)}${
                    (if (keyParams.isNotBlank()) {
                        "$keyParams"
                    } else {
                        "$key"
                    }).replace("/", "_")
                }.json".let{ filename ->
                    Storage.getLocalFileLastModified(context, filename) }.calendarWithTime().toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))

        skipFrame {
            d("Requesting $key")
        }




        //add this to current list of calls
        val cachedRequest = requests[makeCacheKey()]
        // With no call in flight for this cache key, a new chain is built and registered;
        // otherwise the existing one is shared.
        if (cachedRequest == null) {
            val newRequest =
                observable
                    //execute on thread
                    .subscribeOn(Schedulers.io())
                    .map { response ->
                        //log unsuccessful responses
                        if (response.code() >= 300) {
                            // A status of 300 or above, including a not-modified reply to the date
                            // sent above, is only logged here; the flatMap below sends it to the
                            // file or cache branch.
                            d("$key: HTTP error ${response.code()}")
                        }
                        //return again
                        response

                    }
                    .flatMap { response ->
                        //parse, or fall back to the local file or the cache
                        Statement.ifThen(
                            { response.code() < 300 },

                            Observable.just(response.body())
                                .map { body: ResponseBody? ->
                                    body?.string().orEmpty()
                                }

                                .flatMap {
                                    // The raw body is written only once it parses, so the file and
                                    // its modified date track the last response that parsed.
                                    Observable.fromCallable { //save to file
                                        // This parse checks the body before anything is written;
                                        // if it throws, the error reaches onErrorResumeNext and
                                        // the previous file and its date stay untouched.
                                        objectMapper.readValue<List<Theme>>(it, objectMapper.typeFactory.constructCollectionType(List::class.java, Theme::class.java))
                                        // The file name uses keyParams when it is not blank,
                                        // otherwise key, with slashes turned into underscores, so
                                        // keyParams "a/b" gives "a_b.json".
                                        Storage.writeToFile(
                                            isMedia, "${
                                            (if (keyParams.isNotBlank()) {
                                                "$keyParams"
                                            } else {
                                                "$key"
                                            }).replace("/", "_")
                                            }.json", it, context
                                        )
                                        //then return data
                                        return@fromCallable it
                                    }
                                }
                                .map {
                                    // The body was already parsed once for validation, and it is
                                    // parsed again here to produce the typed list passed
                                    // downstream.
                                    val type = objectMapper.typeFactory.constructCollectionType(
                                        List::class.java,
                                        Theme::class.java
                                    )
                                    objectMapper.readValue<List<Theme>>(it, type)},
                            Statement.ifThen(
                                { MainActivity.isAppCacheListEmpty(key) },
                                Observable.fromCallable {
                                    // Statement.ifThen evaluates its condition on subscription, so
                                    // the choice between the file and the cache reflects the state
                                    // at that moment rather than when the chain was built.
                                    d("Loading ${this@CalendarThemesRequest.key}  ${Storage.getAbsoluteFilePath(
                                        isMedia, context )}${
                                    (if (keyParams.isNotBlank()) {
                                            "$keyParams"
                                        } else {
                                            "$key"
                                            }).replace("/", "_")}.json from file")
                                    // The file is read from the same directory and under the same
                                    // derived name that the success path writes to.
                                    val json = Storage.getJSONString(
                                                isMedia,
                                             Storage.getAbsoluteFilePath(
                                                isMedia, context ),

                                                "${
                                                (if (keyParams.isNotBlank()) {
                                            "$keyParams"
                                            } else {
                                            "$key"
                                            }).replace("/", "_")}.json", context
                                            )
                                    val type = objectMapper.typeFactory.constructCollectionType(List::class.java,
                                        Theme::class.java)
                                    objectMapper.readValue<List<Theme>>(json, type)
                                },
                                Observable.fromCallable {
                                    // When AppCache already holds a list for this key, it is
                                    // returned instead of reading the disk.
                                    d("Loading ${this@CalendarThemesRequest.key} from cache")
                                    AppCache.getInstance().getResourcesList(this@CalendarThemesRequest.key)
                                })

                        )



                    }
                    //in case of error
                    .onErrorResumeNext { errorThrowable ->
                        e("Connexion Error:", errorThrowable)
                        //notify error
                        errorThrowable.printStackTrace()
                        // Network failures, parse failures and file-read failures all land here
                        // and take the same file-or-cache choice as a non-success status.
                        Statement.ifThen(
                            { MainActivity.isAppCacheListEmpty(key) },
                            Observable.fromCallable {
                                d("Loading ${this@CalendarThemesRequest.key}  ${Storage.getAbsoluteFilePath(
                                    isMedia, context )}${
                                (if (keyParams.isNotBlank()) {
                                        "$keyParams"
                                    } else {
                                        "$key"
                                        }).replace("/", "_")}.json from file")
                                val json = Storage.getJSONString(
                                            isMedia,
                                         Storage.getAbsoluteFilePath(
                                            isMedia, context ),

                                            "${
                                            (if (keyParams.isNotBlank()) {
                                        "$keyParams"
                                        } else {
                                        "$key"
                                        }).replace("/", "_")}.json", context
                                        )
                                val type = objectMapper.typeFactory.constructCollectionType(List::class.java,
                                    Theme::class.java)
                                // An error thrown by this read or parse is not caught again, so it
                                // reaches the subscriber.
                                objectMapper.readValue<List<Theme>>(json, type)
                            },
                            Observable.fromCallable {
                                d("Loading ${this@CalendarThemesRequest.key} from cache")
                                AppCache.getInstance().getResourcesList(this@CalendarThemesRequest.key)
                            })
                    }
                    .flatMap { rawResources ->
                        Observable.fromCallable<List<Theme>> {
                            // The incoming list is copied into a new list before it is cached and
                            // emitted, and its size is logged together with the level.
                            val resources: MutableList<Theme> = mutableListOf()
                            resources.addAll(rawResources)
                            d("$key: ${resources.size} items loaded (level $level)")
                            return@fromCallable resources.toList()
                        }
                    }
                    //keep the latest result in the cache
                    .doOnNext { resources ->
                        AppCache.getInstance().put(key, resources)
                    }

                    //share the result with later subscribers
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        //the call is finished, remove it from the current calls
                        requests.remove(makeCacheKey())
                        // Removing the entry lets the next execute call start a fresh request
                        // instead of replaying this finished one.
                        d("$key finished (level $level)")
                    }
            //save
            requests[makeCacheKey()] = newRequest
            // The chain is stored before any subscription, so a second call made before the first
            // subscribes still gets this same instance.
            return newRequest
        } else {
            // The map stores observables untyped, so the entry is cast back to the list type that
            // was stored under this key.
            return cachedRequest as Observable<List<Theme>>
        }
    }

}
