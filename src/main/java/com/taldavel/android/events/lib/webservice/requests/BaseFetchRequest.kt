package com.taldavel.android.events.lib.webservice.requests

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.activities.MyActionBarActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.now
import com.taldavel.dates.toString
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A null id is passed on: Retrofit leaves a null query out, so IceBreakerParticipantsActivity's
 * request without an ice-breaker count asks for every attendee.
 */
abstract class BaseFetchRequest<T : Any, R : AbstractModel> constructor(context: Context, isCatalog:Boolean, vararg id:Any? ) : BaseRequest<T, R>(context, isCatalog, *(id as Array<out Any>)) {
    val timestamp: Calendar = now()

    // Requests caching
    val requests: MutableMap<String, Observable<List<R>>> = mutableMapOf()

    /**
     * With a specific dependency id the key is just key. Otherwise it is the last param with "/"
     * turned into "_", so "a/b" becomes "a_b". That branch throws if params is empty.
     */
    open fun makeCacheKey() = "" + when (specificDependencyId()) {
        true -> "" + key
        false -> ("" + params.last()).replace("/", "_")
    }

    open fun specificDependencyId() = true

    abstract fun execute(level: Int): Observable<List<R>>

    /**
     * A top-level call starts at level 0.
     */
    fun execute(): Observable<List<R>> = execute(0)

    private inline fun <U : Response<ResponseBody>, reified V : AbstractModel> execute(apiCallObservable: Observable<U>, level: Int): Observable<List<V>> {
        // Show loader
        skipFrame { showLoader() }

        // Handle request caching
        val cacheKey = makeCacheKey()
        // Requests sharing a cache key reuse one Observable. Its .cache() makes the network call
        // run once, and later subscribers get the stored result replayed.
        var request = requests.get(cacheKey) as Observable<List<V>>?

        // Do request
        if (request == null) {
            // Call API
            val apiCall: Observable<U> = apiCallObservable
                    // Request subscribe on network thread
                    .subscribeOn(Schedulers.io())
                    // Clean token in case of unauthorized error
                    .map { resp -> checkAuthorization(resp) }

            // Status codes below 300 are parsed and written to file. Any other status falls back
            // to the caches.
            request = apiCall
                .flatMap { apiResponse ->
                    Statement.ifThen(
                        ({ apiResponse.code() < 300 }),
                        parseApiResponse<V>(apiResponse),
                        readFromCaches<V>()
                    )
                }
                // Error handling
                .onErrorResumeNext({ error ->
                    e(this, "Connexion Error:", error)
                    error.printStackTrace()
                    readFromCaches<V>()
                })
                // Handle dependencies
                .flatMap { data -> processDependencies(data, level) }
                // Update the in-memory cache
                .doOnNext { result -> updateAppCache(result) }
                .cache()
                // UI subscribe on main thread
                .observeOn(AndroidSchedulers.mainThread())
                // Hide loader for the top-level request
                .doOnTerminate { hideLoader(level) }

            // Save request for caching
            requests.put(cacheKey, request as Observable<List<R>>)
        }
        return request as Observable<List<V>>
    }

    // ---- The steps of the fetch chain, each written once here. The request files reach them
    // ---- under the names in FetchSteps.kt and in the *Steps.kt file of their own package.

    /**
     * Step 1: shows the loader. Callers post it with skipFrame.
     */
    internal fun showLoader() {
        if (context is MyActionBarActivity) {
            context.setSupportProgressBarIndeterminateVisibility(true)
        }
    }

    /**
     * Step 2: a 401 clears the login token. The response is passed on either way, so a 401 then
     * takes the cache fallback.
     */
    internal fun <U : Response<ResponseBody>> checkAuthorization(response: U): U {
        if (response.code() == 401)
            clearAuthenticationToken()
        return response
    }

    /**
     * Step 3: the response body as a String (see bodyToString). The file writing and parsing that
     * follow are done by each request.
     */
    internal fun processApiResponse(body: ResponseBody): String = bodyToString(body)

    /**
     * Step 5: stores the result in the in-memory cache under key.
     */
    internal fun updateAppCache(result: List<AbstractModel>?) {
        MainActivity.updateAppCacheList(key, result)
    }

    /**
     * Step 6: hides the loader. The loader is shown at every level but hidden only when the
     * top-level request ends.
     */
    internal fun hideLoader(level: Int) {
        if (context is MyActionBarActivity && level == 0)
            context.setSupportProgressBarIndeterminateVisibility(false)
    }

    // Step 2 as an operator on a Response, for the chain that calls it that way
    // (ProductCategoriesRequest).
    protected fun Response<ResponseBody>.processResponse(): Response<ResponseBody> = checkAuthorization(this)

    // Stores the response body to the cache file and parses it
    private inline fun <reified V : AbstractModel> parseApiResponse(response: Response<ResponseBody>): Observable<List<V>> {
        return Observable.just(response.body())
            .map { apiResult: ResponseBody -> processApiResponse(apiResult) }
            .flatMap { res -> writeToFile(res) }
            .map { res: String ->
                val type = objectMapper.typeFactory.constructCollectionType(List::class.java, V::class.java)
                objectMapper.readValue<List<V>>(res, type)
            }
    }

