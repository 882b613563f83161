/*
 * Fetches the configuration list for an event or a catalog from a web service and falls back to a
 * stored JSON file or the in-memory app cache when the server answers with a status of 300 or
 * above or the call fails. execute builds one Rx pipeline per cache key and keeps it in requests,
 * so later calls with that key get the same cached observable back. A successful body is checked
 * by parsing, written to disk, parsed again, and its first entry is handed to
 * ConfigurationManager. When the pipeline terminates on the main thread, it either reports
 * completion through callback or runs execute(1) and forwards that outcome.
 */
package com.taldavel.android.events.lib.webservice.requests.configurations

import android.content.Context
import com.taldavel.android.events.lib.R.string.connection_error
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
import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Locale

/**
 * Passes the context, the catalog flag and the ids on to BaseFetchRequest; this class supplies the
 * key, the fetch pipeline and the three Retrofit services.
 */
class ConfigurationRequest(context: Context, isCatalog: Boolean, vararg id: Any) :
    BaseFetchRequest<IConfigurationRequest, Configuration>(context, isCatalog, *id) {

    override fun execute(level: Int): Observable<List<Configuration>> {
        // The second argument is the stored file's last-modified time, formatted in the US locale
        // and the GMT zone. The file name is keyParams when it is not blank, otherwise key, with
        // every "/" replaced by "_" and ".json" appended; for example, a blank keyParams with
        // isMedia false gives "configuration.json". This call is built before the cache lookup, so
        // the file's timestamp is read on every execute call.
        val apiCallObservable = api.getItems(
            params[0], Storage.getLocalFileLastModified(
                context, Storage.getAbsoluteFilePath(isMedia, context) + "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace(
                    "/",
                    "_"
                ) + ".json"
            ).calendarWithTime().toString(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"
            )
        )
        skipFrame {
            d("Fetching $key")
        }
        // Reuse a request already built for the same cache key
        val cacheKey = makeCacheKey()
        // The map is shared by cache key and holds untyped observables, so the stored entry is
        // cast back to the list type here.
        var request = requests[cacheKey] as Observable<List<Configuration>>?
        if (request == null) {
            // The network call, parsing and file access run on the IO scheduler; only delivery is
            // moved to the main thread further down.
            request = apiCallObservable.subscribeOn(Schedulers.io())
                .map { response ->
                    ApiException.response = response
                    // The response is kept in a static slot so that the ApiException thrown after
                    // an empty result can carry it.
                    response
                }
                .flatMap { response ->
                    Statement.ifThen(
                        { response.code() < 300 },
                        Observable.just(response.body()).map { item ->
                            item.string()
                        }.flatMap { data ->
                            Observable.fromCallable {
                                // The raw body is written once it parses, so the file holds
                                // exactly what the server sent.
                                objectMapper.readValue<List<Configuration>>(data, objectMapper.typeFactory.constructCollectionType(MutableList::class.java, Configuration::class.java))
                                // The parsed value from the line above is discarded. If parsing
                                // throws, this write is skipped, the previous file is kept, and
                                // the error goes to onErrorResumeNext.
                                Storage.writeToFile(
                                    isMedia,
                                    "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json",
                                    data,
                                    context
                                )
                                data
                            }
                        }.map { data ->
                            val type = objectMapper.typeFactory.constructCollectionType(
                                MutableList::class.java,
                                Configuration::class.java
                            )
                            // The same body is parsed a second time, and that parse produces the
                            // emitted list.
                            objectMapper.readValue(data, type) as List<Configuration>
                        },
                        // Other responses: read the stored file, or the app cache when it is filled
                        Statement.ifThen(
                            { MainActivity.isAppCacheListEmpty(key) },
                            Observable.fromCallable {
                                d("Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json from file")
                                // The path and name are built the same way as for the write above,
                                // so this reads back whatever the last successful response stored.
                                objectMapper.readValue(
                                    Storage.getJSONString(
                                        isMedia,
                                        Storage.getAbsoluteFilePath(isMedia, context),
                                        "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json",
                                        context
                                    ),
                                    objectMapper.typeFactory.constructCollectionType(
                                        MutableList::class.java,
                                        Configuration::class.java
                                    )
                                ) as List<Configuration>
                            },
                            Observable.fromCallable {
                                d("Loading " + key + " from cache")
                                AppCache.getInstance().getResourcesList(key)
                            }
                        )
                    )
                }.onErrorResumeNext { throwable ->
                    e("Connexion Error:", throwable)
                    throwable.printStackTrace()
                    // A failure anywhere upstream (network, parsing or file write) ends up here
                    // and uses the same file-or-cache choice. An exception thrown while reading
                    // the fallback itself is not caught again.
                    Statement.ifThen(
                        { MainActivity.isAppCacheListEmpty(key) },
                        Observable.fromCallable {
                            d("Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json from file")
                            objectMapper.readValue(
                                Storage.getJSONString(
                                    isMedia,
                                    Storage.getAbsoluteFilePath(isMedia, context),
                                    "" + (if (!keyParams.isBlank()) "" + keyParams else "" + key).replace(
                                        "/",
                                        "_"
                                    ) + ".json", context
                                ), objectMapper.typeFactory
                                    .constructCollectionType(
                                        MutableList::class.java,
                                        Configuration::class.java
                                    )
                            ) as List<Configuration>
                        },
                        Observable.fromCallable {
                            d("Loading $key from cache")
                            AppCache.getInstance().getResourcesList(key)
                        }
                    )
                }.flatMap { list ->
                    when {
                        // Only a non-empty list goes on. Anything else becomes an ApiException
                        // with CONNECTION_ERROR and the connection_error text, which subscribers
                        // receive as onError.
                        isNotEmpty(list) -> {
                            Observable.just<List<Configuration>>(list)
                        }
                        else -> {
                            throw ApiException(
                                ApiException.response,
                                CONNECTION_ERROR,
                                context.getString(connection_error)
                            )
                        }
                    }
                }
                .doOnNext {
                    // first() cannot hit an empty list here, because the step above only lets
                    // non-empty lists through.
                    ConfigurationManager.set(key, it.first())
                }
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    // This step sits after cache(), so it runs for each subscription to the stored
                    // observable, not just once. If assignEventToConferenceObject returns null,
                    // the callback is never called.
                    assignEventToConferenceObject()?.let { event ->
                        when {
                            // The EventRequest is built only to get its cache key; true is added
                            // to its ids for a catalog request, as for this request.
                            isLoaded(
                                EventRequest(
                                    context,
                                    *if (isMedia) arrayOf(event[EVENT_ID], true) else arrayOf<Any>(
                                        event[EVENT_ID]
                                    )
                                ).cacheKey
                            ) ->
                                callback?.onFinished()

                            else -> {
                                // Runs execute again on this request with level 1. Its errors and
                                // its termination are passed on to callback.
                                execute(1)
                                    .doOnError {
                                        callback?.onError(it)
                                    }.doOnTerminate {
                                        callback?.onFinished()
                                    }.subscribe({}) {
                                        callback?.onError(it)
                                    }
                            }
                        }
                    }
                }
            // Because the observable is stored after cache(), later callers with this key replay
            // its result without making a new network call.
            requests[cacheKey] = request
        }
        return request
    }

    /** Told when the event that goes with the configuration has loaded, or failed to. */
    var callback: ConfigurationCallback? = null

    override val key: String
        get() {
            // The key names both the stored JSON file (when keyParams is blank) and the AppCache
            // list, and it keeps catalog and event configurations apart.
            return if (isMedia) "catalog_configuration" else "configuration"
        }

    init {
        // Each host gets its own Retrofit service typed to IConfigurationRequest. Only the root
        // host gets a trailing slash appended here.
        eventsApi = retrofit(hostConferenceUrl).create(IConfigurationRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IConfigurationRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(IConfigurationRequest::class.java)
    }
}
