/*
 * Fetches the icebreaker participant list for two request parameters and returns it as a shared
 * Observable. The request carries the last-modified time of a locally stored JSON copy. A reply
 * below 300 is processed, validated, written over that copy and parsed; any other reply, or an
 * error, is answered from the in-memory AppCache or, when that list is empty, from the stored
 * file. The chain runs the base class hooks before the call, after the call and on termination. It
 * is replayed through cache() and kept in requests under makeCacheKey(), so later calls with the
 * same key reuse it instead of building a new chain.
 */
package com.taldavel.android.events.lib.webservice.requests.icebreaker

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Participant
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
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

/**
 * The id values become params. execute reads params[0] and params[1], so at least two values are
 * needed.
 */
class IceBreakerParticipantsRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IIceBreakerParticipantsRequest, Participant>(context, isCatalog, *id) {
    init {
        // The same interface is built three times, against the conference, catalog and root hosts.
        // execute itself only calls api.
        eventsApi = retrofit(hostConferenceUrl).create(IIceBreakerParticipantsRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IIceBreakerParticipantsRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(IIceBreakerParticipantsRequest::class.java)
    }

    override val key: String
        get() = "ice_breaker_participants"

    /**
     * Names the stored JSON file in place of key. Slashes become underscores, so a value "a/b"
     * gives the file "a_b.json".
     */
    override val keyParams: String
        get() =  "" + params[1]

    override fun execute(level: Int): Observable<List<Participant>> {

        // Full path of the stored copy, using the same naming rule as the write and read steps
        // below. Its last-modified time is sent with the request.
        val isMod = "${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json"
        val lmDate =Storage.getLocalFileLastModified(context,isMod)

        // The date is formatted in GMT with the US locale, so the text does not depend on the
        // device's language or time zone.
        val observable = api.getItems(params[0], params[1], calendarWithTime(lmDate).toString(pattern = "EEE, dd MMM yyyy HH:mm:ss z", locale = Locale.US, timeZoneId = "GMT"))

        skipFrame { handleBeforeApiCall() }

        val cacheKey = makeCacheKey()

        // If a chain already exists for this key, it is returned unchanged. The observable built
        // above is then never subscribed.
        var cachedObservable = requests[cacheKey] as Observable<List<Participant>>?
        if (cachedObservable == null) {
            cachedObservable = observable
                    .subscribeOn(Schedulers.io())
                    .map(this::handleAfterApiCall)
                    .flatMap { response ->

                        fun ok(): Observable<List<Participant>> {
                            // The processed JSON is written to disk only once it parses, so the
                            // fallback file holds the exact text that was last parsed.
                            return Observable.just(response.body())
                                    .map(this::processApiResponse)
                                    .doOnNext { json -> objectMapper.readValue<List<Participant>>(json, objectMapper.typeFactory.constructCollectionType(List::class.java, Participant::class.java)) }
                                    .flatMap {  json ->  Observable.fromCallable{Storage.writeToFile(isMedia,"${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json",json, context)
                                        json}}.map {  js -> objectMapper.readValue<List<Participant>>(js, objectMapper.typeFactory.constructCollectionType(List::class.java, Participant::class.java))}

                        }

                        // Each fallback does its work inside fromCallable, so building all three
                        // branches for ifThen costs nothing until the chosen one is subscribed.
                        // For example, a 304 reply is not below 300, so it lands here or in
                        // fallbackFile.
                        fun fallback(): Observable<List<Participant>> {
                            return Observable.fromCallable{
                                d(this@IceBreakerParticipantsRequest, "Loading $key from cache")
                                AppCache.getInstance().getResourcesList(key)}
                        }

                        // Reads and parses the file that the success path last wrote, found
                        // through the same keyParams-or-key name.
                        fun fallbackFile(): Observable<List<Participant>> {
                            return Observable.fromCallable{
                                d(this@IceBreakerParticipantsRequest, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                                objectMapper.readValue<List<Participant>>(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),"${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", context),objectMapper.typeFactory.constructCollectionType(List::class.java, Participant::class.java))}
                        }

                        // Failed responses are served from the stored file when the in-memory cache is empty
                        Statement.ifThen({ response.code() < 300 }, ok(), Statement.ifThen({MainActivity.isAppCacheListEmpty(key)},fallbackFile() ,fallback()))

                    }.onErrorResumeNext { throwable ->
                        fun fallback(): Observable<List<Participant>> {
                            return Observable.fromCallable{
                                d(this@IceBreakerParticipantsRequest, "Loading $key from cache")
                                AppCache.getInstance().getResourcesList(key)}
                        }

                        fun fallbackFile(): Observable<List<Participant>> {
                            return Observable.fromCallable{
                                d(this@IceBreakerParticipantsRequest, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                                objectMapper.readValue<List<Participant>>(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),"${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", context),objectMapper.typeFactory.constructCollectionType(List::class.java, Participant::class.java))}
                        }

                        // Network errors and failures from earlier steps reach this point,
                        // including a JSON parse failure in the success branch. They get the same
                        // choice between the memory cache and the file.
                        e(this@IceBreakerParticipantsRequest, "Connexion Error:", throwable)
                        throwable.printStackTrace()
                        Statement.ifThen({MainActivity.isAppCacheListEmpty(key)},fallbackFile() ,fallback())
                    }
                    .flatMap { t -> this.handleSuccess(t!!, level) }
                    .doOnNext(this::handleFinally)
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate { this.handleDoOnTerminate(level) } as Observable<List<Participant>>

            // Stored only after the whole chain is built. Because of cache(), every subscriber
            // shares one upstream run and receives the replayed result.
            requests.put(cacheKey, cachedObservable)
        }

        return cachedObservable

    }


}
