/*
 * Fetches the list of program days as an RxJava Observable, preferring the network and falling
 * back to a locally saved JSON file or the in-memory app cache. execute builds one chain per cache
 * key and keeps it in the shared requests map, so later calls with the same key get the stored
 * Observable instead of a new request. A response code under 300 has its body checked by parsing,
 * written to a file named after keyParams (or key when that is blank), then parsed into Day
 * objects. Any other code, or any error in the chain, loads the file when the app cache list for
 * key is empty and the cache otherwise.
 */
package com.taldavel.android.events.lib.webservice.requests.program

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Day
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.ExecuteDoOnNext
import com.taldavel.android.events.lib.webservice.requests.ExecuteDoOnTerminate
import com.taldavel.android.events.lib.webservice.requests.ExecuteFlatMapLevel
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
 * Passes isCatalog and the id varargs straight to BaseFetchRequest, which supplies params,
 * keyParams, the requests map and the api used here.
 */
class ProgramDaysRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IProgramDaysRequest, Day>(context, isCatalog, *id) {

    /**
     * level only reaches ExecuteFlatMapLevel and ExecuteDoOnTerminate; it does not change how the
     * days are fetched or which fallback is chosen.
     */
    override fun execute(level: Int): Observable<List<Day>> {
        // The value sent with params[0] is the local file's last-modified time, formatted as an
        // HTTP-style date in GMT with the US locale. The file name replaces slashes with
        // underscores, so keyParams "program/days" gives "program_days.json".
        val call = api.getItems(params[0], calendarWithTime(Storage.getLocalFileLastModified(context, "${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json")).toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
        skipFrame(ExecuteSkipFrame(this))
        val cacheKey = makeCacheKey()
        // A chain already stored under cacheKey is returned as is; the chain below is built only
        // when the map holds none.
        val call2 = requests[cacheKey] as Observable<List<Day>>? ?:
                call.subscribeOn(Schedulers.io())
                        .map(ExecuteMapResponse(this))
                        .flatMap { response ->
                            // A successful response is saved to the local file once it parses
                            Statement.ifThen(Func0<Boolean> { response.code() < 300 },
                                    Observable.just(response.body()).map(ProcessApiResponse).flatMap { data ->
                                        Observable.fromCallable {
                                            // Parsing before writing keeps a body that is not a
                                            // valid Day list off disk; the exception goes to
                                            // onErrorResumeNext instead, which then reads the
                                            // older file or the cache.
                                            objectMapper.readValue<List<Day>>(data, objectMapper.typeFactory.constructCollectionType(List::class.java, Day::class.java))
                                            Storage.writeToFile(isMedia, "${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", data, context)
                                            data
                                        }
                                    }.map {
                                        // The saved string is parsed a second time to produce the
                                        // list that is emitted.
                                        objectMapper.readValue(it, objectMapper.typeFactory.constructCollectionType(List::class.java, Day::class.java)) as List<Day>
                                    },
                            // Reads the local file when the app cache holds nothing for this key, else the cache
                            Statement.ifThen(Func0<Boolean> { MainActivity.isAppCacheListEmpty(key) },
                            Observable.fromCallable {
                                d(this@ProgramDaysRequest, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                                // The file read here has the same slash-to-underscore name that
                                // the success branch writes to.
                                val jsonString = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(if (keyParams.isNotBlank()) keyParams else key).replace("/","_")}.json", context)
                                objectMapper.readValue(jsonString, objectMapper.typeFactory.constructCollectionType(List::class.java, Day::class.java)) as List<Day>
                            },
                            Observable.fromCallable {
                                d(this@ProgramDaysRequest, "Loading $key from cache")
                                AppCache.getInstance().getResourcesList<Day>(key) as ArrayList<Day>
                            }))
        }.onErrorResumeNext { throwable ->
                            e(this@ProgramDaysRequest, "Connexion Error:", throwable)
                            throwable.printStackTrace()
                            // Errors take the same file-or-cache choice as a response code of 300
                            // or more, so a failed request can still emit a list when either
                            // source has data.
                            Statement.ifThen(Func0<Boolean> { MainActivity.isAppCacheListEmpty(key) },
                                    Observable.fromCallable {
                                        d(this@ProgramDaysRequest, "Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                                        val jsonString = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(if (keyParams.isNotBlank()) keyParams else key).replace("/","_")}.json", context)
                                        objectMapper.readValue(jsonString, objectMapper.typeFactory.constructCollectionType(List::class.java, Day::class.java)) as List<Day>
                                                    },
                            Observable.fromCallable {
                                d(this@ProgramDaysRequest, "Loading $key from cache")
                                AppCache.getInstance().getResourcesList<Day>(key) as ArrayList<Day>
                            })
                        }.flatMap(ExecuteFlatMapLevel(this, level))
                        .doOnNext(ExecuteDoOnNext(this)).cache().observeOn(AndroidSchedulers.mainThread()).doOnTerminate(ExecuteDoOnTerminate(this, level))

        // Because the chain ends in cache(), every subscriber to the stored Observable shares one
        // run and gets its result replayed. Storing only when the key is absent keeps the first
        // chain for later calls.
        if (!requests.containsKey(cacheKey)) {
            requests[cacheKey] = call2
        }
        return call2
    }

    /**
     * key names the AppCache entry and, when keyParams is blank, the file "program_days.json".
     */
    override val key: String
        get() = "program_days"

    init {
        // Creates one Retrofit service for each host. The root host gets a trailing "/" because
        // Retrofit requires a base URL that ends in a slash.
        eventsApi = retrofit(hostConferenceUrl).create(IProgramDaysRequest::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(IProgramDaysRequest::class.java)
        rootApi = retrofit("$hostUrl/").create(IProgramDaysRequest::class.java)
    }



}
