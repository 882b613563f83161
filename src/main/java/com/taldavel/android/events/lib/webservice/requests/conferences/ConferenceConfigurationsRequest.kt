/*
 * Loads the conference Configuration list from a web service and keeps a local JSON copy to fall
 * back on. The init block binds the request interface to three hosts, and execute sends the saved
 * file's last-modified time with the request. A status below 300 has its body parsed, written to
 * the file and returned. Any other status, or any error, reads the local file when the app cache
 * list for the key is empty, and reads the in-memory cache otherwise. The finished observable is
 * stored in requests under its cache key, so later calls with that key reuse one replayed
 * pipeline.
 */
package com.taldavel.android.events.lib.webservice.requests.conferences

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Configuration
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString
import java.util.Locale
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Statement

/**
 * The id values are passed on to the base class, and execute uses params[0] as the first argument
 * of getItems.
 */
class ConferenceConfigurationsRequest(
    context: Context, isCatalog: Boolean, vararg id: Any
) : BaseFetchRequest<IConferenceConfigurationsRequest, Configuration>(context, isCatalog, *id) {

    /**
     * Names the AppCache entry and is the default file name, becoming "conferences.json", whenever
     * keyParams is blank.
     */
    override val key: String
        get() = "conferences"

    init
    {
        // The same interface is created for three base URLs, and execute uses whichever one the
        // base class exposes as api.
        eventsApi = retrofit(hostConferenceUrl).create(IConferenceConfigurationsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IConferenceConfigurationsRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(IConferenceConfigurationsRequest::class.java)
    }

    override fun execute(level: Int): Observable<List<Configuration>>
    {
        val api: IConferenceConfigurationsRequest = this.api

        // The last modification date of the local JSON file is sent in HTTP date format
        val apiCall = api.getItems(
            params[0],
            Storage.getLocalFileLastModified(context, Storage.getAbsoluteFilePath(isMedia, context) + "" + (if (!keyParams.isBlank()) keyParams else key).replace("/", "_") + ".json").calendarWithTime().toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")
        )
        skipFrame(executeSkipFrame())

        // The Retrofit call built above only runs once subscribed, so when an observable is
        // already stored for this key, that call is never sent.
        val cacheKey = makeCacheKey()
        var observable = requests[cacheKey] as Observable<List<Configuration>>?

        if (observable == null)
        {
            // subscribeOn(io) keeps the network request and the file reads and writes off the main
            // thread.
            observable = apiCall
                .subscribeOn(Schedulers.io())
                .map(executeMapResponse())
                .flatMap { response ->

                    val loadData = Observable.just(response.body())
                        .map(processApiResponse)
                        .flatMap { data ->

                            Observable.fromCallable {

                                // The raw body is saved only once it parses. The file name is
                                // keyParams when it is not blank, else key, with "/" replaced by
                                // "_". For example, "a/b" becomes "a_b.json".
                                objectMapper.readValue(data, objectMapper.typeFactory.constructCollectionType(List::class.java, Configuration::class.java)) as List<Configuration>
                                // This write comes after readValue. A body that does not parse
                                // therefore throws before anything is written, so the old file
                                // survives and the error reaches onErrorResumeNext below.
                                Storage.writeToFile(
                                    isMedia,
                                    "" + (if (!keyParams.isBlank()) keyParams else key).replace("/", "_") + ".json",
                                    data,
                                    context
                                )

                                // The raw string is emitted rather than the parsed list, so the
                                // map below parses the same text a second time.
                                data
                            }

                        }
                        .map {
                            objectMapper.readValue(
                                it,
                                objectMapper.typeFactory.constructCollectionType(
                                    List::class.java,
                                    Configuration::class.java
                                )
                            ) as List<Configuration>
                        }

                    // fromCallable defers the file read until this branch is subscribed, so the
                    // file is only touched when the status check picks it.
                    val loadLocalFile = Observable.fromCallable {
                        d(
                            "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" + "" + (if (!keyParams.isBlank()) keyParams else key).replace("/", "_") + ".json from file"
                        )
                        objectMapper.readValue(
                            Storage.getJSONString(
                                isMedia,
                                Storage.getAbsoluteFilePath(isMedia, context),
                                "" + (if (!keyParams.isBlank()) keyParams else key).replace("/", "_") + ".json",
                                context
                            ),
                            objectMapper.typeFactory.constructCollectionType(
                                List::class.java,
                                Configuration::class.java
                            )
                        ) as List<Configuration>
                    }

                    // Reads the list already held in memory under key, without any file or network
                    // access.
                    val loadFromCache = Observable.fromCallable {
                        d("Loading $key from cache")
                        AppCache.getInstance().getResourcesList<Configuration>(key)
                    }

                    // Successful response: store and parse it, otherwise read the local file or the cache
                    Statement.ifThen({
                        // Only 1xx and 2xx codes count as fresh data. A 304 sent in reply to the
                        // last-modified date, for example, takes the fallback branch instead.
                        response.code() < 300
                    },
                        loadData,
                        Statement.ifThen({
                            // When this returns true the saved file is read, and when it returns
                            // false the in-memory cache is used.
                            MainActivity.isAppCacheListEmpty(key)
                        },
                            loadLocalFile,
                            loadFromCache
                        )
                    )
                }
                .onErrorResumeNext(
                    {
                        // Errors from the call itself, or from parsing or writing a successful
                        // body, all land here.
                        e("Connexion Error:", it)
                        it.printStackTrace()

                        val loadLocalFile = Observable.fromCallable {

                            d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" + "" + (if (!keyParams.isBlank()) keyParams else key).replace("/", "_") + ".json from file")

                            objectMapper.readValue(
                                Storage.getJSONString(
                                    isMedia,
                                    Storage.getAbsoluteFilePath(isMedia, context),
                                    "" + (if (!keyParams.isBlank()) keyParams else key).replace("/", "_") + ".json",
                                    context
                                ),
                                objectMapper.typeFactory.constructCollectionType(
                                    List::class.java,
                                    Configuration::class.java
                                )
                            ) as List<Configuration>
                        }

                        val loadFromCache = Observable.fromCallable({
                            d("Loading $key from cache")
                            AppCache.getInstance().getResourcesList<Configuration>(key)
                        })

                        // Makes the same file-or-cache choice as the non-success branch, so a
                        // failed request and a non-success status end the same way.
                        Statement.ifThen(
                            {
                                MainActivity.isAppCacheListEmpty(key)
                            },
                            loadLocalFile,
                            loadFromCache
                        )
                    }
                )
                .flatMap(executeFlatMapLevel(level))
                .doOnNext(executeDoOnNext())
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(executeDoOnTerminate(level)) as Observable<List<Configuration>>

            // Because of cache() above, every subscriber to this stored observable gets the same
            // emitted list, and the request is not sent again.
            requests[cacheKey] = observable

        }

        // A caller may receive an observable that an earlier execute call built, with that call's
        // level already applied.
        return observable

    }

}
