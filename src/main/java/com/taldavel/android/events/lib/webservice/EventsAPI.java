/*
 * Builds the REST endpoint URLs and header values that the app uses to talk to its events backend.
 * hostUrl picks the base address: an explicit host from the App configuration is used first,
 * otherwise the configured host type decides. hostCatalogUrl and hostConferenceUrl add a media
 * prefix or a conference prefix to that base. Each catalog builder then appends an id and a fixed
 * path, and each conference builder extends getConference. getPathFromKey maps a content key
 * string onto one of these builders. The configuration is read again on every call, so a host
 * change takes effect on the next URL built, with no state cached here.
 */
package com.taldavel.android.events.lib.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.cache.AppCache;

import java.util.Locale;

public class EventsAPI {

    // Time in ms
    public static final int INITIAL_TIMEOUT_MS = 50000;

    /**
     * Each path segment starts with a slash because it is appended directly after a numeric id or
     * a longer path. For example, CONFIGURATION follows "…/conferences/12" to give
     * "…/conferences/12/configuration".
     */
    private static String CONFIGURATION = "/configuration";
    private static String PROGRAM = "/program/days";
    private static String SESSIONS =  "/program/sessions";
    private static String SPEAKERS = "/speakers";
    private static String FLOORPLANS = "/floorplans";
    private static String PRODUCTS = "/store/products";
    private static String PRODUCTS_CATEGORIES = "/store/categories";
    private static String DOCUMENTS = "/documents";
    private static String CONFERENCES = "/conferences";
    private static String DIRECTORY_ITEMS = "/directory/items";
    private static String DIRECTORY_THEMES = "/directory/themes";
    private static String CALENDAR_THEMES = "/calendar/themes";
    private static String CALENDAR = "/calendar";
    private static String CALENDAR_ITEMS = "/calendar/items";
    private static String MAP_ITEMS = "/map/items";
    private static String ORGANIZATIONS_ITEMS = "/organization/items";
    private static String ORGANIZATIONS_CATEGORIES = "/organization/categories";
    private static String ORGANIZATIONS_LEVELS = "/organization/levels";
    private static String INFORMATIONS = "/information";
    private static String SURVEYS = "/survey/questionnaires";
    private static String THEMES = "/program/themes";
    private static String ATTENDEES = "/attendees";
    private static String LOGIN = "/login";
    private static String SURVEY_SECTIONS = "/sections";
    private static String SURVEY_ANSWERS = "/answers";
    private static String ABOUT = "/about/pages";
    private static String BANNERS = "/banners";
    private static String BANNERS_ITEMS = "/banner/items";
    private static String RATE = "/rate";
	private static String LIKE = "/like";
	private static String UNLIKE = "/unlike";
	private static String ADD_FAVORITE = "/add_favorite";
	private static String REMOVE_FAVORITE = "/remove_favorite";
    private static String TWITTER = "/third_party/twitters";
    private static String NEWS = "/news/items";
    private static String NEWS_THEMES = "/news/themes";
	private static String REGISTRATION_FIELDS = "/registration/fields";

    // Headers
    public static String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static String HEADER_AUTHORIZATION = "Authorization";
    public static String HEADER_ACCEPT = "Accept";
    public static String HEADER_CONTENT_TYPE = "Content-type";
    public static String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    /**
     * This is a value to send with the Accept or Content-type headers, not a header name itself.
     */
    public static String HEADER_APPLICATION_JSON = "application/json";
    public static String HEADER_X_PARTICIPANT_TOKEN = "X-Participant-Token";

    /**
     * The result ends in a prefix to which callers append a catalog id with no separator. With no
     * configured media prefix and id 5, the result is hostUrl() + "/medias/5". A configured prefix
     * therefore needs its own trailing slash, or the id runs into it.
     */
    public static String hostCatalogUrl() {
        if (App.getConfig().getHostMedia() != null) {
            return hostUrl() + App.getConfig().getHostMedia();
        }
        return hostUrl() + "/medias/";
    }

    /**
     * This works like hostCatalogUrl but uses the conference prefix. getConference(12) with the
     * default prefix yields hostUrl() + "/conferences/12".
     */
    public static String hostConferenceUrl() {
        if (App.getConfig().getHostConference() != null) {
            return hostUrl() +  App.getConfig().getHostConference();
        }
        return hostUrl() + "/conferences/";
    }

