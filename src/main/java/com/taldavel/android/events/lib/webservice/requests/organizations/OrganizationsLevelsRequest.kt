/*
 * Fetches the list of organization levels for one id as an Rx observable, with a local JSON file
 * and an in-memory app cache as fallbacks. The constructor builds three Retrofit service
 * instances, and execute then sends the request with the local file's modification time formatted
 * as an HTTP-style date. A response under 300 is parsed, written to the file and emitted; any
 * other code, and any error, falls back to the file when the app cache list for the key is empty,
 * or to the cache otherwise. Each built pipeline is replayed with cache() and stored in the shared
 * requests map under makeCacheKey(), so a later call with the same key reuses it.
 */
package com.taldavel.android.events.lib.webservice.requests.organizations

import android.content.Context

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.OrganizationLevel
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString
import com.fasterxml.jackson.databind.type.CollectionType

import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Response

import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The vararg ids are passed on to the base class, and execute reads the first one from params.
 */
class OrganizationsLevelsRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IOrganizationsLevelsRequest, OrganizationLevel>(context, isCatalog, *id) {

    init {
        // The three services share one interface but point at the conference, catalog and root
        // hosts; the root URL gets a trailing slash added here.
        eventsApi = retrofit(hostConferenceUrl).create(IOrganizationsLevelsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IOrganizationsLevelsRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(IOrganizationsLevelsRequest::class.java)
    }

    /**
     * The key names the JSON file when keyParams is blank, is the lookup key for AppCache and
     * isAppCacheListEmpty, and appears in every log line.
     */
    override val key: String
        get() = "organization_levels"


    override fun execute(level: Int): Observable<List<OrganizationLevel>> {
        api.let { api ->

            var methodId = params[0]
            // Only the file-name part has slashes replaced, because replace binds to the template
            // before the +; keyParams "org/12" becomes "org_12.json" while the directory path
            // keeps its separators.
            val fName = Storage.getAbsoluteFilePath(isMedia, context) + "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/","_")
            val lastModLocal = Storage.getLocalFileLastModified(context, fName)
            val calendar = calendarWithTime(lastModLocal)
            // The date uses the US locale and the GMT zone, so the formatted day and month names
            // do not depend on the device settings.
            val lastModifiedDate = calendar.toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")
            val call: Observable<Response<ResponseBody>> = api.getItems(methodId, lastModifiedDate)

            skipFrame { d("Fetching $key") }

            // Running requests are shared by cache key so that a retry reuses the pending one
            val cacheKey = makeCacheKey()
            // The unchecked cast treats whatever is stored under this key as the same list type.
            var request = requests[cacheKey] as Observable<List<OrganizationLevel>>?
            if (request == null) {
                request = call.subscribeOn(Schedulers.io())
                        .map { response ->
                            d("$key response code ${response.code()}")
                            response
                        }
                        .flatMap { response ->
                            val fromFile = Observable.fromCallable {
                                d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" + "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/","_") + " from file")
                                val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),
                                        "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/","_"), context)
                                val type: CollectionType = objectMapper.typeFactory.constructCollectionType(List::class.java, OrganizationLevel::class.java)
                                objectMapper.readValue<List<OrganizationLevel>>(json, type)
                            }
                            val fromCache = Observable.fromCallable {
                                d("Loading $key from cache")
                                AppCache.getInstance().getResourcesList<OrganizationLevel>(key)
                            }
                            // Fresh data is stored to file; otherwise fall back on the file or the in-memory cache
                            Statement.ifThen({ response.code() < 300 },
                                    Observable.just(response.body())
                                            .map { responseBodyData ->
                                                responseBodyData!!.string()
                                            }.flatMap { it: String ->
                                                Observable.fromCallable {
                                                    // The raw body is written only once it parses, so
                                                    // the file keeps the exact server text.
                                                    objectMapper.readValue<List<OrganizationLevel>>(it, objectMapper.typeFactory.constructCollectionType(List::class.java, OrganizationLevel::class.java))
                                                    // If the parse above throws, this write is skipped
                                                    // and the exception reaches onErrorResumeNext, which
                                                    // leaves the previous file in place.
                                                    Storage.writeToFile(isMedia, "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/","_"), it, context)
                                                    it
                                                }
                                            }.map {
                                                val type: CollectionType = objectMapper.typeFactory.constructCollectionType(List::class.java, OrganizationLevel::class.java)
                                                // The stored text is parsed a second time here to
                                                // produce the emitted list.
                                                objectMapper.readValue<List<OrganizationLevel>>(it, type)
                                            },
                                    Statement.ifThen({
                                        // With an empty app cache list the file is read; otherwise
                                        // the in-memory list is returned without touching the
                                        // file.
                                        MainActivity.isAppCacheListEmpty(key)
                                    }, fromFile, fromCache))
                        }
                        .onErrorResumeNext {
                            // Network failures, parse errors and file-write errors from the
                            // branches above all end here and get the same file-or-cache fallback;
                            // errors thrown by that fallback are passed downstream.
                            e("Connexion Error:", it)
                            it.printStackTrace()
                            val fromFile = Observable.fromCallable {
                                d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" + "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/","_") + " from file")
                                val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),
                                        "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}.json".replace("/","_"), context)
                                val type: CollectionType = objectMapper.typeFactory.constructCollectionType(List::class.java, OrganizationLevel::class.java)
                                objectMapper.readValue<List<OrganizationLevel>>(json, type)
                            }
                            val fromCache = Observable.fromCallable {
                                d("Loading $key from cache")
                                AppCache.getInstance().getResourcesList<OrganizationLevel>(key)
                            }
                            Statement.ifThen({
                                MainActivity.isAppCacheListEmpty(key)
                            }, fromFile, fromCache)
                        }
                        .flatMap { items ->
                            Observable.just(items)
                        }
                        .doOnNext { d("Fetched ${it.size} $key") }
                        .cache()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate { d("Fetch of $key finished at level $level") } as Observable<List<OrganizationLevel>>
                // The observable stays in the map after it completes, so later calls with the same
                // cache key get the replayed result, not a new request.
                requests.put(cacheKey, request)
            }
            return request
        }
    }
}
