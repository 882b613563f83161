/*
 * Fetches the attendee list as Participant objects, preferring a fresh download and falling back
 * to a stored JSON file or the in-memory app cache. execute sends the stored file's last-modified
 * time with the request. A success status stores and parses the body; any other status or error
 * reads the file when the app cache list for the key is empty, and the cache otherwise. The
 * resulting observable is kept in the shared requests map under the request's cache key, so
 * repeated calls return one replayed stream.
 */
package com.taldavel.android.events.lib.webservice.requests.participants

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Participant
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.android.events.lib.webservice.requests.checkAuthorizationStep
import com.taldavel.android.events.lib.webservice.requests.hideLoaderStep
import com.taldavel.android.events.lib.webservice.requests.showLoaderStep
import com.taldavel.android.events.lib.webservice.requests.updateAppCacheStep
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

class AttendeesRequest(context: Context, isCatalog: Boolean, vararg id: Any):BaseFetchRequest<IAttendeesRequest, Participant>(context, isCatalog, *id){

    init {
        // All three clients implement the same interface against different bases, and only the
        // root one has a slash appended to hostUrl here.
        eventsApi = retrofit(hostConferenceUrl).create(IAttendeesRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IAttendeesRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(IAttendeesRequest::class.java)
    }

    override fun execute(level: Int): Observable<List<Participant>> {
        val filePath = params[0]
        // The file name is keyParams, or key when keyParams is blank, with every slash turned into
        // an underscore: blank keyParams gives attendees.json, and keyParams a/b gives a_b.json.
        // The same name is written and read below.
        val lastModLocal = Storage.getLocalFileLastModified(context, "${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json")
        val localFileDate = calendarWithTime(lastModLocal)
        // The timestamp is written in US English and in GMT, so its text does not depend on the
        // device locale or time zone.
        val formattedNow = localFileDate.toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")


        val filesDownloadObs = api.getItems(filePath, formattedNow)
        showLoaderStep().skipFrame()

        val requestCacheKey = makeCacheKey()

        // Only the first call for a key builds the pipeline. This method does not remove the
        // entry, so later calls with the same key get the stored, cached stream.
        if (requests[requestCacheKey] == null) {
            // The chain runs on the IO scheduler and passes every outcome through
            // processDependencies and into the app cache. cache() then replays that one result to
            // every subscriber on the main thread, and the loader is hidden when the stream ends.
            requests[requestCacheKey] = filesDownloadObs
                .subscribeOn(Schedulers.io())
                .map(checkAuthorizationStep())
                .flatMap { response ->

                    val loadFromNetwork = Observable.just(response.body())
                        .map { it.string() }
                        .flatMap { data ->
                            // keep a local copy of the downloaded JSON
                            Observable.fromCallable {
                                // This parse only validates. If the body is not a Participant
                                // list, it throws before writeToFile, so the stored file keeps its
                                // previous contents and onErrorResumeNext takes over.
                                BaseRequest.objectMapper.readValue<List<Participant>>(
                                    data,
                                    BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Participant::class.java)
                                )
                                Storage.writeToFile(
                                    isMedia,
                                    "${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json",
                                    data,
                                    context
                                )
                                // The raw text is passed on only after it has parsed and the
                                // file is written.
                                data
                            }
                        }
                        .map {
                            // The text is parsed a second time to produce the list that moves on.
                            BaseRequest.objectMapper.readValue<List<Participant>>(
                                it,
                                BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Participant::class.java)
                            )
                        }

                    // Reads back the file that the network branch writes, under the same name.
                    val loadFromFile = Observable.fromCallable {
                        d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json from file")
                        val json = Storage.getJSONString(
                            isMedia,
                            Storage.getAbsoluteFilePath(isMedia, context),
                            "${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json",
                            context
                        )
                        BaseRequest.objectMapper.readValue<List<Participant>>(
                            json,
                            BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Participant::class.java)
                        )
                    }
                    val loadFromCache = Observable.fromCallable {
                        d("Loading $key from cache")
                        AppCache.getInstance().getResourcesList<Participant>(key)
                    }
                    // Only statuses below 300 use the body. A 304, for example, fails the test and
                    // is served from the file if the app cache list for the key is empty, or from
                    // the cache otherwise. Both fallbacks are built before the test but run only
                    // if chosen.
                    Statement.ifThen(
                        { response.code() < 300 },
                        loadFromNetwork,
                        Statement.ifThen(
                            { MainActivity.isAppCacheListEmpty(key) },
                            loadFromFile,
                            loadFromCache
                        )
                    )


                }
                .onErrorResumeNext { throwable ->
                    e("Connexion Error:", throwable)
                    throwable.printStackTrace()
                    // Whatever error reaches this point makes the same file-or-cache choice as a
                    // non-success status, with no network branch.
                    val loadFromFile = Observable.fromCallable {
                        d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json from file")
                        val json = Storage.getJSONString(
                            isMedia,
                            Storage.getAbsoluteFilePath(isMedia, context),
                            "${(if (keyParams.isNotBlank()) "$keyParams" else "$key").replace("/", "_")}.json",
                            context
                        )
                        BaseRequest.objectMapper.readValue<List<Participant>>(
                            json,
                            BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Participant::class.java)
                        )
                    }
                    val loadFromCache = Observable.fromCallable {
                        d("Loading $key from cache")
                        AppCache.getInstance().getResourcesList<Participant>(key)
                    }
                    Statement.ifThen(
                        { MainActivity.isAppCacheListEmpty(key) },
                        loadFromFile,
                        loadFromCache
                    )
                }
                .flatMap { data -> processDependencies(data, level) }
                .doOnNext(updateAppCacheStep())
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(hideLoaderStep(level))
        }
		// The cast is unchecked because the shared map holds observables of any element type. The
		// entry here is the one stored under this request's cache key.
		@Suppress("UNCHECKED_CAST")
		return (requests[requestCacheKey]!! as Observable<List<Participant>>)
    }

    /**
     * Used as the AppCache key and, when keyParams is blank, as the base of the stored file name.
     */
    override val key: String
        get() = "attendees"

}
