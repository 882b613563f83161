/*
 * Fetches a survey's questions from the server, using a JSON file on disk as a fallback. The
 * file's last-modified time is sent with the request as a GMT date string. A response with a
 * status under 300 is parsed, written back to that file and parsed into questions; any other
 * status, or any error, reads the questions from the file instead. The list is then processed and
 * transformed. The whole chain is cached in requests under makeCacheKey(), so later execute calls
 * with the same key share one observable.
 */
package com.taldavel.android.events.lib.webservice.requests.surveys

import android.content.Context
import com.taldavel.android.events.lib.model.Question
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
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
 * The first element of id is used as the campus id and the last as the survey id, so with a single
 * element both are the same value.
 */
class SurveyQuestionsRequest(context: Context, isCatalog: Boolean, vararg id: Any): BaseFetchRequest<ISurveyQuestionsRequest, Question>(context, isCatalog, *id) {
  init {
    // Three clients of one interface, one per host; execute uses whichever this.api returns.
    eventsApi = retrofit(BaseRequest.hostConferenceUrl).create(ISurveyQuestionsRequest::class.java)
    mediaApi = retrofit(BaseRequest.hostCatalogUrl).create(ISurveyQuestionsRequest::class.java)
    rootApi = retrofit(BaseRequest.hostUrl + "/").create(ISurveyQuestionsRequest::class.java)
  }


  /**
   * Returns false unconditionally.
   */
  override fun specificDependencyId(): Boolean {
    return false
  }

  override val key: String
    get() = "survey_questions"


  override fun execute(level: Int): Observable<List<Question>> {
    val api = this.api
    val campusId = this.params[0]
    val surveyId = this.params.last()
    // The file name comes from keyParams, which is the last param, and falls back to key when
    // keyParams is blank. Slashes become underscores, so an id of "a/b" gives "a_b.json". The same
    // name is rebuilt for the write and for both reads below.
    val jsonLoc = "${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json"

    val ts = Storage.getLocalFileLastModified(context, jsonLoc)
    val updateCalendar = ts.calendarWithTime()
    // Formatted in the US locale at GMT, in the pattern used by HTTP date headers.
    val updateTime = updateCalendar.toString("EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "GMT")

    // Only built here; Retrofit makes the call when the chain below is subscribed.
    val apiCallObservable = api.getItems(campusId, surveyId, updateTime)

    skipFrame { doSpecificResultTransformation() }

    // When requests already holds an entry for this key, that entry is returned and
    // apiCallObservable is never subscribed.
    val cacheKey = makeCacheKey()

    // if there was a request in the past, use it
    var sharedObservable: Observable<List<Question>>? = requests[cacheKey] as Observable<List<Question>>?

    // otherwise, make a new request and put it in the cache
    if (sharedObservable == null) {
      // subscribeOn runs the call and the parsing on the io scheduler; results move to the main
      // thread only after cache().
      sharedObservable = apiCallObservable
        .subscribeOn(Schedulers.io())
        // Retrofit 2
        .map { response ->
          if (response.raw().cacheResponse() != null) {
            d("There is a cache (client side caching occurred)")
          }
          if (response.raw().networkResponse() != null) {
            d("There is a network response (only use when the client is online) from ${response.raw().request().url()}")
          }
          response
        }
        .flatMap { response ->
            Statement.ifThen(
                    { response.code() < 300 },
                    Observable.just(response.body())
                            .map(processApiResponse)
                            .flatMap { json ->
                              Observable.fromCallable {
                                // The raw JSON is saved only once it parses. Its modification time
                                // becomes the next request's updateTime.
                                objectMapper.readValue<List<Question>>(json, objectMapper.typeFactory.constructCollectionType(List::class.java, Question::class.java))
                                // The parse above runs first, so a body that fails to parse throws
                                // before this write. The file keeps its last good content, and the
                                // error path below reads it.
                                Storage.writeToFile(isMedia, "${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", json, context)
                                return@fromCallable json
                              }
                            }
                            .map<List<Question>>
                            {   jsonString ->
                              objectMapper.readValue(jsonString, objectMapper.typeFactory.constructCollectionType(List::class.java, Question::class.java))
                            },
                    // The section's own file: the in-memory list holds the questions of every
                    // section, and all of them would be given to this one.
                    Observable.fromCallable {
                      // Reached for a status of 300 or higher, such as 304, so the questions come
                      // from the file written by an earlier success.
                      d("Loading ${key}  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                      val jString: String = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", context)
                      objectMapper.readValue<List<Question>>(jString, objectMapper.typeFactory.constructCollectionType(List::class.java, Question::class.java))
                    }
            )
        }
        .onErrorResumeNext { throwable ->
          e("Connexion Error:", throwable)
          throwable.printStackTrace()

          // An error from the call, the status branch or the parsing ends here and reads the same
          // file. If this read also fails, that error reaches the subscriber.
          return@onErrorResumeNext Observable.fromCallable {
                    d("Loading ${key}  ${Storage.getAbsoluteFilePath(isMedia, context)}${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json from file")
                    val jString: String = Storage.getJSONString(isMedia, Storage.getAbsoluteFilePath(isMedia, context), "${(if (keyParams.isNotBlank()) keyParams else key).replace("/", "_")}.json", context)
                    objectMapper.readValue<List<Question>>(jString, objectMapper.typeFactory.constructCollectionType(List::class.java, Question::class.java))
                  }
        }
        .flatMap({ resources ->
          if (resources.isNotEmpty()) {
            // Logging only; an empty list still continues down the chain.
            d(resources.asString())
          } else {
            d("Resources is empty?!?!")
          }

          // processResources runs before onResultTransformation. The emitted value is whatever the
          // transformation returns for this list and level.
          Observable.fromCallable {
            processResources(resources, level)
            onResultTransformation(ResourceMap(resources, level))
          }
        })
        .doOnNext(onResultReturnBlock)
        .cache()
        .observeOn(AndroidSchedulers.mainThread())
        .doOnTerminate(terminationBlock)
      // Stored before returning, so the next execute with this key gets the cached chain, which
      // replays its result instead of fetching again.
      requests.put(cacheKey, sharedObservable)
    }

    return sharedObservable
  }

  // Key specific to every request, over and above the level and the key
  override val keyParams: String
    get() = params.last().toString()

}
