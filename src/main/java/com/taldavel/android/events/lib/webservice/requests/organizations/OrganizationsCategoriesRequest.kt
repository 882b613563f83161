/*
 * Fetches the organization category list from a web service and falls back to local copies.
 * execute sends the saved JSON file's modification time with the request. A response under 300 is
 * parsed, written to that file and returned. Any other response, or any error, returns the list
 * from the in-memory AppCache, or from the file when MainActivity.isAppCacheListEmpty(key) is
 * true. Each emitted list is put back into AppCache. The built Observable is cached and kept in
 * requests under makeCacheKey(), so callers with the same key share one network call.
 */
package com.taldavel.android.events.lib.webservice.requests.organizations

import android.content.Context

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.OrganizationCategory
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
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

/**
 * Load the list of organization categories
 * @link OrganizationCategory
 */
class OrganizationsCategoriesRequest(
        context: Context,
        isCatalog: Boolean,
        vararg id: Any)
    : BaseFetchRequest<IOrganizationsCategoriesRequest, OrganizationCategory>
        (context, isCatalog, *id) {

    /**
     * Serves as the AppCache key and, when keyParams is blank, as the JSON file name, which gives
     * organization_categories.json.
     */
    override val key: String get() = "organization_categories"

    init {

        // Builds one Retrofit client per base URL. hostUrl gets a trailing slash because Retrofit
        // base URLs must end with '/'.
        this.eventsApi = retrofit(hostConferenceUrl).create<IOrganizationsCategoriesRequest>(IOrganizationsCategoriesRequest::class.java)
        this.mediaApi = retrofit(hostCatalogUrl).create<IOrganizationsCategoriesRequest>(IOrganizationsCategoriesRequest::class.java)
        this.rootApi = retrofit(hostUrl + "/").create<IOrganizationsCategoriesRequest>(IOrganizationsCategoriesRequest::class.java)

    }

    override fun execute(level: Int): Observable<List<OrganizationCategory>> {
        val api = this@OrganizationsCategoriesRequest.api
        // The first entry of params is sent as the resource argument of getItems, so params must
        // not be empty.
        val resource = params[0]
        // The same file name rule is used everywhere below: keyParams if it is not blank, else
        // key, with every '/' replaced by '_', plus .json. For example, keyParams "orgs/12" gives
        // orgs_12.json.
        val lastModLocal = Storage.getLocalFileLastModified(context, "${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json")

        // The file time is formatted in the HTTP date layout, using US locale and the GMT zone.
        val apiCall = api.getItems(resource,
                calendarWithTime(lastModLocal).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        skipFrame { d("Fetching $key") }

        // Reuse a pending request with the same cache key
        val cacheKey = makeCacheKey()
        // This is an unchecked cast of the shared requests map entry. On a hit, the running or
        // replayed Observable is returned and no new call is made.
        var request = requests[cacheKey] as Observable<List<OrganizationCategory>>?
        if (request == null) {
            request = apiCall
                    .subscribeOn(Schedulers.io())
                    .map {  //On quitte le thread principal
                        return@map it
                    }
                    .flatMap {
                        return@flatMap Statement.ifThen({
                            // Any 2xx status takes the parse-and-save branch. A 304 or an error
                            // status falls through to the memory-or-file branch.
                            return@ifThen (it.code() < 300)
                        }, // si ça s'est bien passé
                                Observable
                                .just(it.body())
                                .map {
                                    // Reads the whole response body into a String, which both the
                                    // save step and the parse step need.
                                    return@map it.string()
                                }
                                .flatMap {
                                    // Write the file locally
                                    return@flatMap Observable.fromCallable {
                                        // The raw body is written only once it parses, so a body
                                        // that fails to parse never replaces the file.
                                        objectMapper.readValue<List<OrganizationCategory>>(it, objectMapper.typeFactory.constructCollectionType(List::class.java, OrganizationCategory::class.java))
                                        Storage.writeToFile(isMedia, "${if (keyParams.isNotBlank()) keyParams else key}.json".replace("/", "_"), it, context)
                                        return@fromCallable it
                                    }
                                }
                                .map {
                                    val type = objectMapper.typeFactory.constructCollectionType(List::class.java, OrganizationCategory::class.java)
                                    // The body is parsed a second time because the previous step
                                    // passes on the raw String, not the parsed list.
                                    return@map objectMapper.readValue<List<OrganizationCategory>>(it, type)
                                }, Statement.ifThen<List<OrganizationCategory>>({ MainActivity.isAppCacheListEmpty(key) },
                                Observable.fromCallable {
                                    // This branch runs when MainActivity.isAppCacheListEmpty(key)
                                    // is true: the last saved file is read and parsed instead of
                                    // memory.
                                    d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                                    val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${if (keyParams.isNotBlank()) keyParams else key}.json".replace("/", "_"), context)
                                    val type = objectMapper.typeFactory.constructCollectionType(List::class.java, OrganizationCategory::class.java)
                                    objectMapper.readValue<List<OrganizationCategory>>(json, type)
                                },
                                Observable.fromCallable {
                                    d("Loading $key from cache")
                                    // Otherwise the list already held in AppCache under key is
                                    // returned unchanged.
                                    return@fromCallable AppCache.getInstance().getResourcesList<OrganizationCategory>(key)
                                }
                        ))
                    }
                    .onErrorResumeNext {
                        // Catches network failures and also exceptions from the steps above, such
                        // as a 2xx body that fails to parse. Both are resolved with the same
                        // memory-or-file choice.
                        e("Connexion Error:", it)
                        it.printStackTrace()
                        return@onErrorResumeNext Statement.ifThen<List<OrganizationCategory>>({ MainActivity.isAppCacheListEmpty(key) },
                                Observable.fromCallable {
                                    d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                                    val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${if (keyParams.isNotBlank()) keyParams else key}.json".replace("/", "_"), context)
                                    val type = objectMapper.typeFactory.constructCollectionType(List::class.java, OrganizationCategory::class.java)
                                    objectMapper.readValue<List<OrganizationCategory>>(json, type)
                                },
                                Observable.fromCallable {
                                    d("Loading $key from cache")
                                    return@fromCallable AppCache.getInstance().getResourcesList<OrganizationCategory>(key)
                                }
                        )
                    }
                    .flatMap {
                        return@flatMap Observable.just(it)
                    }
                    .doOnNext {
                        // Stores every emitted list in AppCache, including one that was just read
                        // from AppCache. Later fallbacks can then use memory instead of the file.
                        AppCache.getInstance().setResourcesList(key, it)
                    }
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        // Runs for each subscriber, because it sits after cache(). The shared
                        // entry is removed only when level > 1. With level 0 or 1, later calls
                        // keep getting the replayed result.
                        if (level > 1) requests.remove(makeCacheKey())
                    }
            // The Observable is stored before anyone subscribes, so a second execute with the same
            // key finds it even while the first call is still running.
            requests[cacheKey] = request
        }
        return request
    }

}
