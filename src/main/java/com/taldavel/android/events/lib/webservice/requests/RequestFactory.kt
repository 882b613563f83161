/*
 * Turns a string key that names a kind of event content into a fetch request for that content, or
 * hands back one built shortly before. The object keeps one map of requests. createFromKey looks
 * the caller's key up in that map and decides whether the entry can be reused. If not, it builds a
 * new request from the context, the catalog flag and the ids, then writes the result back under
 * the request's own cache key. A key with no matching request type ends in an exception rather
 * than a null result.
 */
package com.taldavel.android.events.lib.webservice.requests

import android.content.Context

import com.taldavel.android.events.lib.webservice.requests.about.AboutRequest
import com.taldavel.android.events.lib.webservice.requests.banners.BannerItemsRequest
import com.taldavel.android.events.lib.webservice.requests.calendar.CalendarItemsRequest
import com.taldavel.android.events.lib.webservice.requests.conferences.ConferenceConfigurationsRequest
import com.taldavel.android.events.lib.webservice.requests.conferences.ConferencesRequest
import com.taldavel.android.events.lib.webservice.requests.directory.DirectoryItemsRequest
import com.taldavel.android.events.lib.webservice.requests.directory.DirectoryThemesRequest
import com.taldavel.android.events.lib.webservice.requests.documents.DocumentsRequest
import com.taldavel.android.events.lib.webservice.requests.floorplans.FloorplansRequest
import com.taldavel.android.events.lib.webservice.requests.icebreaker.IceBreakerParticipantsRequest
import com.taldavel.android.events.lib.webservice.requests.informations.InformationsRequest
import com.taldavel.android.events.lib.webservice.requests.map.MapItemsRequest
import com.taldavel.android.events.lib.webservice.requests.map.MapLocationsRequest
import com.taldavel.android.events.lib.webservice.requests.news.CalendarThemesRequest
import com.taldavel.android.events.lib.webservice.requests.news.NewsItemsRequest
import com.taldavel.android.events.lib.webservice.requests.news.NewsThemesRequest
import com.taldavel.android.events.lib.webservice.requests.organizations.OrganizationsCategoriesRequest
import com.taldavel.android.events.lib.webservice.requests.organizations.OrganizationsItemsRequest
import com.taldavel.android.events.lib.webservice.requests.organizations.OrganizationsLevelsRequest
import com.taldavel.android.events.lib.webservice.requests.participants.AttendeesRequest
import com.taldavel.android.events.lib.webservice.requests.products.ProductCategoriesRequest
import com.taldavel.android.events.lib.webservice.requests.products.ProductDocumentsRequest
import com.taldavel.android.events.lib.webservice.requests.products.ProductsRequest
import com.taldavel.android.events.lib.webservice.requests.program.ProgramDaysRequest
import com.taldavel.android.events.lib.webservice.requests.program.ProgramSessionsRequest
import com.taldavel.android.events.lib.webservice.requests.program.ProgramThemesRequest
import com.taldavel.android.events.lib.webservice.requests.registration.RegistrationFieldsRequest
import com.taldavel.android.events.lib.webservice.requests.registration.RegistrationGroupsRequest
import com.taldavel.android.events.lib.webservice.requests.registration.RegistrationLayoutsRequest
import com.taldavel.android.events.lib.webservice.requests.rss.RssFeedsRequest
import com.taldavel.android.events.lib.webservice.requests.speakers.SpeakersRequest
import com.taldavel.android.events.lib.webservice.requests.surveys.SurveyQuestionTypesRequest
import com.taldavel.android.events.lib.webservice.requests.surveys.SurveyQuestionnairesRequest
import com.taldavel.android.events.lib.webservice.requests.surveys.SurveyQuestionsRequest
import com.taldavel.android.events.lib.webservice.requests.surveys.SurveySectionsRequest
import com.taldavel.android.events.lib.webservice.requests.thirdparty.TwitterReferencesRequest
import com.taldavel.android.events.lib.webservice.requests.thirdparty.YoutubeReferencesRequest
import com.taldavel.android.events.lib.webservice.requests.webview.WebViewReferencesRequest
import com.taldavel.dates.minus
import com.taldavel.dates.now

/**
 * Being a Kotlin object, it has a single instance, so the cache below is one map shared by every
 * caller for the life of the process.
 */
object RequestFactory {

  /**
   * Lookups use the caller's key, but writes use makeCacheKey() of the request, so a hit needs
   * those two strings to match. Entries are only overwritten here, never removed.
   */
  private val cache = mutableMapOf<String, BaseFetchRequest<*, *>>()

