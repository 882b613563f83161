/*
 * Fetches a list of Day records for registration layouts, stores the raw JSON in a local file, and
 * falls back to that file or to the AppCache list when the server answers with a status of 300 or
 * more or the call fails. The init block builds three Retrofit services for different hosts, and
 * execute builds one Rx chain around the HTTP call. That chain chooses a branch by status code,
 * recovers from errors, adds the authorized days to resultList and is stored in requests under
 * makeCacheKey, so later calls with the same key reuse it instead of building a new one.
 */
package com.taldavel.android.events.lib.webservice.requests.registration

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Day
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
import rx.functions.Func0
import rx.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.Callable

class RegistrationLayoutsRequest(context : Context,
                                 isCatalog : Boolean,
                                 vararg id : Any
) : BaseFetchRequest<IRegistrationLayouts, Day>(context, isCatalog, *id) {


    init {
        // Each host gets its own IRegistrationLayouts service; the root URL gets a trailing "/"
        // because Retrofit requires a base URL to end with a slash.
        eventsApi = retrofit(hostConferenceUrl).create(IRegistrationLayouts::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IRegistrationLayouts::class.java)
        rootApi = retrofit("${hostUrl}/").create(IRegistrationLayouts::class.java)
    }
    
    /**
     * key is both the fallback file name, when keyParams is blank, and the AppCache list name used
     * to choose between file and cache.
     */
    override val key = "registration_layouts"

    /** The authorized days of the lists this request delivered. */
    val resultList: MutableList<Day> = mutableListOf()

    /** Called with 1 when a top-level execute ends; none unless set. */
    var onTerminateAction: ((Int) -> Unit)? = null

    /**
     * level is captured by the chain built on the first call for a cache key; only level 0 fires
     * onTerminateAction.
     */
    override fun execute(level: Int): Observable<List<Day>> {
        // The last modification date of the local file is sent as the If-Modified-Since value
        val orig: Observable<Response<ResponseBody>> = api.getItems(params[0],
                calendarWithTime(Storage.getLocalFileLastModified(context, "${Storage.getAbsoluteFilePath(isMedia, context)}${(keyParams.takeIf { it.isNotBlank() }?.let { "$keyParams" } ?: "$key").replace("/", "_")}.json")).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        skipFrame {
            if (!context.hasHaveWeNecessaryPermissions()) {
                throw IllegalStateException("No permission")
            }
        }
        // Reusing the stored Observable means that, for the same cache key, the chain and its
        // resultList side effect are built only once.
        val cacheKey = makeCacheKey()
        @Suppress("UNCHECKED_CAST")
        var request = requests[cacheKey] as Observable<List<Day>>?
        if (request == null) {
            // The network call runs on the io scheduler, and nothing is sent until something
            // subscribes.
            request = orig
                    .subscribeOn(Schedulers.io())
                    .map {
                        it
                    }
                    .flatMap { response ->
                        Statement.ifThen(
                            // Si on a une 304 on charge depuis le fichier ou le cache
                            Func0 { response.code() < 300 },
                            Observable.just(
                                response.body()
                            )
                            .map { body  ->
                                body?.let {
                                    // A null body becomes an empty string, which does not parse as
                                    // a list, so the parse in the next step throws and
                                    // onErrorResumeNext below takes over.
                                    it.string()
                                } ?: ""
                            }
                            .flatMap { data ->
                                Observable.fromCallable(
                                    Callable {
                                        // The file name is keyParams when not blank, otherwise
                                        // key, with "/" turned into "_". For example, keyParams
                                        // "a/b" gives "a_b.json". The If-Modified-Since date and
                                        // both file reads build the same name, so they must stay
                                        // in step. The body must parse before the file is written.
                                        objectMapper.readValue<List<Day>>(data, objectMapper.typeFactory.constructCollectionType(List::class.java, Day::class.java))
                                        Storage.writeToFile(isMedia, "${(keyParams.takeIf { it.isNotBlank() }?.let { "$keyParams" } ?: "$key").replace("/", "_")}.json", data, context)
                                        // The raw string is passed on, so the next map parses it a
                                        // second time to produce the list.
                                        data
                                    }
                                )
                            }
                            .map { json  ->
                                objectMapper.readValue<List<Day>>(
                                    json,
                                    objectMapper.typeFactory.constructCollectionType(
                                        List::class.java,
                                        Day::class.java
                                    )
                                )
                            },
                            Statement.ifThen(
                                Func0 { MainActivity.isAppCacheListEmpty(key) },
                                //Empty, load from original file
                                Observable.fromCallable(
                                    Callable {
                                        d("Loading ${key}  ${Storage.getAbsoluteFilePath(isMedia, context)}${(keyParams.takeIf { it.isNotBlank() }?.let { "$keyParams" } ?: "$key").replace("/", "_")}.json from file")
                                        // This branch is used for a status of 300 or more, for
                                        // example 304 or 404, when AppCache has no list under key;
                                        // the path is the storage directory plus the same file
                                        // name that was written above.
                                        objectMapper.readValue<List<Day>>(
                                            Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(keyParams.takeIf { it.isNotBlank() }?.let { "$keyParams" } ?: "$key").replace("/", "_")}.json", context),
                                            objectMapper.typeFactory.constructCollectionType(
                                                List::class.java,
                                                Day::class.java
                                            )
                                        )
                                    }
                                ),
                                //Full, load from cache
                                Observable.fromCallable(
                                    Callable {
                                        d("Loading ${key} from cache")
                                        // Used when AppCache already holds a list under key; that
                                        // list is returned without reading the file.
                                        AppCache.getInstance().getResourcesList<Day>(key)
                                    }
                                )
                            )
                        )
                    }
                    .onErrorResumeNext { throwable ->
                        e("Connexion Error:", throwable)
                        throwable.printStackTrace()
                        // Errors from the request, the body read, the parse or the file write all
                        // land here and get the same file-or-cache choice; an error thrown by this
                        // fallback, such as a missing file, is not caught again and reaches the
                        // subscriber.
                        Statement.ifThen(
                            Func0 { MainActivity.isAppCacheListEmpty(key) },
                            //Empty, load from original file
                            Observable.fromCallable(
                                Callable {
                                    d("Loading ${key}  ${Storage.getAbsoluteFilePath(isMedia, context)}${(keyParams.takeIf { it.isNotBlank() }?.let { "$keyParams" } ?: "$key").replace("/", "_")}.json from file")
                                    objectMapper.readValue<List<Day>>(
                                        Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(keyParams.takeIf { it.isNotBlank() }?.let { "$keyParams" } ?: "$key").replace("/", "_")}.json", context),
                                        objectMapper.typeFactory.constructCollectionType(
                                            List::class.java,
                                            Day::class.java
                                        )
                                    )
                                }
                            ),
                            //Full, load from cache
                            Observable.fromCallable(
                                Callable {
                                    d("Loading ${key} from cache")
                                    AppCache.getInstance().getResourcesList<Day>(key)
                                }
                            )
                        )
                    }
                    .flatMap { list -> Observable.just(list) }
                    .doOnNext { list ->
                        list.filter { it.isAuthorized == true }.forEach {
                            // Only days whose isAuthorized is exactly true are kept, so null
                            // counts as not authorized; the list passed downstream still holds
                            // every day, and resultList is never cleared here.
                            resultList.add(it)
                        }
                    }
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        // doOnTerminate sits after cache() and observeOn, so it runs on the main
                        // thread once for each subscriber that completes or fails, not just once
                        // per network call.
                        if (level == 0) {
                            onTerminateAction?.invoke(1)
                        }
                    }
            // The Observable is stored before anyone subscribes, so a second execute with the same
            // cache key gets the same chain, and cache() replays the list to it without a new HTTP
            // call.
            requests[cacheKey] = request
        }
        // A later call whose key is already stored gets the first call's chain, so its own level
        // is ignored; for example, a first call with level 2 and a second with level 0 never fires
        // onTerminateAction.
        return request
    }
 }
