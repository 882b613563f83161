/*
 * Supplies a shared HTTP setup (one OkHttp client, one Jackson mapper and Retrofit factories) and
 * a base class that gives each request a typed API interface bound to one of three base URLs. The
 * companion object resolves the host URLs lazily from App config and builds a client that stamps
 * auth, session and content headers on every call. BaseRequest chooses the media, root or events
 * API through isMedia and useRoot, via the lazy api property. The three notNull API fields must be
 * assigned before api is first read, or the read throws IllegalStateException.
 */
package com.taldavel.android.events.lib.webservice.requests

import android.content.Context
import com.taldavel.android.events.lib.App
import com.taldavel.android.events.lib.App.HostType.*
import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.EventsAPI
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import kotlin.properties.Delegates
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class BaseRequest<T : Any, in R>(val context: Context, val isMedia: Boolean, vararg id: Any) {

    /**
     * Reading any of these notNull fields before it has been assigned throws
     * IllegalStateException.
     */
    protected var eventsApi  by Delegates.notNull<T>()
    protected var mediaApi   by Delegates.notNull<T>()
    protected var rootApi    by Delegates.notNull<T>()

    /**
     * Every retrofit call builds a new Retrofit instance, but all three share httpClient and
     * objectMapper, so headers and parsing rules are the same for each host.
     */
    private inline fun <reified U: T> initApis() {
        eventsApi = retrofit(hostConferenceUrl).create(U::class.java)
        mediaApi = retrofit(hostCatalogUrl).create(U::class.java)
        // The slash is appended because Retrofit rejects a base URL that does not end in "/", and
        // the default hostUrl values have none.
        rootApi = retrofit("$hostUrl/").create(U::class.java)
    }

    /**
     * Seeded from the vararg ids, so passing 5 and "x" gives [5, "x"], which subclasses can then
     * extend.
     */
    protected var params: MutableList<Any> = id.toMutableList()

    open protected fun useRoot(): Boolean = false

    /**
     * The choice is made once, on first access: isMedia outranks useRoot, and a later change to
     * useRoot has no effect.
     */
    val api: T by lazy {
        if (isMedia) {
            mediaApi
        } else if (useRoot()) {
            rootApi
        } else {
            eventsApi
        }
    }

    /**
     * The reified element type lets Jackson build the list's full type despite erasure, and with
     * ACCEPT_SINGLE_VALUE_AS_ARRAY a lone JSON object comes back as a one-element list.
     */
    private inline fun <reified V : AbstractModel?> convertToObject(data: String): MutableList<V> {
        val type = objectMapper.typeFactory.constructCollectionType(MutableList::class.java, V::class.java)
        return objectMapper.readValue<MutableList<V>>(data, type)
    }

    companion object {
        /**
         * A configured path is joined to hostUrl with no separator, so it must supply its own
         * slashes.
         */
        val hostCatalogUrl: String   by lazy { if (App.getConfig().hostMedia != null) hostUrl + App.getConfig().hostMedia else "$hostUrl/medias/" }
        val hostConferenceUrl: String by lazy { if (App.getConfig().hostConference != null) hostUrl + App.getConfig().hostConference else "$hostUrl/conferences/" }
        // An explicitly configured host wins; otherwise the host type picks the server.
        val hostUrl: String   by lazy {
            App.getConfig().host
                    ?: when (App.getConfig().hostType) {
                        DEBUG -> "https://events-preprod.example/api/v3"
                        PREPROD -> "https://events-preprod.example/api/v3"
                        PROD -> "https://events.example/api/v3"
                        MEDIAS_PROD -> {
                            "https://medias.example/api/v3"
                        }
                        MEDIAS_PREPROD -> {
                            "https://medias-preprod.example/api/v3"
                        }
                        else -> {
                            "https://events.example/api/v3"
                        }
                    }
        }

        val objectMapper: ObjectMapper   by lazy { ObjectMapper()
                .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
                .configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true) }

        @JvmStatic
        val httpClient by lazy {
            val client: OkHttpClient.Builder = OkHttpClient.Builder()
                    .addInterceptor { chain ->
                        val original = chain.request()
                        val request = original.newBuilder()
                        // The interceptor runs on every request, so the token and session values
                        // are read again for each call rather than fixed when the client is built.
                        request.header("Authorization", "Token token=" + App.getConfig().accessToken)
                        request.header("X-Session-Token", EventsAPI.getXParticipantToken(App.getContext()))
                        request.header("Accept", "application/json")
                        request.header("Content-type", "application/json")
                        request.header("Accept-Language", Locale.getDefault().language)
                        request.header("Cache-Control", "no-cache")
                        val response = chain.proceed(request.build())
                        response
                    }
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
            // Logging is added after the header interceptor, so logged requests already show the
            // added headers.
            if (App.getConfig().isDebug) {
                val logging = HttpLoggingInterceptor()
                logging.level = HttpLoggingInterceptor.Level.BODY
                client.addInterceptor(logging)
            }
            client.build()
        }

        fun retrofit(baseUrl: String): Retrofit {
            val retrofit = Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(baseUrl).build()
            return retrofit
        }
    }
}
