package com.taldavel.android.events.lib.webservice.requests.thirdparty

import android.content.Context
import com.taldavel.android.events.lib.model.YoutubeReference
import com.taldavel.android.events.lib.model.YoutubeReply
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The videos of the YouTube module: the first YoutubeReference of the conference names a
 * playlist, whose items are read from the YouTube Data API (playlistItems) into a YoutubeReply
 * (an empty one when the conference has no reference).
 * The API's address is the system property youtube.host, YouTube's own when it is unset.
 */
class YoutubePlaylistItemsRequest(private val context: Context, private val isCatalog: Boolean, private vararg val id: Any) {

    fun execute(): Observable<YoutubeReply> =
            YoutubeReferencesRequest(context, isCatalog, *id).execute()
                    .observeOn(Schedulers.io())
                    .map { references ->
                        references.firstOrNull()?.let { fetch(it) } ?: YoutubeReply().apply { items = arrayListOf() }
                    }
                    .observeOn(AndroidSchedulers.mainThread())

    private fun fetch(reference: YoutubeReference): YoutubeReply {
        val url = HttpUrl.parse(System.getProperty("youtube.host", "https://www.googleapis.com/youtube/v3") + "/playlistItems")!!
                .newBuilder()
                .addQueryParameter("part", "snippet,contentDetails")
                .addQueryParameter("maxResults", "50")
                .addQueryParameter("playlistId", reference.playlist_id)
                .addQueryParameter("key", reference.api_key)
                .build()
        // A client of its own: the events backend's headers (tokens) are not YouTube's business.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("YouTube playlistItems: HTTP " + response.code())
            }
            return BaseRequest.objectMapper.readValue(response.body()!!.string(), YoutubeReply::class.java)
        }
    }
}
