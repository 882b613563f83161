package com.taldavel.android.events.lib.webservice.requests.configurations

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Configuration
import okhttp3.ResponseBody
import retrofit2.Response

// The names ConfigurationRequest uses besides the steps of BaseFetchRequest's chain.

/**
 * Code of the ApiException thrown when no configuration could be had, from the server, the stored
 * file or the app cache.
 */
const val CONNECTION_ERROR = -1

/**
 * A request that ended without a usable answer. response is the last response the request got,
 * null when none came.
 */
class ApiException(val response: Response<ResponseBody>?, val code: Int, message: String) : Exception(message) {
    companion object {
        /**
         * The last response a ConfigurationRequest got; it goes into the ApiException that request
         * throws.
         */
        var response: Response<ResponseBody>? = null
    }
}

fun isNotEmpty(list: List<*>?): Boolean = list != null && list.isNotEmpty()

/**
 * Keeps the configurations in AppCache: "configuration" for the conference and
 * "catalog_configuration" for the catalogue, which AppCache.getConfig() and getCatalogueConfig()
 * read.
 */
object ConfigurationManager {
    /**
     * AppCache returns the first model stored under a key, so the one held before is dropped for
     * the new one to be returned.
     */
    @JvmStatic
    fun set(key: String, config: Configuration) {
        AppCache.getInstance().getResources(key)?.clear()
        AppCache.getInstance().setResource(key, config)
    }

    @JvmStatic
    fun get(key: String): Configuration? = AppCache.getInstance().getResource(key)
}

/**
 * Called when the event that goes with a configuration has loaded, or failed to.
 */
interface ConfigurationCallback {
    fun onFinished()
    fun onError(error: Throwable)
}

/**
 * Index of the event id in the list assignEventToConferenceObject returns.
 */
const val EVENT_ID = 0

/**
 * The event to load with the conference. Configuration names no event (no field and no link for
 * one), so there is none to assign: this returns null, and ConfigurationRequest then has nothing
 * more to load when it ends.
 */
fun assignEventToConferenceObject(): List<Any>? = null

/**
 * The cache key under which the request for an event would be recorded: EventRequest(context,
 * eventId) for a conference, EventRequest(context, eventId, true) for the catalogue.
 */
class EventRequest(val context: Context, vararg id: Any) {
    val cacheKey: String = "event_" + id.joinToString("_")
}

/**
 * True once a request has recorded its items under cacheKey (MainActivity.progressCurrent).
 */
fun isLoaded(cacheKey: String): Boolean = MainActivity.progressCurrent.isLoaded(cacheKey)
