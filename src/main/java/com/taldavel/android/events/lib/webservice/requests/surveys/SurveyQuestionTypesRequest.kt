/*
 * Loads the list of survey question types, sending the local JSON file's last-modified time with
 * the request and falling back to stored data when the server sends no usable body. If the
 * response code is under 300, the body is parsed, saved to that file and parsed again into
 * QuestionType objects. Otherwise, or on any error, the list is read from the file when the app
 * cache list for the key is empty, and from the app cache if not. The result then goes through the
 * dependency, cache-update and loader steps, and the observable is kept in the shared requests map
 * under the cache key.
 */
package com.taldavel.android.events.lib.webservice.requests.surveys

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.QuestionType
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.android.events.lib.webservice.requests.checkAuthorizationStep
import com.taldavel.android.events.lib.webservice.requests.dependenciesStep
import com.taldavel.android.events.lib.webservice.requests.hideLoaderStep
import com.taldavel.android.events.lib.webservice.requests.showLoaderStep
import com.taldavel.android.events.lib.webservice.requests.updateAppCacheStep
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

class SurveyQuestionTypesRequest
/**
 * C'tor
 * @param isCatalog
 */
(context: Context, isCatalog: Boolean, vararg id: Any
) :
    BaseFetchRequest<ISurveyQuestionTypesRequest, QuestionType>(context, isCatalog, *id) {

    init {

        // Each interface is bound to a different host, and only the root URL gets a trailing slash
        // here.
        eventsApi = BaseRequest.retrofit(BaseRequest.hostConferenceUrl).create(ISurveyQuestionTypesRequest::class.java)
        mediaApi = BaseRequest.retrofit(BaseRequest.hostCatalogUrl).create(ISurveyQuestionTypesRequest::class.java)
        rootApi = BaseRequest.retrofit(BaseRequest.hostUrl + "/").create(ISurveyQuestionTypesRequest::class.java)
    }

    // Names the saved file when keyParams is blank, and is also the app cache key and the name
    // shown in log messages.
    override val key: String
        get() = "survey_question_types"

    override fun execute(level: Int): Observable<List<QuestionType>> {

        // The replace binds only to the file-name string, so the directory path keeps its slashes
        // while a keyParams of "a/b" becomes "a_b.json".
        val lastModLocal = Storage.getLocalFileLastModified(context, "${Storage.getAbsoluteFilePath(isMedia, context)}" +
                "${if(keyParams.isNotBlank()) keyParams else key}.json".replace("/", "_"))

        val calendar = lastModLocal.calendarWithTime()

        // params[0] is read, so at least one id must be passed, or this throws an index error. The
        // date is formatted in GMT with a US locale.
        val apiCall = api.getItems(params[0], calendar.toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        // The loader is shown before the stored request is looked up, so a reused request also
        // shows it, and its doOnTerminate hides it again.
        skipFrame(showLoaderStep())

        // Reuse a pending request with the same cache key if there is one
        val cacheKey = makeCacheKey()
        // This cast is unchecked and trusts that only this request type stores lists of
        // QuestionType under this cache key.
        var request = requests[cacheKey] as Observable<List<QuestionType>>?
        if (request == null) {
            // The network call and everything up to observeOn run on the IO scheduler.
            request = apiCall.subscribeOn(Schedulers.io())
                .map(checkAuthorizationStep())
                .flatMap { response ->

                    // Read the server response and write to disk
                    val newResponse = Observable.just(response.body())
                        .map {
                            // The body is read as one string here, so it can be parsed and written
                            // from the same text.
                            it.string()
                        }
                        .flatMap { data ->
                            Observable.fromCallable {
                                // The raw text is written only once it parses, so a body that
                                // fails to parse never replaces the file.
                                BaseRequest.objectMapper.readValue<List<QuestionType>>(data, BaseRequest.objectMapper.typeFactory.constructCollectionType(MutableList::class.java, QuestionType::class.java))
                                Storage.writeToFile(
                                    isMedia,
                                    "${if(keyParams.isNotBlank()) keyParams else key}.json".replace(
                                        "/",
                                        "_"
                                    ), data, context
                                )
                                // Only the raw text is passed on, so the next map parses it a
                                // second time to build the list.
                                data
                            }
                        }
                        .map { data ->
                            val type = BaseRequest.objectMapper.typeFactory.constructCollectionType(
                                MutableList::class.java,
                                QuestionType::class.java
                            )
                            BaseRequest.objectMapper.readValue<List<QuestionType>>(data, type)
                        }

                    // Reads the file saved by an earlier successful response, using the same name
                    // rule as the write.
                    val fromFile = Observable.fromCallable {
                        d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" + "${if(keyParams.isNotBlank()) keyParams else key}.json".replace("/", "_") + " from file" )

                        val data = Storage.getJSONString(
                            isMedia,
                            Storage.getAbsoluteFilePath(isMedia, context),
                            "${if(keyParams.isNotBlank()) keyParams else key}.json".replace("/", "_"), context
                        )

                        val type = BaseRequest.objectMapper.typeFactory.constructCollectionType(
                            MutableList::class.java, QuestionType::class.java
                        )
                        BaseRequest.objectMapper.readValue<List<QuestionType>>(data, type)
                    }
                    val fromCache = Observable.fromCallable {
                        d("Loading $key from cache")
                        AppCache.getInstance().getResourcesList<QuestionType>(key)
                    }
                    // ifThen checks its condition when it is subscribed, so the cache is checked
                    // only when this fallback runs.
                    val fromFileOrCache =
                        Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, fromFile, fromCache)

                    // Any code of 300 or more, such as 304, uses stored data instead of the body.
                    Statement.ifThen({response.code() < 300}, newResponse, fromFileOrCache)
                }.onErrorResumeNext {
                    // Any error before this point lands here, whether it comes from the network,
                    // the authorization step, parsing or the file write. The same file-or-cache
                    // fallback is then used.
                    e("Connexion Error:", it)
                    it.printStackTrace()

                    val fromFile = Observable.fromCallable {
                        d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}" + "${if(keyParams.isNotBlank()) keyParams else key}.json".replace("/", "_") + " from file" )

                        val data = Storage.getJSONString(
                            isMedia,
                            Storage.getAbsoluteFilePath(isMedia, context),
                            "${if(keyParams.isNotBlank()) keyParams else key}.json".replace("/", "_"), context
                        )

                        val type = BaseRequest.objectMapper.typeFactory.constructCollectionType(
                            MutableList::class.java, QuestionType::class.java
                        )
                        BaseRequest.objectMapper.readValue<List<QuestionType>>(data, type)
                    }
                    val fromCache = Observable.fromCallable {
                        d("Loading $key from cache")
                        AppCache.getInstance().getResourcesList<QuestionType>(key)
                    }
                    Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, fromFile, fromCache)
                }.flatMap(dependenciesStep(level) )
                .doOnNext(updateAppCacheStep() )
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(hideLoaderStep(level) )
            // cache() makes all subscribers share one run and replays its results. Later calls
            // with this cache key return this observable for as long as the map entry stays.
            requests[cacheKey] = request
        }
        return request
    }

}