  /**
   * context, isCatalog and id are used only when a new request is built, so a reused entry keeps
   * the values it was first created with. id is spread unchanged into the request constructor.
   * Throws IllegalArgumentException for any key not listed in the when below.
   */
  fun createFromKey(key: String, context: Context, isCatalog: Boolean, vararg id: Any): BaseFetchRequest<*, *> {
    // Example: an entry stamped 9000 ms ago whose specificDependencyId() is true is returned as
    // is, and so is one at exactly 10000 ms. At 10001 ms, or with that flag false, a fresh request
    // is built even if the arguments are identical.
    val cachedValue = cache[key]
    // A cached request is reused only if it is at most 10 seconds old and has a specific dependency id
    val newItem = if (cachedValue == null || now().minus(cachedValue.timestamp).millis > 10000 || !cachedValue.specificDependencyId()) {
      // Several keys share one request type. about_pages and about both build AboutRequest, and
      // program_threads and program_sessions both build ProgramSessionsRequest. attendees,
      // registration_attendees and registration_participants all build AttendeesRequest.
      // conferences builds ConferenceConfigurationsRequest, while conferences_real builds
      // ConferencesRequest. An unlisted key makes this branch yield null.
      when (key) {
        "about_pages" -> AboutRequest(context, isCatalog, *id)
        "about" -> AboutRequest(context, isCatalog, *id)
        "store_categories" -> ProductCategoriesRequest(context, isCatalog, *id)
        "store_products" -> ProductsRequest(context, isCatalog, *id)
        "store_product_documents" -> ProductDocumentsRequest(context, isCatalog, *id)
        "program_threads" -> ProgramSessionsRequest(context, isCatalog, *id)
        "conferences" -> ConferenceConfigurationsRequest(context, isCatalog, *id)
        "directory_themes" -> DirectoryThemesRequest(context, isCatalog, *id)
        "directory_items" -> DirectoryItemsRequest(context, isCatalog, *id)
        "news" -> NewsItemsRequest(context, isCatalog, *id)
        "news_themes" -> NewsThemesRequest(context, isCatalog, *id)
        "calendar_themes" -> CalendarThemesRequest(context, isCatalog, *id)
        "calendar_items" -> CalendarItemsRequest(context, isCatalog, *id)
        "conferences_real" -> ConferencesRequest(context, isCatalog, *id)
        "program_themes" -> ProgramThemesRequest(context, isCatalog, *id)
        "program_days" -> ProgramDaysRequest(context, isCatalog, *id)
        "program_sessions" -> ProgramSessionsRequest(context, isCatalog, *id)
        "speakers" -> SpeakersRequest(context, isCatalog, *id)
        "documents" -> DocumentsRequest(context, isCatalog, *id)
        "attendees" -> AttendeesRequest(context, isCatalog, *id)
        "registration_layouts" -> RegistrationLayoutsRequest(context, isCatalog, *id)
        "registration_groups" -> RegistrationGroupsRequest(context, isCatalog, *id)
        "registration_fields" -> RegistrationFieldsRequest(context, isCatalog, *id)
        "registration_attendees" -> AttendeesRequest(context, isCatalog, *id)
        "registration_participants" -> AttendeesRequest(context, isCatalog, *id)
        "floorplans" -> FloorplansRequest(context, isCatalog, *id)
        "survey_questionnaires" -> SurveyQuestionnairesRequest(context, isCatalog, *id)
        "survey_sections" -> SurveySectionsRequest(context, isCatalog, *id)
        "survey_questions" -> SurveyQuestionsRequest(context, isCatalog, *id)
        "survey_question_types" -> SurveyQuestionTypesRequest(context, isCatalog, *id)
        "rss_feeds" -> RssFeedsRequest(context, isCatalog, *id)
        "informations" -> InformationsRequest(context, isCatalog, *id)
        "ice_breaker_participants" -> IceBreakerParticipantsRequest(context, isCatalog, *id)
        "map_items" -> MapItemsRequest(context, isCatalog, *id)
        "map_locations" -> MapLocationsRequest(context, isCatalog, *id)
        "banner_items" -> BannerItemsRequest(context, isCatalog, *id)
        "organization_categories" -> OrganizationsCategoriesRequest(context, isCatalog, *id)
        "organization_items" -> OrganizationsItemsRequest(context, isCatalog, *id)
        "organization_levels" -> OrganizationsLevelsRequest(context, isCatalog, *id)

        "third_party_twitters" -> TwitterReferencesRequest(context, isCatalog, *id)
        "third_party_youtube" -> YoutubeReferencesRequest(context, isCatalog, *id)
        "third_party_web_views" -> WebViewReferencesRequest(context, isCatalog, *id)
        else -> null
      }
    } else {
      // Nothing is built on this path; the earlier request object comes back with the arguments it
      // was created with, ignoring the ones passed in this call.
      cachedValue
    }

    // Only a null from the when reaches the else branch, since a cached value is never null here.
    if (newItem != null) {
      // Reused entries are put back as well, so the same object is stored again under its own key.
      // A later call finds it only if it asks with that exact string.
      cache.put(newItem.makeCacheKey(), newItem)
      return newItem
    } else {
      // Reached only for an unrecognized key, and in that case nothing is written to the cache.
      throw IllegalArgumentException("cannot create request for key $key")
    }
  }
}
