/*
 * Fetches the list of registration fields from a web API, keeps the raw JSON on disk, and falls
 * back to that file or the in-memory app cache when the call fails or answers with a status of 300
 * or more. execute builds one Rx chain per cache key and stores it in requests, so later calls
 * with the same key reuse it. A successful body is parsed once as a check, written to disk, then
 * parsed again to produce the emitted list. A non-success status and a thrown error go through the
 * same choice: the file if the app cache list for key is empty, otherwise the cache. The result
 * then passes through LevelFlatMap, NextAction and TerminateAction, and is delivered on the
 * Android main thread.
 */
package com.taldavel.android.events.lib.webservice.requests.registration

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.RegistrationField
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.LevelFlatMap
import com.taldavel.android.events.lib.webservice.requests.NextAction
import com.taldavel.android.events.lib.webservice.requests.ProcessApiResponse
import com.taldavel.android.events.lib.webservice.requests.ResponseMapper
import com.taldavel.android.events.lib.webservice.requests.SkipFrameAction
import com.taldavel.android.events.lib.webservice.requests.TerminateAction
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

class RegistrationFieldsRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IRegistrationFields, RegistrationField>(context, isCatalog, *id) {
    /**
     * level is passed only to LevelFlatMap and TerminateAction. The returned Observable comes from
     * requests, so a call whose cache key is already stored gets the earlier chain, not a new one.
     */
    override fun execute(level: Int): Observable<List<RegistrationField>> {
        // The last modification time of the local copy is sent along as an HTTP date
        val apiCallObservable = api.getItems(params[0], calendarWithTime(Storage.getLocalFileLastModified(context, "${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json")).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))

        // This runs on every call, before the getOrPut lookup, so it also runs when a stored chain
        // is reused.
        skipFrame(SkipFrameAction(this))

        // Only the first call for a given makeCacheKey() builds this chain. cache() lets later
        // subscribers get the same emitted list without another network round trip.
        return requests.getOrPut(makeCacheKey()) {
            apiCallObservable
                    .subscribeOn(Schedulers.io())
                    .map(ResponseMapper(this))
                    .flatMap {
                        // Only codes below 300 count as success. For example, 200 is parsed and
                        // saved, while 304 goes to the local fallback.
                        Statement.ifThen({ it.code() < 300 },
                                Observable.just(it.body()).map(ProcessApiResponse).flatMap { contentStr ->
                                    Observable.fromCallable {
                                        // The raw body is saved once it parses. The file name uses
                                        // keyParams when it isn't blank, else key, with slashes
                                        // replaced; "a/b" becomes "a_b.json".
                                        objectMapper.readValue<List<RegistrationField>>(contentStr, objectMapper.typeFactory.constructCollectionType(MutableList::class.java, RegistrationField::class.java))
                                        // The write comes after the parse, so a malformed body
                                        // throws before the saved file is overwritten. That error
                                        // then reaches onErrorResumeNext.
                                        Storage.writeToFile(isMedia, "${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", contentStr, context)
                                        contentStr
                                    }
                                }.map {
                                    // This second parse builds the list that is emitted. The
                                    // result of the parse inside fromCallable is only a check and
                                    // is discarded.
                                    val type = objectMapper.typeFactory.constructCollectionType(MutableList::class.java, RegistrationField::class.java)
                                    objectMapper.readValue<List<RegistrationField>>(it, type)
                                },
                                // Unsuccessful response: read the local file if the app cache is empty, else the cache
                                Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) },
                                        Observable.fromCallable {
                                            // keyParams, when not blank, only changes the file
                                            // name. The log and the cache check still use key.
                                            d(this, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json" + " from file")
                                            val type = objectMapper.typeFactory.constructCollectionType(MutableList::class.java, RegistrationField::class.java)
                                            objectMapper.readValue<List<RegistrationField>>(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", context), type)
                                        },
                                        Observable.fromCallable {
                                            d(this, "Loading $key from cache")
                                            // The cache lookup uses key, not the file name.
                                            AppCache.getInstance().getResourcesList(key)
                                        }))
                    }
                    .onErrorResumeNext {
                        // This catches network failures and also any exception from the mapping,
                        // parsing or writing above. If the fallback read here also throws, the
                        // error goes on downstream.
                        e(this, "Connexion Error:", it)
                        it.printStackTrace()
                        // The file name is rebuilt here in the same way as in the success branch,
                        // so the fallback reads the file that a success writes.
                        val f = {
                            val type = objectMapper.typeFactory.constructCollectionType(MutableList::class.java, RegistrationField::class.java)
                            objectMapper.readValue<List<RegistrationField>>(Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", context), type)
                        }

                        val fromCache = Observable.fromCallable {
                            d(this, "Loading $key from cache")
                            AppCache.getInstance().getResourcesList<RegistrationField>(key)
                        }

                        val fromFile = Observable.fromCallable {
                            d(this, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json" + " from file")
                            f()
                        }

                        // The emptiness check runs when the chosen Observable is subscribed, not
                        // when this line is built.
                        Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) }, fromFile, fromCache)
                    }
                    .flatMap(LevelFlatMap(this, level))
                    .doOnNext(NextAction(this))
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(TerminateAction(this, level))

        } as Observable<List<RegistrationField>>
    }

    /**
     * Three clients are built for three hosts. hostUrl gets a trailing slash added here.
     */
    init {
        eventsApi = retrofit(hostConferenceUrl).create(IRegistrationFields::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IRegistrationFields::class.java)
        rootApi = retrofit("$hostUrl/").create(IRegistrationFields::class.java)
    }

    /**
     * This fixed key names the saved file ("registration_fields.json" when keyParams is blank),
     * the app cache entry and the log lines.
     */
    override val key: String
        get() = "registration_fields"
}
