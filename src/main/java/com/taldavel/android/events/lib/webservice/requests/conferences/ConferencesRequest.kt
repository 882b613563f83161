/*
 * Fetches the conference list from the server and falls back to local copies when the server sends
 * nothing new or fails. execute builds a JSON file name, sends that file's last-modified time, and
 * keeps one Rx chain per cache key in requests so repeated calls share it. A status under 300
 * parses the body, saves it to disk and emits it. Any other status, or any error, reads the disk
 * file when the app cache list for key is empty, and the app cache otherwise. The result then goes
 * through the dependency and cache-update steps before reaching the main thread.
 */
package com.taldavel.android.events.lib.webservice.requests.conferences

import android.content.Context
import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Conference
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.android.events.lib.webservice.requests.checkAuthorizationStep
import com.taldavel.android.events.lib.webservice.requests.dependenciesStep
import com.taldavel.android.events.lib.webservice.requests.hideLoaderStep
import com.taldavel.android.events.lib.webservice.requests.updateAppCacheStep
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import com.taldavel.commonlibs.skipFrame
import com.taldavel.dates.calendarWithTime
import com.taldavel.dates.toString
import java.util.Locale
import okhttp3.ResponseBody
import rx.Observable
import rx.Statement
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ConferencesRequest(context: Context, isCatalog: Boolean, vararg id: Any) : BaseFetchRequest<IConferencesRequest, Conference>(context, isCatalog, * id) {

	init {
        eventsApi = retrofit(BaseRequest.hostConferenceUrl).create(IConferencesRequest::class.java)
        mediaApi = retrofit(BaseRequest.hostCatalogUrl).create(IConferencesRequest::class.java)
        rootApi = retrofit(BaseRequest.hostUrl + "/").create(IConferencesRequest::class.java)
	}

	override fun execute(level: Int): Observable<List<Conference>> {

		val id = params[0]

		// Blank keyParams falls back to key, and slashes become underscores: keyParams "conf/12"
		// gives "conf_12.json", and a blank one gives "conferences_real.json".
		val absoluteFileName = Storage.getAbsoluteFilePath(isMedia, context) +
				(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") +
				".json"
		val lastModLocal = Storage.getLocalFileLastModified(context, absoluteFileName)
		val calendar = calendarWithTime(lastModLocal)

		// The local file's modification time is sent as a GMT date with English day and month
		// names, the form used by HTTP dates.
		val apiCallObservable = api.getItems(id, calendar.toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT"))
		// The loader is shown on every call, even when a stored request is reused below.
		skipFrame { showLoader() }

		// requests already running for the same key are shared
		val cacheKey = makeCacheKey()
		// A stored chain was built with cache(), so subscribing to it again replays its earlier
		// items without another server call.
		var request = requests[cacheKey] as Observable<List<Conference>>?
		if (request == null) {
			request = apiCallObservable
				.subscribeOn(Schedulers.io())
				.map(checkAuthorizationStep())
				.flatMap { response ->
					// code < 300 => fetch from server

					val writeToDiskObservable = Observable.just<ResponseBody>(response.body())
							.map(processApiResponseMapper)
							.flatMap { data ->
								val observable = Observable.fromCallable({
									// save data to disk, once it parses
									objectMapper.readValue<List<Conference>>(data, objectMapper.typeFactory.constructCollectionType(List::class.java, Conference::class.java))
									// The parse above runs before this write, so a body that is
									// not a valid conference list throws and reaches
									// onErrorResumeNext, and the saved file is left as it was.
									Storage.writeToFile(isMedia, (if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json", data, context)
									data
								})
								observable
							}
							.map { data ->
								val type = objectMapper.typeFactory.constructCollectionType(List::class.java, Conference::class.java)
								// The write step passes on the raw string, so it is parsed again
								// here to give the emitted list.
								objectMapper.readValue<List<Conference>>(data, type)
							}

					// otherwise => load from disk if the cache is empty
					val readFromDiskObservable = Observable.fromCallable({
						d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
						val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json",context)
						val type = objectMapper.typeFactory.constructCollectionType(List::class.java, Conference::class.java)
						objectMapper.readValue<List<Conference>>(json, type)
					})

					// otherwise => load from cache
					val readFromCacheObservable = Observable.fromCallable({
							d("Loading $key from cache")
						   AppCache.getInstance().getResourcesList<Conference>(key) as ArrayList<Conference>?
						})
					// Statement.ifThen checks its condition only at subscription, so the app cache
					// is tested when a status of 300 or more arrives.
					val ifEmptyReadFromDisk = Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) },readFromDiskObservable, readFromCacheObservable)
					Statement.ifThen( { response.code() < 300 },writeToDiskObservable, ifEmptyReadFromDisk)
				}
				.onErrorResumeNext({ t: Throwable ->
					e("Connexion Error:", t)
					t.printStackTrace()
					// on error => load data from disk if the cache is empty
					val readFromDiskObservable = Observable.fromCallable({
						d("Loading $key  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
						val json = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context),(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_") + ".json",context)
						val type = objectMapper.typeFactory.constructCollectionType(List::class.java, Conference::class.java)
						objectMapper.readValue<List<Conference>>(json, type)
					})
					// on error => otherwise load data from cache
					val readFromCacheObservable = Observable.fromCallable({
						d("Loading $key from cache")
						AppCache.getInstance().getResourcesList<Conference>(key) as ArrayList<Conference>?
					})

					// Errors from the network call, the authorization step, parsing or the disk
					// write all end here and get the same disk-or-cache choice.
					val ifEmptyReadFromDisk = Statement.ifThen({ MainActivity.isAppCacheListEmpty(key) },readFromDiskObservable, readFromCacheObservable)
					ifEmptyReadFromDisk
				})
				.flatMap (dependenciesStep(level))
				.doOnNext (updateAppCacheStep())
				.cache()
				.observeOn(AndroidSchedulers.mainThread())
				.doOnTerminate(hideLoaderStep(level))
			// The chain is stored before anyone subscribes, so a second execute with the same key
			// gets it even while the first fetch is still running.
			requests[cacheKey] = request
		}

		return request
	}

	/**
	 * Fixed key used for the file name when keyParams is blank, for the app cache lookup and in
	 * log lines.
	 */
	override val key: String
		get() =  "conferences_real"

}
