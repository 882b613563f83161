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
import java.util.Locale
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Loads the list of registration groups.
 */
class RegistrationGroupsRequest(context: Context, isCatalog: Boolean, vararg id: Any) :
        BaseFetchRequest<IRegistrationGroups, Day>(context, isCatalog, *id) {

    /**
     * Used as the app cache key, in log lines, and as the file name "registration_groups.json"
     * when keyParams is blank.
     */
    override val key: String
        get() = "registration_groups"

    // create the api proxy instances

    init {
        eventsApi = retrofit(hostConferenceUrl).create(IRegistrationGroups::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IRegistrationGroups::class.java)
        // Retrofit requires a base URL that ends in "/", so one is appended to hostUrl here.
        rootApi = retrofit("$hostUrl/").create(IRegistrationGroups::class.java)
    }

    override fun execute(level: Int): Observable<List<Day>> {

        // Name of the local JSON file, built from the key params or else from the key
        fun fileName() = (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json"

        // Load from file when the app cache is empty, otherwise from the cache
        fun fromFileOrCache(): Observable<List<Day>> = Statement.ifThen(
                { MainActivity.isAppCacheListEmpty(key) },
                Observable.fromCallable {
                    // Slashes in keyParams become underscores, so "a/b" is read from "a_b.json" in
                    // the storage directory.
                    d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${fileName()} from file")
                    objectMapper.readValue<List<Day>>(
                            Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(
                                    isMedia, context), fileName(), context),
                            objectMapper.typeFactory.constructCollectionType(
                                    List::class.java, Day::class.java)
                    )
                },
                Observable.fromCallable {
                    d("Loading $key from cache")
                    AppCache.getInstance().getResourcesList<Day>(key)
                }
        )

        // Make a request, sending the last modification date of the local file
        val lastModified = Storage.getLocalFileLastModified(context,
                Storage.getAbsoluteFilePath(isMedia, context) + fileName())
        // The local file's modification time is sent as an HTTP date in English and GMT, so the
        // server can answer 304 when nothing changed.
        val observable: Observable<Response<ResponseBody>> = api.getItems(params[0],
                calendarWithTime(lastModified).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))

        skipFrame { d("Executing $key request") }

        // Reuse a pending request for the same cache key
        val cacheKey = makeCacheKey()
        // Callers with the same cache key share one pending observable instead of each starting a
        // network call.
        val cacheRequest = requests[cacheKey] as Observable<List<Day>>?

        if (cacheRequest == null) {
            val finalRequest = observable.subscribeOn(Schedulers.io())
                    .map { response ->
                        d("$key response code: ${response.code()}")
                        response
                    }
                    // Inspect the response. We may have received a 200 or a 304
                    // If we get a 304, don't parse it and revert to the file or the cache
                    .flatMap { response ->
                        Statement.ifThen({ response.code() < 300 },
                                // Observables flatMapped to storage actions -this is done to
                                // prevent blocking operations
                                Observable.just(response.body())
                                        .map { body -> body!!.string() }
                                        .flatMap { s ->
                                            Observable.fromCallable {
                                                // The raw body is checked by parsing it before it
                                                // is written to the file, and the same string is
                                                // passed on to be parsed.
                                                objectMapper.readValue<List<Day>>(s,
                                                        objectMapper.typeFactory
                                                                .constructCollectionType(List::class.java,
                                                                        Day::class.java))
                                                Storage.writeToFile(isMedia, fileName(), s, context)
                                                s
                                            }
                                        }
                                        .map { jsonString ->
                                            objectMapper.readValue<List<Day>>(jsonString,
                                                    objectMapper.typeFactory
                                                            .constructCollectionType(List::class.java,
                                                                    Day::class.java))
                                        },
                                fromFileOrCache())
                    }
                    // Handle the cascading IO Errors and revert to file or cache
                    .onErrorResumeNext { throwable: Throwable ->
                        e("Connexion Error:", throwable)
                        throwable.printStackTrace()
                        // Any failure in the request, the file write or the parsing falls back to
                        // local data instead of reaching the subscriber.
                        fromFileOrCache()
                    }
                    .flatMap { data -> Observable.just(data) }
                    .doOnNext { data -> d("Loaded ${data.size} $key") }
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread()).doOnTerminate {
                        // The entry is removed once the request ends, so the next execute starts a
                        // fresh request.
                        requests.remove(cacheKey)
                    }
            // Stored before anyone subscribes; cache() replays the single result to every
            // subscriber.
            requests[cacheKey] = finalRequest
            return finalRequest
        } else {
            return cacheRequest
        }
    }
}
