/*
 * Loads the list of survey sections for the given ids through Retrofit and RxJava, falling back to
 * a locally stored JSON file or the in-memory AppCache. execute builds a conditional request from
 * the local file's modification time. It then maps a successful body to parsed sections, writing
 * the raw JSON to that file. Non-success responses and stream errors take the same fallback path.
 * The resulting observable is kept in the shared requests map under makeCacheKey(), so later calls
 * with the same key reuse it instead of issuing a new request.
 */
package com.taldavel.android.events.lib.webservice.requests.surveys

import android.content.Context

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.SurveySection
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
import rx.functions.Func0
import rx.schedulers.Schedulers

class SurveySectionsRequest(context: Context, isCatalog: Boolean, vararg id: Any): BaseFetchRequest<ISurveySectionsRequest, SurveySection>(context, isCatalog, *id){

    init {
        // All three clients expose the same ISurveySectionsRequest interface, each against a
        // different base host.
        eventsApi = retrofit(hostConferenceUrl).create(ISurveySectionsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(ISurveySectionsRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(ISurveySectionsRequest::class.java)
    }

    /**
     * Used as the file name when keyParams is blank, and always as the lookup key for the
     * in-memory cache.
     */
    override val key: String get() {
        return "survey_sections"
    }

    override fun specificDependencyId(): Boolean {
        return false
    }

    override fun execute(level: Int): Observable<List<SurveySection>> {
        // The last modification date of the local JSON file is sent so the server can answer "not modified"
        val fileName = Storage.getAbsoluteFilePath(isMedia(), context) + (if (getKeyParams().isNotBlank()) getKeyParams() else getKey()).replace("/", "_") + ".json"
        val lastMod = Storage.getLocalFileLastModified(context, fileName)
        // The US locale and GMT zone keep day and month names and the offset the same on every
        // device.
        val formattedDate = lastMod.calendarWithTime().toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")
        // params[0] and params.last() are the same value when only one id is passed.
        val apiCallObservable: Observable<Response<ResponseBody>> = api.getItems(params[0], params.last(), formattedDate)
        skipFrame(fetchSkipFrame())

        val cacheKey = makeCacheKey()
        // A stored observable is reused as is, so the date computed above is only sent with the
        // first call for this cache key.
        var call = requests[cacheKey] as? Observable<List<SurveySection>>
        if (call == null) {
            call = apiCallObservable
                .subscribeOn(Schedulers.io())
                .map(fetchMap())
                .flatMap { response: Response<ResponseBody> ->
                    // On success the body is stored to file and parsed, otherwise the local file or the cache is used
                    Statement.ifThen(Func0 { response.code() < 300 },
                            Observable.just(response.body())
                                    .map { body: ResponseBody -> body.string() }
                                    .flatMap { data: String ->
                                        Observable.fromCallable {
                                            // This name must match the one read on the fallback
                                            // paths; '/' becomes '_' so a key with slashes does
                                            // not point into subdirectories. The body must parse
                                            // before it is written.
                                            objectMapper.readValue<List<SurveySection>>(data, objectMapper.typeFactory.constructCollectionType(List::class.java, SurveySection::class.java))
                                            // Runs only after the parse above succeeds. It uses
                                            // the same relative name that the fallback branches
                                            // read back.
                                            Storage.writeToFile(isMedia(), (if (getKeyParams().isNotBlank()) getKeyParams() else getKey()).replace("/", "_") + ".json", data, context)
                                            data
                                        }
                                    }
                                    .map { data: String ->
                                        objectMapper.readValue<List<SurveySection>>(data, objectMapper.typeFactory.constructCollectionType(List::class.java, SurveySection::class.java))
                                    },
                            Statement.ifThen(Func0 { MainActivity.isAppCacheListEmpty(getKey()) },
                                    Observable.fromCallable {
                                        d("Loading " + getKey() + "  " + Storage.getAbsoluteFilePath(isMedia(), context) + (if (getKeyParams().isNotBlank()) getKeyParams() else getKey()).replace("/", "_") + ".json" + " from file")
                                        objectMapper.readValue<List<SurveySection>>(Storage.getJSONString(isMedia(), Storage.getAbsoluteFilePath(isMedia(), context), (if (getKeyParams().isNotBlank()) getKeyParams() else getKey()).replace("/", "_") + ".json", context), objectMapper.typeFactory.constructCollectionType(List::class.java, SurveySection::class.java))
                                    },
                                    Observable.fromCallable {
                                        d("Loading " + getKey() + " from cache")
                                        AppCache.getInstance().getResourcesList<SurveySection>(getKey()) as List<SurveySection>
                                    }))
                }
                .onErrorResumeNext { error: Throwable ->
                    e("Connexion Error:", error)
                    error.printStackTrace()
                    Statement.ifThen(Func0 { MainActivity.isAppCacheListEmpty(getKey()) },
                            Observable.fromCallable {
                                d("Loading " + getKey() + "  " + Storage.getAbsoluteFilePath(isMedia(), context) + (if (getKeyParams().isNotBlank()) getKeyParams() else getKey()).replace("/", "_") + ".json" + " from file")
                                objectMapper.readValue<List<SurveySection>>(Storage.getJSONString(isMedia(), Storage.getAbsoluteFilePath(isMedia(), context), (if (getKeyParams().isNotBlank()) getKeyParams() else getKey()).replace("/", "_") + ".json", context), objectMapper.typeFactory.constructCollectionType(List::class.java, SurveySection::class.java))
                            },
                            Observable.fromCallable {
                                d("Loading " + getKey() + " from cache")
                                AppCache.getInstance().getResourcesList<SurveySection>(getKey()) as List<SurveySection>
                            })
                }
                .flatMap(fetchFlatMap(level))
                .doOnNext(fetchDoOnNext())
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(fetchTerminate(level))
            // Stored before anyone subscribes; execute itself never removes the entry.
            requests[cacheKey] = call
        }

        return call!!
    }

    override val keyParams: String get() {
        // The last id passed to the constructor, as text. For example, ids (3, 7) give "7", which
        // is also the second argument sent to getItems.
        return params.last().toString()
    }
}