    protected fun writeToFile(data:String):Observable<String>{
        return Observable.fromCallable {
            // Writes to keyParams when not blank, otherwise key, with "/" replaced by "_". Key
            // "events/list" gives "events_list.json".
            Storage.writeToFile(isMedia, "" + (if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json", data, context)
            data
        }
    }

    /**
     * Step 4: resolves the items' links through RequestFactory and emits data once they are
     * assigned.
     */
    internal fun <V : AbstractModel> processDependencies(data: List<V>, level: Int): Observable<List<V>> {
        // Links are resolved only at levels 0 and 1, so dependency chains stop two hops below the
        // top request.
        return if (level > 1)
            Observable.just(data)
        else
            Observable.from(data)
                .concatMap<V?> { item ->
                    Statement.ifThen<V?>(
                        ({ item.links.entries.isEmpty() }),
                        Observable.just(item),
                        // For each dependency
                        Observable.from(item.links.entries)
                            .flatMap<V?> { entry ->
                                Observable.just(entry)
                                    .filter { entry.value != null && !entry.value.isEmpty() || item.getDependencies(entry.key).isEmpty() }
                                    .concatMap { Observable.from(entry.value.filterNotNull()) }
                                    .concatMap<V?> { entryId ->
                                        // A link to the request's own key (a registration field's
                                        // section) is found in the same list: RequestFactory would
                                        // hand back this request, still running, to wait on itself.
                                        if (entry.key == key) return@concatMap assignDependencies(item, key, listOf(entryId), data, true)
                                        val ids: ArrayList<Any> = arrayListOf()
                                        // A child request gets the parent's params plus the linked
                                        // id. Params [5] and link id 12 give [5, 12].
                                        ids.addAll(params)
                                        ids.add(entryId)
                                        val request = RequestFactory.createFromKey(entry.key, context, isMedia, *ids.toTypedArray())
                                        request
                                            .execute(level + 1)
                                            .flatMap { linkElts -> assignDependencies(item, entry.key as String, listOf(entryId), linkElts, request.specificDependencyId()) }
                                    }
                                    .onErrorResumeNext { error ->
                                        e(this, "Error on process dependencies: " + error.message)
                                        // A failing dependency emits null instead of an error, so
                                        // one broken link never fails the parent list.
                                        Observable.just<V?>(null)
                                    }
                            }
                    )
                }
                .defaultIfEmpty(null)
                .last()
                .map { data }
    }

    // Reads from the cache file when the in-memory cache is empty, otherwise from memory
    private inline fun <reified V : AbstractModel> readFromCaches():Observable<List<V>>{
        val fromFile = Observable.fromCallable {
            d(this, "Loading " + key + "  " + Storage.getAbsoluteFilePath(isMedia, context) + "" + (if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json from file")
            val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "" + (if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json", context)
            val type = objectMapper.typeFactory.constructCollectionType(List::class.java, V::class.java)
            objectMapper.readValue<List<V>>(json, type)
        }
        val fromCache = Observable.fromCallable {
            d(this, "Loading " + key + " from cache")
            AppCache.getInstance().getResourcesList<V>(key)
        }
        // Reads the file only when the in-memory list for key is empty. Otherwise it reads from
        // memory.
        return Statement.ifThen(
            ({MainActivity.isAppCacheListEmpty(key)}),
            fromFile,
            fromCache
        ) as Observable<List<V>>
    }

    fun clearAuthenticationToken() {
        val pref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val edit = pref.edit()
        edit.putString("login_token", "")
        // commit() writes synchronously, so the cleared token is stored before later calls run.
        edit.commit()
    }

    // Keeps only the matching ids when ids are specific, then links them to the item
    protected fun <V : AbstractModel, U : AbstractModel> assignDependencies(item: V, key: String, ids: List<Any>, response: List<U>, specificIds: Boolean): Observable<V> {
        // Keeps items whose id is in ids, or every item when ids are not specific.
        val l: List<U> = response.filter { !(!ids.contains(it.getId()) && specificIds) }
        // An empty match leaves any dependencies already set on the item unchanged.
        if (!l.isEmpty()){
            val deps: Map<Int, AbstractModel> = l.associateBy { it.getId() }
            item.setDependencies(key, deps)
        }
        return Observable.just(item)
    }


    abstract val key: String
    open val keyParams = ""
    protected fun buildKey(key: String) = when (keyParams.isNotBlank()) { true -> keyParams; false -> key }.replace("/", "_")
    protected fun buildFileName() = "" + (if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json"

    val initialData:ArrayList<R>
                get()  {
                    // Returns an empty list when the memory cache holds nothing for this key.
                    return AppCache.getInstance().getResourcesList<R>(key) as ArrayList<R>? ?: arrayListOf()
                }

    protected val fileLastModified:String
    get()  {
        val  fName= Storage.getAbsoluteFilePath(isMedia, context)+"" +
            (if (keyParams.isNotBlank()) "" + keyParams else "" + key).replace("/", "_") + ".json"
        val lastModLocal = Storage.getLocalFileLastModified(context, fName)

        // Uses the US locale and GMT so day and month names stay English whatever the device
        // locale.
        return calendarWithTime(lastModLocal).toString("EEE, dd MMM yyyy HH:mm:ss z",Locale.US, "GMT")
    }

}
