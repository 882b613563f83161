/*
 * Fetches a list of YoutubeReference items from a web service and keeps them as a JSON file on the
 * device. execute sends the file's last-modified time with the request. A status below 300 means
 * fresh data, which is checked, written to the file and parsed. Any other status, or a failed
 * call, falls back to that file or to the shared AppCache list. The finished stream is stored in
 * the inherited requests map under makeCacheKey(), so callers with the same key share one cached
 * stream instead of issuing new requests.
 */
package com.taldavel.android.events.lib.webservice.requests.thirdparty

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.YoutubeReference
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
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

class YoutubeReferencesRequest constructor(context: Context, isCatalog: Boolean,
                                           vararg id: Any) : BaseFetchRequest<IYoutubeReferencesRequest, YoutubeReference>(context, isCatalog, * id) {

    /**
     * key names the local JSON file when keyParams is blank, and always names the AppCache list
     * used as a fallback.
     */
    override val key: String
        get() = "third_party_youtube"

    init {
        // One client per host, all for the same interface; the root URL gets a trailing slash
        // appended because Retrofit base URLs must end in one.
        eventsApi = retrofit(hostConferenceUrl).create(IYoutubeReferencesRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IYoutubeReferencesRequest::class.java)
        rootApi = retrofit(hostUrl+"/").create(IYoutubeReferencesRequest::class.java)
    }

    override fun execute(level: Int): Observable<List<YoutubeReference>> {
        val observable: Observable<Response<ResponseBody>>

        // Example: keyParams "youtube/12" becomes "youtube_12.json", and blank keyParams gives
        // "third_party_youtube.json". The same name is rebuilt below for writing and reading, so
        // every copy must stay in step.
        val fName = Storage.getAbsoluteFilePath(isMedia, context) + "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}".replace("/", "_").plus(".json")

        // The file time is formatted in the HTTP date pattern, in GMT with US day and month names,
        // and passed with the request.
        val lastModDate = Storage.getLocalFileLastModified(context, fName).calendarWithTime().toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")

        // Retrofit's Rx observables are cold, so nothing is sent here; the call runs only when the
        // stream is subscribed, which keeps building it before the cache check harmless when a
        // stored stream is reused.
        observable = api.getItems(params[0], lastModDate)

        skipFrame(executeSkipFrame())

        val cacheKey = makeCacheKey()

        // A stream already stored for this key is returned as is, so repeated calls do not fetch
        // again while the entry stays in requests.
        var obsv = requests[cacheKey] as Observable<List<YoutubeReference>>?

        if (obsv == null) {

            // Work starts on the IO scheduler; executeMapper and processApiResponse shape the
            // response before the body reaches the parsing steps.
            obsv = observable.subscribeOn(Schedulers.io()).map(executeMapper())
                    .flatMap { response ->
                        Observable.just(response.body())
                                .map(processApiResponse)
                                .flatMap { data ->
                                    Observable.fromCallable {
                                        // The raw body is saved once it parses. Statement.ifThen
                                        // subscribes to this branch only when the status is below
                                        // 300, so a 304 or an error status never overwrites the
                                        // file.
                                        BaseRequest.objectMapper.readValue<MutableList<YoutubeReference>>(data, BaseRequest.objectMapper.typeFactory.constructCollectionType(MutableList::class.java, YoutubeReference::class.java))
                                        // This write passes the bare name plus isMedia, while the
                                        // reads pass the absolute directory separately; both must
                                        // resolve to the same file for the fallback to find it.
                                        Storage.writeToFile(isMedia, "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}".replace("/", "_").plus(".json"), data, context)
                                        data
                                    }
                                }
                                .map { data ->
                                    val type = BaseRequest.objectMapper.typeFactory.constructCollectionType(MutableList::class.java, YoutubeReference::class.java)
                                    // This second parse produces the list that is emitted. The
                                    // parse before the write only stops an unparseable body from
                                    // being saved: readValue throws, and the error path takes
                                    // over.
                                    BaseRequest.objectMapper.readValue<MutableList<YoutubeReference>>(data, type)
                                }
                                .let { observable ->
                                    Observable.fromCallable { ->
                                        d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context) + "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}".replace("/", "_").plus(".json")} from file")
                                        // This file read runs for a status of 300 or above, such
                                        // as 304, but only when the AppCache list for key is
                                        // empty; otherwise the AppCache list is emitted.
                                        val dataa = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}".replace("/", "_").plus(".json"), context)
                                        val type = BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, YoutubeReference::class.java)
                                        BaseRequest.objectMapper.readValue<MutableList<YoutubeReference>>(dataa, type);
                                    }.let {
                                        // Without fresh server data, read the local file, or the app cache when it is filled
                                        Statement.ifThen({ response.code() < 300 }, observable,
                                                Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, it,
                                                        Observable.fromCallable {
                                                            d("Loading $key from cache")
                                                            AppCache.getInstance().getResourcesList(key)
                                                        }))
                                    }
                                }

                    }
                    .onErrorResumeNext { t ->
                        e("Connexion Error:", t)
                        // Network failures, unparseable bodies and failed writes all land here and
                        // take the same file-or-cache choice as a non-success status; if the file
                        // read itself throws, that error goes on to subscribers.
                        t.printStackTrace()
                        Observable.fromCallable {
                            d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context) + "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}".replace("/", "_").plus(".json")} from file")
                            val dataa = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${if (keyParams.isNotBlank()) "$keyParams" else "$key"}".replace("/", "_").plus(".json"), context)
                            val type = BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, YoutubeReference::class.java)
                            BaseRequest.objectMapper.readValue<MutableList<YoutubeReference>>(dataa, type)
                        }.let {
                            Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, it,
                                    Observable.fromCallable { ->
                                        d("Loading $key from cache")
                                        AppCache.getInstance().getResourcesList(key)
                                    })
                        }
                    }
                    .flatMap(executeLevelFlatMap(level))
                    .doOnNext(executeOnNext())
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(executeOnTerminate(level))

            // cache() above replays the result, so every subscriber of this stored entry gets the
            // same list without rerunning the chain. observeOn and doOnTerminate sit after it, so
            // each subscriber still receives on the main thread and runs executeOnTerminate.
            requests.put(cacheKey, obsv)
        }

        return obsv
    }
}
