/*
 * Loads the survey questionnaires for one id, and returns the Observable already stored in
 * `requests` for the same cache key when one exists. On a cache miss it sends the last-modified
 * time of the local JSON copy, formatted as a GMT date string. A response code below 300 has its
 * body parsed, written to that file and emitted. Any other code, and any error, instead yields the
 * list read back from the file when the app cache list for `key` is empty, or from AppCache
 * otherwise. The new chain is cached, observed on the main thread and stored in `requests`, so
 * later calls share one result.
 */
package com.taldavel.android.events.lib.webservice.requests.surveys

import android.content.Context

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Survey
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.android.events.lib.webservice.requests.ExecuteDoOnNext
import com.taldavel.android.events.lib.webservice.requests.ExecuteDoOnTerminate
import com.taldavel.android.events.lib.webservice.requests.ExecuteLevelFlatMap
import com.taldavel.android.events.lib.webservice.requests.ExecuteMapResponse
import com.taldavel.android.events.lib.webservice.requests.ExecuteSkipFrame
import com.taldavel.android.events.lib.webservice.requests.ProcessApiResponse
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString

import java.util.Locale

import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func0
import rx.schedulers.Schedulers

/**
 * Hands isCatalog and the vararg ids unchanged to BaseFetchRequest.
 */
class SurveyQuestionnairesRequest(context: Context, isCatalog: Boolean, vararg id: Any?)
    : BaseFetchRequest<ISurveysRequest, Survey>(context, isCatalog, *id) {

    /**
     * The level is used only at the end of the chain, by ExecuteLevelFlatMap and
     * ExecuteDoOnTerminate.
     */
    override fun execute(level: Int): Observable<List<Survey>> {
        val api = api
        // Only the first entry of params is sent as the id.
        val id = params[0]

        // The last modification date of the local copy is sent along with the request
        val apiCall = api.getItems(
                id,
                calendarWithTime(
                        Storage.getLocalFileLastModified(
                                context,
                                "${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json"
                        )
                ).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")
        )
        skipFrame(ExecuteSkipFrame(this))
        val cacheKey = makeCacheKey()
        // On a hit the stored Observable is returned and apiCall is discarded; on a miss the chain
        // built here is cached with cache(), so subscribers share one emission, and it is put
        // under cacheKey by the final let.
        return requests[cacheKey] as Observable<List<Survey>>? ?: apiCall
                .subscribeOn(Schedulers.io())
                .map(ExecuteMapResponse(this))
                .flatMap { response ->
                    val jsonString = Observable.just(response.body())
                            .map(ProcessApiResponse)
                            .flatMap { data ->
                                Observable.fromCallable {
                                    // The raw JSON is written only once it parses. Its file name
                                    // matches the one whose modification date is sent and the one
                                    // read on fallback.
                                    BaseRequest.objectMapper.readValue<List<Survey>>(data, BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Survey::class.java))
                                    // The write comes after the parse, so a body that fails to
                                    // parse is never saved; the exception reaches
                                    // onErrorResumeNext instead.
                                    Storage.writeToFile(
                                            isMedia,
                                            "${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json",
                                            data,
                                            context)
                                    // The raw string is passed on, and the map below parses it a
                                    // second time to produce the emitted list.
                                    data
                                }
                            }
                            .map { data ->
                                BaseRequest.objectMapper.readValue<List<Survey>>(data, BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Survey::class.java))
                            }
                    // The file name is keyParams when it is not blank, else key, with each slash
                    // turned into an underscore, so a keyParams of "a/b" reads "a_b.json". This is
                    // the same file written on success and dated in the request.
                    val jsonStringFromFile = Observable.fromCallable {
                        d(this, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                        val data = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", context)
                        BaseRequest.objectMapper.readValue<List<Survey>>(data, BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Survey::class.java))
                    }
                    val jsonStringFromCache = Observable.fromCallable {
                        d(this, "Loading $key from cache")
                        AppCache.getInstance()
                                .getResourcesList<Survey>(key) as List<Survey>
                    }
                    // Statement.ifThen makes the choice when the Observable is subscribed, not
                    // when it is built. A 200 reply takes the parsed body, while a 304 reply fails
                    // the test and is served from the stored copies.
                    val jsonList = Statement
                            .ifThen(
                                    Func0 {
                                        response.code() < 300
                                    },
                                    jsonString,
                                    Statement
                                            .ifThen(
                                                    Func0 {
                                                        // An empty app cache list for this key means the
                                                        // file is read; otherwise the list held in AppCache
                                                        // is emitted.
                                                        MainActivity.isAppCacheListEmpty(key)
                                                    },
                                                    jsonStringFromFile
                                                    ,
                                                    jsonStringFromCache
                                            )
                            )
                    jsonList

                }
                .onErrorResumeNext {
                    // Errors from the call, from ExecuteMapResponse, and from parsing or writing
                    // the body all arrive here. No response code is available at this point, so
                    // only the cache-empty test picks the source.
                    e(this, "Connexion Error:", it)
                    it.printStackTrace()

                    val jsonStringFromFile = Observable.fromCallable {
                        d(this, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                        val data = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", context)
                        BaseRequest.objectMapper.readValue<List<Survey>>(data, BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Survey::class.java))
                    }
                    val jsonStringFromCache = Observable.fromCallable {
                        d(this, "Loading $key from cache")
                        AppCache.getInstance()
                                .getResourcesList<Survey>(key) as List<Survey>
                    }
                    val jsonList = Statement
                            .ifThen(
                                    Func0 {
                                        MainActivity.isAppCacheListEmpty(key)
                                    },
                                    jsonStringFromFile
                                    ,
                                    jsonStringFromCache
                            )
                    jsonList
                }
                .flatMap(ExecuteLevelFlatMap(this, level))
                .doOnNext(ExecuteDoOnNext(this))
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(ExecuteDoOnTerminate(this, level))
                .let { requests.put(cacheKey, it); it }

    }

    /**
     * Used as the file name when keyParams is blank, and as the AppCache lookup key.
     */
    override val key: String
        get() = "survey_questionnaires"

    init {
        // One ISurveysRequest client is built for each of the conference, catalog and root hosts.
        // A slash is appended only to the root URL.
        eventsApi = BaseRequest.retrofit(BaseRequest.hostConferenceUrl).create(ISurveysRequest::class.java)
        mediaApi = BaseRequest.retrofit(BaseRequest.hostCatalogUrl).create(ISurveysRequest::class.java)
        rootApi = BaseRequest.retrofit("${BaseRequest.hostUrl}/").create(ISurveysRequest::class.java)
    }
}
