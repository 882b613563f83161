/*
 * Loads the organization list by a conditional request that sends the modification time of a saved
 * JSON copy, and falls back to that copy or to the app cache when the reply is not a success or
 * the call fails. The constructor builds three clients of the same interface on different hosts.
 * execute builds one Rx chain: a successful body is parsed, saved and parsed again, then passed to
 * processDependencies and kept in lastResult. Calls with the same cache key share one cached
 * stream through the requests map until it ends.
 */
package com.taldavel.android.events.lib.webservice.requests.organizations

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Organization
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
import rx.schedulers.Schedulers
import java.util.Locale

/**
 * The id values are passed on to the base class unchanged.
 */
class OrganizationsItemsRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IOrganizationsItemsRequest, Organization>(context, isCatalog, *id) {
    override val key: String
        get() = "organization_items"

    /** The last response of the API call, kept by the map step of execute. */
    private var response: Response<ResponseBody>? = null

    /** The last list this request delivered. */
    var lastResult: List<Organization>? = null

    init {
        eventsApi = retrofit(hostConferenceUrl).create(IOrganizationsItemsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IOrganizationsItemsRequest::class.java)
        rootApi = retrofit("${hostUrl}/").create(IOrganizationsItemsRequest::class.java)
    }

    @Suppress("UNCHECKED_CAST")
    override fun execute(level: Int): Observable<List<Organization>> {
        val api = api
        // Only the first entry of params is sent to getItems.
        val params = params[0]

        // Name of the local JSON copy: the key params (or the key when blank) with slashes replaced
        fun fileName() = (if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_") + ".json"

        val lastModified = Storage.getLocalFileLastModified(context, "${Storage.getAbsoluteFilePath(isMedia, context)}${fileName()}")
        // The saved file's time is sent in HTTP date form, in GMT and US locale. The call is not
        // made until the chain is subscribed, so when a shared stream already exists this
        // Observable is simply dropped.
        val apiCallObservable = api.getItems(params, lastModified.calendarWithTime().toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        skipFrame { d("Executing $key") }

        // Requests still running are shared through their cache key
        val cacheKey = makeCacheKey()
        // This cast is unchecked because the map holds streams of any type, which is why the
        // warning is suppressed.
        var cache = requests[cacheKey] as Observable<List<Organization>>?
        if (cache == null) {
            cache = apiCallObservable.subscribeOn(Schedulers.io())
                    .map {
                        // The reply is also kept in the response field, but the next step uses its
                        // own lambda parameter instead.
                        response = it
                        it
                    }
                    .flatMap { response ->
                        val fromNetwork = Observable
                                .just(response.body())
                                .map { responseBody -> responseBody.string() }
                                .flatMap { data ->
                                    Observable.fromCallable {
                                        // The raw body is written once it parses, and this file's
                                        // modification time is what the next request sends back.
                                        objectMapper.readValue<List<Organization>>(data, objectMapper.typeFactory.constructCollectionType(List::class.java, Organization::class.java))
                                        // The file is written only after the first parse succeeds,
                                        // so a body that does not parse never replaces the saved
                                        // copy. The parse exception goes instead to
                                        // onErrorResumeNext.
                                        Storage.writeToFile(isMedia, fileName(), data, context)
                                        data
                                    }
                                }
                                .map { objectMapper.readValue<List<Organization>>(it, objectMapper.typeFactory.constructCollectionType(List::class.java, Organization::class.java)) }
                        // This is used for a reply of 300 or above, such as 304 Not Modified, when
                        // the app cache has no list under key.
                        val fromFile = Observable.fromCallable {
                            d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${fileName()} from file")
                            val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), fileName(), context)
                            objectMapper.readValue<List<Organization>>(json, objectMapper.typeFactory.constructCollectionType(List::class.java, Organization::class.java))
                        }
                        // This is used for a reply of 300 or above when the app cache already has
                        // a list under key.
                        val fromCache = Observable.fromCallable {
                            d("Loading $key from cache")
                            AppCache.getInstance().getResourcesList<Organization>(key)
                        }
                        // Successful responses are parsed and stored, otherwise the local copy is used
                        Statement.ifThen({ response.code() < 300 },
                                fromNetwork,
                                Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, fromFile, fromCache as Observable<List<Organization>>))
                    }
                    .onErrorResumeNext { error: Throwable ->
                        e("Connexion Error:", error)
                        // Network failures, parse errors and write errors all come here. The same
                        // file-or-cache choice is made as for a reply that is not a success,
                        // whatever the status code.
                        error.printStackTrace()
                        val fromFile = Observable.fromCallable {
                            d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${fileName()} from file")
                            val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), fileName(), context)
                            objectMapper.readValue<List<Organization>>(json, objectMapper.typeFactory.constructCollectionType(List::class.java, Organization::class.java))
                        }
                        val fromCache = Observable.fromCallable {
                            d("Loading $key from cache")
                            AppCache.getInstance().getResourcesList<Organization>(key)
                        }
                        Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, fromFile, fromCache as Observable<List<Organization>>)
                    }
                    .flatMap { processDependencies(it, level) }
                    .doOnNext {
                        // This runs before observeOn, so lastResult is set on the thread that
                        // emitted the list, not on the main thread.
                        lastResult = it
                    }
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        // This runs for each subscriber when the shared stream ends, so the next
                        // execute with this key starts a new request instead of replaying the old
                        // one.
                        requests.remove(makeCacheKey())
                    }
            // The stream is stored before anyone subscribes. Because of cache(), the first
            // subscriber starts the call and later ones get the same result.
            requests[cacheKey] = cache
        }
        return cache!!
    }
}