    /**
     * An explicit host overrides the host type entirely. If neither is set, or the host type
     * matches none of the listed values, including when it is null, the last return supplies the
     * production events base.
     */
    public static String hostUrl() {
        if (App.getConfig().getHost() != null) {
            return App.getConfig().getHost();
        } else if (App.getConfig().getHostType() == App.HostType.DEBUG) {
            return "https://events-preprod.eventsapp.example/api/v3";
        } else if (App.getConfig().getHostType() == App.HostType.PREPROD) {
            return "https://events-preprod.eventsapp.example/api/v3";
        } else if (App.getConfig().getHostType() == App.HostType.PROD) {
            return "https://events.eventsapp.example/api/v3";
        } else if (App.getConfig().getHostType() == App.HostType.MEDIAS_PROD) {
            return "https://medias.eventsapp.example/api/v3";
        } else if (App.getConfig().getHostType() == App.HostType.MEDIAS_PREPROD) {
            return "https://medias-preprod.eventsapp.example/api/v3";
        }
        return "https://events.eventsapp.example/api/v3";
    }

    /**
     * The token is read from the app's private preferences file, which is named after the package,
     * under "login_token". When nothing is stored, the method returns an empty string.
     */
    public static String getXParticipantToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getString("login_token", "");
    }

    /**
     * The app-wide access token from the configuration is wrapped in the Token token="…" form used
     * for the Authorization header.
     */
    public static String getAuthorizationToken(Context context) {
        return "Token token=\"" + App.getConfig().getAccessToken() + "\"";
    }
    /**
     * This uses the same Token token="…" form, but takes the key of the currently cached
     * conference from AppCache instead of the app-wide token.
     */
    public static String getAuthorizationTokenForCurrentEvent(Context context) { return "Token token=\"" + AppCache.getInstance().getConfApiKey() + "\""; }

    /**
     * The method returns only the ISO language code of the device's default locale, for example
     * "fr" for a French locale, with no country part.
     */
    public static String getLanguageValue() {
        return Locale.getDefault().getLanguage();
    }

    // catalog
    public static String getCatalogConfiguration(int confId) {
        return hostCatalogUrl() + confId + CONFIGURATION;
    }

    public static String getCatalogThemes(int confId) {
        return hostCatalogUrl() + confId + DIRECTORY_THEMES;
    }

    public static String getCatalogCalendarThemes(int confId) {
        return hostCatalogUrl() + confId + CALENDAR_THEMES;
    }

    public static String getCatalogAbout(int confId) {
        return hostCatalogUrl() + confId + ABOUT;
    }

    // conf

    public static String getConference(int confId) {
        return hostConferenceUrl() + confId;
    }

    public static String getNewsV3(int confId) {
        return getConference(confId) + NEWS;
    }

    public static String getNewsThemes(int confId) {
        return getConference(confId) + NEWS_THEMES;
    }

    /**
     * Unlike getConference, the list of conferences is fetched under the catalog prefix for the
     * given id.
     */
    public static String getConferences(int confId) {
        return hostCatalogUrl() + confId + CONFERENCES;
    }

    public static String getMediaNews(int confId) {
        return hostCatalogUrl() + confId + NEWS;
    }

    public static String getMediaNewsThemes(int confId) {
        return hostCatalogUrl() + confId + NEWS_THEMES;
    }

    /**
     * No id is used here, so the path hangs directly off hostUrl and not off a catalog or
     * conference.
     */
    public static String getDirectoryItems() {
        return hostUrl() + DIRECTORY_ITEMS;
    }

    public static String getDirectoryItemsCatalog(int catalogId) {
        return hostCatalogUrl() + catalogId + DIRECTORY_ITEMS;
    }

    public static String getDirectoryThemes() {
        return hostUrl() + DIRECTORY_THEMES;
    }

    public static String getInformationsCatalog(int catalogId) {
        return hostCatalogUrl() + catalogId + INFORMATIONS;
    }

    public static String getNewsV3Catalog(int catalogId) {
        return hostCatalogUrl() + catalogId + NEWS;
    }

    public static String getTwitterRefCat(int catalogId) {
        return hostCatalogUrl() + catalogId + TWITTER;
    }

    public static String getCatalogBanners(int catalogId) {
        return hostCatalogUrl() + catalogId + BANNERS_ITEMS;
    }

    public static String getCalendar(int catalogId) {
        return hostCatalogUrl() + catalogId + CALENDAR;
    }

    public static String getCalendarItems(int catalogId) {
        return hostCatalogUrl() + catalogId + CALENDAR_ITEMS;
    }

    public static String getConfiguration(int confId) {
        return getConference(confId) + CONFIGURATION;
    }

    /**
     * The page size is passed as the icebreaker query parameter. For example, confId 3 with 20 per
     * page gives getConference(3) + "/attendees?icebreaker=20".
     */
    public static String getIceBreakerParticipants(int confId, String token, int nbIceBreakerPerPage) {
        return getConference(confId) + ATTENDEES + "?icebreaker=" + nbIceBreakerPerPage;
    }

    public static String getProgram(int confId) {
        return getConference(confId) + PROGRAM;
    }

    public static String getConferenceBanners(int confId) {
        return getConference(confId) + BANNERS_ITEMS;
    }

    public static String getTwitterRef(int confId) {
        return getConference(confId) + TWITTER;
    }

    public static String getSessions(int confId) {
        return getConference(confId) + SESSIONS;
    }

    public static String getAbout(int confId) {
        return getConference(confId) + ABOUT;
    }

    public static String getFloorplans(int confId) {
        return getConference(confId) + FLOORPLANS;
    }

    public static String getProducts(int confId) {
        return getConference(confId) + PRODUCTS;
    }

    public static String getProductCategories(int confId) {
        return getConference(confId) + PRODUCTS_CATEGORIES;
    }

    public static String getThemes(int confId) {
        return getConference(confId) + THEMES;
    }

    public static String getSpeakers(int confId) {
        return getConference(confId) + SPEAKERS;
    }

    public static String getMapitem(int confId) {
        return getConference(confId) + MAP_ITEMS;
    }

    /**
     * The caller's path is joined with a single "/", so it should have no leading slash.
     * getLocation(3, "locations") gives getConference(3) + "/locations".
     */
    public static String getLocation(int confId, String locationPath) {
        return getConference(confId) + "/" + locationPath;
    }

    public static String getFeeds(int confId,String feedsPath) {
        return getConference(confId) + "/" + feedsPath;
    }

    public static String getYoutubeRef(int confId, String youtubePath) {
        return getConference(confId) + "/" + youtubePath;
    }

    /**
     * Favorite, like and unlike builders follow the form conference, resource, "/", item id,
     * action. getAddFavoriteOrganization(3, 9) ends in "/organization/items/9/add_favorite".
     */
    public static String getAddFavoriteOrganization(int confId,int orgId) {
        return getConference(confId) + ORGANIZATIONS_ITEMS + "/" + orgId + ADD_FAVORITE;
    }

    public static String getRemoveFavoriteOrganization(int confId,int orgId) {
        return getConference(confId) + ORGANIZATIONS_ITEMS + "/" + orgId + REMOVE_FAVORITE;
    }

    public static String getRemoveFavoriteSpeaker(int confId,int speakerId) {
        return getConference(confId) + SPEAKERS + "/" + speakerId + REMOVE_FAVORITE;
    }

    public static String getAddFavoriteSpeaker(int confId,int speakerId) {
        return getConference(confId) + SPEAKERS + "/" + speakerId + ADD_FAVORITE;
    }

    public static String getLikeProduct(int confId,int productId) {
        return getConference(confId) + PRODUCTS + "/" + productId + LIKE;
    }

    public static String getUnlikeProduct(int confId,int productId) {
        return getConference(confId) + PRODUCTS + "/" + productId + UNLIKE;
    }

    public static String getUnlikeOrganization(int confId,int orgId) {
        return getConference(confId) + ORGANIZATIONS_ITEMS + "/" + orgId + UNLIKE;
    }

    public static String getLikeOrganization(int confId,int orgId) {
        return getConference(confId) + ORGANIZATIONS_ITEMS + "/" + orgId + LIKE;
    }

    public static String getOrganizationsItems(int confId) {
        return getConference(confId) + ORGANIZATIONS_ITEMS;
    }

    public static String getOrganizationsCategories(int confId) {
        return getConference(confId) + ORGANIZATIONS_CATEGORIES;
    }

    public static String getOrganizationsLevels(int confId) {
        return getConference(confId) + ORGANIZATIONS_LEVELS;
    }

    public static String getDocuments(int confId) {
        return getConference(confId) + DOCUMENTS;
    }

    /**
     * The caller's path is appended after "/" as given, so the caller decides the whole path below
     * the conference.
     */
    public static String getProductDocuments(int confId,String productDoc) {
        return getConference(confId) + "/" + productDoc;
    }

    public static String getSurveys(int confId,String surveys) {
        return getConference(confId) + "/" + surveys;
    }

    public static String getSections(int confId,String sections) {
        return getConference(confId) + "/" + sections;
    }

    public static String getInformations(int confId) {
        return getConference(confId) + INFORMATIONS;
    }

    public static String getAttendees(int confId) {
        return getConference(confId) + ATTENDEES;
    }

    public static String getLogin(int confId) {
        return getConference(confId) + LOGIN;
    }

    /**
     * The questionnaire and section ids are nested in that order. getSurveyAnswers(3, 4, 2) ends
     * in "/survey/questionnaires/4/sections/2/answers".
     */
    public static String getSurveyAnswers(int confId,int questionaire,int section) {
        return getConference(confId) + SURVEYS + "/" + questionaire + SURVEY_SECTIONS + "/" + section + SURVEY_ANSWERS;
    }

    /**
     * For example, getRating(3, 7) ends in "/program/sessions/7/rate".
     */
    public static String getRating(int confId,int session) {
        return getConference(confId) + SESSIONS + "/" + session + RATE;
    }

    public static String getRegistrationFields(int confId) {
        return getConference(confId) + REGISTRATION_FIELDS;
    }

    public static String getPathFromKey(Context context, int confId, String type)
    {
        // This passes isCatalogDB as false, so the "news" and "news_themes" keys resolve to
        // conference endpoints, not media ones.
        return getPathFromKey(context, confId, type, false);
    }

    // Returns an empty string for unknown keys
    public static String getPathFromKey(Context context, int idConf, String typeConf, boolean isCatalogDB) {
        // The initial empty string is what the method returns for any key the switch does not
        // list.
        String urlPart = "";

        // A switch on a String throws NullPointerException when typeConf is null, so callers must
        // pass a non-null key.
        switch (typeConf) {
            case "attendees":
                urlPart = EventsAPI.getAttendees(idConf);
                break;
            case "about":
                // The choice between the catalog and conference URL is made by the global App
                // configuration flag, not by the isCatalogDB argument.
                if (App.getConfig().isCatalogue()) {
                    urlPart = EventsAPI.getCatalogAbout(idConf);
                } else {
                    urlPart = EventsAPI.getAbout(idConf);
                }
                break;
            case "organization_categories":
                urlPart = EventsAPI.getOrganizationsCategories(idConf);
                break;
            case "organization_levels":
                urlPart = EventsAPI.getOrganizationsLevels(idConf);
                break;
            case  "configuration":
                urlPart = EventsAPI.getConfiguration(idConf);
                break;
            case "conferences":
                urlPart = EventsAPI.getConferences(idConf);
                break;
            case "catalog_configuration":
                urlPart = EventsAPI.getCatalogConfiguration(idConf);
                break;
            case "directory_items":
                // idConf is ignored for this key, because the builder takes no id.
                urlPart = EventsAPI.getDirectoryItems();
                break;
            case "news":
                // The isCatalogDB argument only affects the two news keys. "media_news" and
                // "media_news_themes" always resolve to the catalog form.
                if (isCatalogDB) {
                    urlPart = EventsAPI.getMediaNews(idConf);
                } else {
                    urlPart = EventsAPI.getNewsV3(idConf);
                }
                break;
            case "news_themes":
                if (isCatalogDB) {
                    urlPart = EventsAPI.getMediaNewsThemes(idConf);
                } else {
                    urlPart = EventsAPI.getNewsThemes(idConf);
                }
                break;
            case "media_news":
                urlPart = EventsAPI.getMediaNews(idConf);
                break;
            case "media_news_themes":
                urlPart = EventsAPI.getMediaNewsThemes(idConf);
                break;
            // Both map keys share one endpoint, so either key fetches the same map items.
            case "map_locations":
            case "map_items":
                urlPart = EventsAPI.getMapitem(idConf);
                break;
            case "banner_items":
                urlPart = EventsAPI.getConferenceBanners(idConf);
                break;
            case "documents":
                urlPart = EventsAPI.getDocuments(idConf);
                break;
            case "informations":
                urlPart = EventsAPI.getInformations(idConf);
                break;
            // Threads and sessions share the sessions endpoint, so both keys fetch the same list.
            case "program_threads":
            case "program_sessions":
                urlPart = EventsAPI.getSessions(idConf);
                break;
            case "program_themes":
                urlPart = EventsAPI.getThemes(idConf);
                break;
            case "program_days":
                urlPart = EventsAPI.getProgram(idConf);
                break;
            case "registration_fields":
                urlPart = EventsAPI.getRegistrationFields(idConf);
                break;
            case "floorplans":
                urlPart = EventsAPI.getFloorplans(idConf);
                break;
            case "speakers":
                urlPart = EventsAPI.getSpeakers(idConf);
                break;
            case "organization_items":
                urlPart = EventsAPI.getOrganizationsItems(idConf);
                break;
            case "store_products":
                urlPart = EventsAPI.getProducts(idConf);
                break;
            case "store_categories":
                urlPart = EventsAPI.getProductCategories(idConf);
                break;
            // Both calendar keys build catalog URLs from idConf, so the id passed for them must be
            // a catalog id, not a conference id.
            case "calendar_items":
                urlPart = EventsAPI.getCalendarItems(idConf);
                break;
            case "calendar_themes":
                urlPart = EventsAPI.getCatalogCalendarThemes(idConf);
                break;
        }
        return urlPart;

    }

    /**
     * This builds the same URL as getLocation. The location path is appended after a single "/"
     * beneath the conference.
     */
    public static String getLocationPathFromKey(int idConf,String locationPath) {
        return  EventsAPI.getConference(idConf)+"/"+locationPath;
    }
}
