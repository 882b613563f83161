/*
 * Loads the program sessions from the server through Retrofit and RxJava, falling back to a local
 * JSON file or the in-memory app cache. The call carries the local file's modification time. A
 * code below 300 is parsed, saved to the file and parsed again. A higher code or any error reads
 * the file when the app cache list for key is empty, and the cache otherwise. The list then passes
 * the shared fetch steps and is replayed by cache(). The companion decides whether a session is
 * shown, given the activated themes.
 */
package com.taldavel.android.events.lib.webservice.requests.program

import android.content.Context

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Session
import com.taldavel.android.events.lib.model.Theme
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.android.events.lib.webservice.requests.FetchDoOnNext
import com.taldavel.android.events.lib.webservice.requests.FetchDoOnTerminate
import com.taldavel.android.events.lib.webservice.requests.FetchFlatMap
import com.taldavel.android.events.lib.webservice.requests.FetchResponseMap
import com.taldavel.android.events.lib.webservice.requests.FetchSkipFrame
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
 * Only the first entry of params is sent to getItems.
 */
class ProgramSessionsRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IProgramSessionsRequest, Session>(context, isCatalog, *id)
{
    /**
     * Names the saved file when keyParams is blank, and is always the name used for the app cache
     * lookups and the isAppCacheListEmpty checks.
     */
    override val key: String
    get() = "program_sessions"

    init
    {
        // Three clients of one interface are built against the conference, catalog and root hosts;
        // the inherited api property read in execute decides which one is called.
        eventsApi = BaseRequest.retrofit(BaseRequest.hostConferenceUrl).create(IProgramSessionsRequest::class.java)
        mediaApi = BaseRequest.retrofit(BaseRequest.hostCatalogUrl).create(IProgramSessionsRequest::class.java)
        rootApi = BaseRequest.retrofit(BaseRequest.hostUrl + "/").create(IProgramSessionsRequest::class.java)
    }

    override fun execute(level: Int): Observable<List<Session>>
    {
        val api = api
        // The local file's last-modified time is formatted as an RFC 1123 date in GMT with US
        // English names. The file name is keyParams, or key when that is blank, with slashes
        // turned into underscores, so program/sessions gives program_sessions.json.
        val apiCallObservable = api.getItems(params[0], calendarWithTime(Storage.getLocalFileLastModified(context, Storage.getAbsoluteFilePath(isMedia, context) + (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json")).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        skipFrame(FetchSkipFrame(this))

        // One chain is shared per cache key and level, and the cache() operator replays its result.
        // Repeated calls reuse the first network call instead of starting another. RequestFactory
        // hands this request on at other levels too (also as "program_threads"), and a chain built
        // at level 2 resolves no links, so it must not answer a level 1 call.
        val cacheKey = makeCacheKey() + level
        // The map holds chains untyped, so the value is cast back; a miss gives null and builds a
        // new chain.
        var request = requests[cacheKey] as Observable<List<Session>>?
        if (request == null)
        {
            request = apiCallObservable
                    .subscribeOn(Schedulers.io())
                    .map(FetchResponseMap(this))
                    .flatMap { response ->
                    // code < 300: new data from the server
                    Statement.ifThen(Func0<Boolean> { response.code() < 300 }, Observable.just(response.body())
                                .map(ProcessApiResponse)
                                .flatMap { data ->
                                    Observable.fromCallable {
                                        // The raw body is written only once it parses, so the file
                                        // fallbacks read the latest server payload that parsed.
                                        BaseRequest.objectMapper.readValue<List<Session>>(data, BaseRequest.objectMapper.typeFactory.constructCollectionType(MutableList::class.java, Session::class.java))
                                        // Because this runs after the first parse, a body that
                                        // fails to parse leaves the old file in place, and its
                                        // error goes to onErrorResumeNext.
                                        Storage.writeToFile(isMedia, "${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", data, context)
                                        // The raw string is passed on, and the next map parses it
                                        // again into the returned list.
                                        data
                                    }
                                }
                                .map { data -> BaseRequest.objectMapper.readValue<List<Session>>(data, BaseRequest.objectMapper.typeFactory.constructCollectionType(MutableList::class.java, Session::class.java))}
                    ,
                    // code >= 300 (e.g. 304 not modified): local data
                    Statement.ifThen(Func0<Boolean> {MainActivity.isAppCacheListEmpty(key)},
                    // cache is empty
                                // 1st time
                                Observable.fromCallable {
                                    d(this, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                                    // A missing or unreadable file throws here, and
                                    // onErrorResumeNext then tries the file again while the cache
                                    // is still empty, so the second error reaches the subscriber.
                                    BaseRequest.objectMapper.readValue<List<Session>>(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", context), BaseRequest.objectMapper.typeFactory.constructCollectionType(MutableList::class.java, Session::class.java))
                                }
                            ,
                                // cache is not empty
                                Observable.fromCallable {
                                    d(this, "Loading $key from cache")
                                    // The cache is read by key only, while the file name may come
                                    // from keyParams.
                                    AppCache.getInstance().getResourcesList(key)
                                }
                    )
                    )
                }
                    .onErrorResumeNext { it ->
                        e(this, "Connexion Error:", it)
                        // Errors from the network, the response map, parsing or the file write all
                        // arrive here.
                        it.printStackTrace()
                        Statement.ifThen(Func0<Boolean> {MainActivity.isAppCacheListEmpty(key)},
                        // 1st time
                        Observable.fromCallable {
                            d(this, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                            BaseRequest.objectMapper.readValue<List<Session>>(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", context), BaseRequest.objectMapper.typeFactory.constructCollectionType(MutableList::class.java, Session::class.java))
                        }
                    ,
                    Observable.fromCallable {
                        d(this, "Loading $key from cache")
                        AppCache.getInstance().getResourcesList(key)
                    }
                    )
                    }
                    .flatMap(FetchFlatMap(this, level))
                    .doOnNext(FetchDoOnNext(this))
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(FetchDoOnTerminate(this, level))

            // cache() runs the upstream once, on the first subscription, and replays it to later
            // ones; observeOn and doOnTerminate still run for each subscriber.
            requests[cacheKey] = request
        }
        return request
    }

    companion object
    {

        // Returns false for null and true when the session has no theme links. Otherwise it is
        // true only if some linked id maps to an activated theme: links to themes 2 and 5 with
        // only 2 activated give true, and a link to 5 alone gives false.
        @JvmStatic
        fun isSessionInActivatedThemes(s: Session?): Boolean
        {
            if (s != null)
            {
                // The program_themes resources are cast to a map from theme id to Theme, in which
                // each dependency id is looked up.
                val allThemes = AppCache.getInstance().getResources("program_themes") as Map<Int, Theme>
                if (s.getDependencies("program_themes")?.isNotEmpty() == true)
                {
                    for (dependency in s.getDependencies("program_themes")!!)
                    {
                        // If you have a session linked to 1+ themes in the list of activated themes
                        //
                        // Example:
                        // Activated themes: [Theme 1, Theme 2, Theme 3, Theme 4]
                        // Session themes: [Theme 2, Theme 4, Theme 5]
                        // presentTheme = allThemes[2] = Theme object with id = 2
                        val presentTheme = allThemes[dependency.id]
                        // An id missing from the map gives null and counts the same as a theme
                        // that is not activated.
                        if (presentTheme?.isActivated == true)
                            return true
                    }
                    return false
                }
                // A session not linked to any theme is always shown
                return true
            }
            return false
        }
    }
}
