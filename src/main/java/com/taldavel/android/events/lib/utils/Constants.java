/*
 * Holds the compile-time values the library shares: numeric module type ids and home page display
 * types, icon resource names, preference and argument keys, filter and sort keys, JSON cache file
 * names, link keys and info types. Every member is a static final field, and this class has no
 * methods. Java copies static final primitive and String constants into the code that reads them
 * at compile time, so changing a value here takes effect only after the classes using it are
 * recompiled.
 */
package com.taldavel.android.events.lib.utils;

import java.util.Arrays;
import java.util.List;

public class Constants {
	/**
	 * Stored as a float fraction. A caller that needs an integer 0–255 alpha must scale it: 0.9 ×
	 * 255 = 229.5, which becomes 229 after truncation.
	 */
	public static final float SYSTEM_BARS_ALPHA = 0.9f;

	// API Constants
	public static final String ANDROID = "Android";

	// *** IDS ***
	public static final int MODULE_TYPE_PROGRAM = 0;
	/**
	 * Module type ids are int compile-time constants, so they can be used as `switch` case labels.
	 * Values 0 to 17 run without gaps.
	 */
	public static final int MODULE_TYPE_SPEAKERS = 1;
	public static final int MODULE_TYPE_FLOORPLAN = 2;
	public static final int MODULE_TYPE_SPONSORS = 3;
	public static final int MODULE_TYPE_MAP = 4;
	public static final int MODULE_TYPE_INFO = 5;
	public static final int MODULE_TYPE_EVENT_FEED = 6;
	public static final int MODULE_TYPE_TWITTER = 7;
	public static final int MODULE_TYPE_YOUTUBE = 8;
	public static final int MODULE_TYPE_FAVORITES = 9;
	public static final int MODULE_TYPE_SURVEY = 10;

	public static final int MODULE_TYPE_EXHIBITORS = 11;
	public static final int MODULE_TYPE_IP = 12;
	public static final int MODULE_TYPE_SOCIAL_NETWORKS = 13;
	public static final int MODULE_TYPE_ABOUT = 14;
	public static final int MODULE_TYPE_DOCUMENTS = 15;
	public static final int MODULE_TYPE_ATTENDEES = 16;
	public static final int MODULE_TYPE_LOGOUT = 17;
	/**
	 * The numbering jumps from 17 to 20. No constant in this class uses 18, 19 or 28, so a switch
	 * over these ids reaches its default branch for those values.
	 */
	public static final int MODULE_TYPE_ICEBREAKER = 20;
	public static final int MODULE_TYPE_WEBVIEW = 21;
	public static final int MODULE_TYPE_THEMES = 22;
	public static final int MODULE_TYPE_MEDIA_CALENDAR = 23;
	public static final int MODULE_TYPE_MEDIA_DIRECTORY = 24;
	public static final int MODULE_TYPE_MEDIA_CONFERENCE = 25;
	public static final int MODULE_TYPE_EVENTS_MAIN_EVENT = 26;
	public static final int MODULE_TYPE_PRODUCTS = 27;
	public static final int MODULE_TYPE_NEWS = 29;
	/**
	 * This value is far outside the other module ids. It is distinct from every other MODULE_TYPE
	 * value here.
	 */
	public static final int MODULE_TYPE_MEDIA_NAV = 8765432;

	/**
	 * Each of the ids below (100, 1749, 10000, 10001, 99) differs from every other module id in
	 * this class. A new id must be checked against all of them to stay unique.
	 */
	public static final int MODULE_TYPE_EVENTS_SELECTED = 100;

	// Registration
	public static final int MODULE_TYPE_REGISTRATION = 1749;

	// Reserved by push
	public static final int MODULE_TYPE_PUSH = 10000;

	// An external Module
	public static final int MODULE_TYPE_EXTERNAL = 10001;

	// Home page
	public static final int MODULE_TYPE_HOME = 99;

	/**
	 * Key names in lower snake case. They must be matched exactly, because string keys are
	 * compared case-sensitively.
	 */
	public static final String DEVICE_ID = "device_id";
	public static final String API_VERSION = "api_version";

	// *** END OF IDS ***

	// *** ICONS STRINGS ***
	public final static String ICON_ABOUT = "icon_about";
	/**
	 * Every icon value is the lower-case constant name behind an "icon_" prefix. Some values spell
	 * out more than the constant name, for example ICON_INFO holds "icon_information" and
	 * ICON_ADMIN holds "icon_administrivia". A search by value must use the full text.
	 */
	public final static String ICON_DATES = "icon_dates";
	public final static String ICON_DOCUMENTS = "icon_documents";
	public final static String ICON_EXHIBITORS = "icon_exhibitors";
	public final static String ICON_FACEBOOK = "icon_facebook";
	public final static String ICON_FAVORITES = "icon_favorites";
	public final static String ICON_FLOORPLANS = "icon_floorplans";
	public final static String ICON_HOME = "icon_home";
	public final static String ICON_INFO = "icon_information";
	public final static String ICON_LOGOUT = "icon_logout";
	public final static String ICON_MAP = "icon_map";
	/**
	 * The stored text is used as written. Any resource or data that must match it has to carry
	 * exactly the same letters.
	 */
	public final static String ICON_MISC = "icon_miscelleanous";
	public final static String ICON_MY_SCHEDULE = "icon_my_schedule";
	public final static String ICON_NEWS = "icon_news";
	public final static String ICON_ICEBREAKER = "icon_ice_breaker";
	public final static String ICON_PROGRAM = "icon_program";
	public final static String ICON_RSS = "icon_rss";
	public final static String ICON_SPEAKERS = "icon_speakers";
	public final static String ICON_SPONSORS = "icon_sponsors";
	public final static String ICON_TWITTER = "icon_twitter";
	public final static String ICON_WEBVIEW = "icon_web_view";
	public final static String ICON_YOUTUBE = "icon_youtube";
	public final static String ICON_ATTENDEES = "icon_attendees";
	public final static String ICON_SURVEYS = "icon_surveys";
	public final static String ICON_READING = "icon_reading";
	public final static String ICON_ADMIN = "icon_administrivia";
	public final static String ICON_TRANSPORT = "icon_transport";
	public final static String ICON_THEMES = "icon_themes";
	public final static String ICON_TEAM = "icon_team";
	public final static String ICON_TRAINING = "icon_training";
	public final static String ICON_LEADERS = "icon_leaders";
	public final static String ICON_PRODUCTS = "icon_products";
	public final static String ICON_OFFERS = "icon_offers";
	/**
	 * ICON_ANNIV abbreviates its name, but the value is the full "icon_anniversary".
	 */
	public final static String ICON_ANNIV = "icon_anniversary";
	public final static String ICON_HIRING = "icon_hiring";
	public final static String ICON_ATMANCO = "icon_atmanco";
	public final static String ICON_WINE = "icon_wine";
	public final static String ICON_AUCTION = "icon_auction";
	public final static String ICON_CHERCHEURS = "icon_chercheurs";
	public final static String ICON_CORRESPONDENCE = "icon_correspondence";
	public final static String ICON_OPPORTUNITIES = "icon_opportunities";
	public final static String ICON_AMBASSADEURS = "icon_ambassadeurs";
	public final static String ICON_CHEFS = "icon_chefs";

	// *** END OF ICONS STRINGS ***

	public static final String NETWORK_STATUS = "network_status";
	/**
	 * Unlike the snake-case keys around it, this value is camelCase, "isFirstInstall". Code that
	 * reads the stored flag must use this constant rather than retyping the text.
	 */
	public static final String IS_FIRST_INSTALL = "isFirstInstall";

	public static final String URL_RESOURCES_WEB = "file:///android_asset/Web/";

	public static final String ABOUT_TYPE_PHONE = "phone";
	public static final String ABOUT_TYPE_EMAIL = "email";

	// Filters
	public final static String KEY_FILTERS_DOCUMENT = "document";
	/**
	 * The filter keys are plain lower-case words. KEY_FILTERS_PDF holds "pdf", the same text as
	 * INFO_TYPE_PDF, so the two cannot be told apart by value alone.
	 */
	public final static String KEY_FILTERS_KIOSK = "kiosk";
	public final static String KEY_FILTERS_PDF = "pdf";
	public final static String KEY_FILTERS_LAST_NAME = "last_name";
	public final static String KEY_FILTERS_CATEGORIES = "categories";
	public final static String KEY_FILTERS_FAVORITE = "favorite";
	public final static String KEY_FILTERS_ORGANIZATION = "organization";
	public final static String KEY_FILTERS_COUNTRY = "country";
	public final static String KEY_FILTERS_EXPERTISE = "expertise";
	
	/**
	 * The showcase keys share the "isFirstRun_showcase_" prefix followed by a screen suffix. A new
	 * showcase key should follow that pattern so it stays distinct from the others.
	 */
	public final static String IS_FIRST_SHOWCASE_DRAWER_LEFT = "isFirstRun_showcase_drawer_left_menu";
	public final static String IS_FIRST_SHOWCASE_DRAWER_RIGHT_PROGRAM = "isFirstRun_showcase_drawer_right_program";
	public final static String IS_FIRST_SHOWCASE_DRAWER_RIGHT_DIRECTORY = "isFirstRun_showcase_drawer_right_directory";
	public final static String IS_FIRST_SHOWCASE_DRAWER_RIGHT_MAP = "isFirstRun_showcase_drawer_right_map";

	public final static String IS_FIRST_SHOWCASE_CATALOGUE_SPINNER = "isFirstRun_showcase_spinner";
	
	/**
	 * The liked-product and liked-organization keys differ only in their middle word. Each holds
	 * its constant name in lower case.
	 */
	public final static String LIKED_PRODUCT_ID = "liked_product_id";
	
	public final static String LIKED_ORGANIZATION_ID = "liked_organization_id";

	public final static String KEY_ARGUMENT_FORCATALOG = "forCatalog";

	/**
	 * There is one sort-type key per list kind, each ending in "_sort_type". A new list kind needs
	 * its own key, or two lists would share one stored sort choice.
	 */
	public final static String ATTENDEES_SORT_TYPE = "attendees_sort_type";
	public final static String SPEAKERS_SORT_TYPE = "speakers_sort_type";
	public final static String PRODUCTS_SORT_TYPE = "products_sort_type";
	public final static String EXHIBITORS_SORT_TYPE = "exhibitors_sort_type";
	
	public final static String DOCUMENTS_SORT_TYPE = "documents_sort_type";
	public final static String RATING = "rating";
	
	public final static String SEARCH_TAG = "search_tag";
	
	/**
	 * The stored text matches the constant name letter for letter. Anything reading or writing it
	 * must use this constant so both sides agree.
	 */
	public final static String KEY_DEFUALT_LANGUAGE = "defualt_language";
	// JSON File Names
	public static final String FILENAME_CONFIGURATION = "configuration.json";
	/**
	 * The file name uses "catalog" while the constant name uses "CATALOGUE".
	 */
	public static final String FILENAME_CONFIGURATION_CATALOGUE = "configuration_catalog.json";

	/**
	 * Every file name below ends in ".json". Several are a link key below plus that suffix, for
	 * example KEY_LINK_PROGRAM_SESSIONS "program_sessions" + ".json" equals FILENAME_SESSIONS.
	 */
	public static final String FILENAME_CALENDAR = "calendar.json";
	public static final String FILENAME_CALENDAR_THEMES = "calendar_themes.json";
	public static final String FILENAME_CATALOG_BANNERS = "catalog_banners.json";
	public static final String FILENAME_CATALOG_THEMES = "catalog_themes.json";
	public static final String FILENAME_ABOUT = "about_pages.json";
	public static final String FILENAME_CONFERENCES = "conferences.json";
	public static final String FILENAME_DIRECTORY_ITEMS = "directory_items.json";
	public static final String FILENAME_DOCUMENTS = "documents.json";
	public static final String FILENAME_FLOORPLANS = "floorplans.json";
	public static final String FILENAME_MAP_ITEMS = "map_items.json";
	public static final String FILENAME_MAP_LOCATIONS = "map_locations.json";
	/**
	 * The file stem "organization_items" matches KEY_LINK_ORGANIZATION_ITEMS, while the constant
	 * name drops "ITEMS".
	 */
	public static final String FILENAME_ORGANIZATIONS = "organization_items.json";
	/**
	 * The file is "information.json" (singular), while the matching link key KEY_LINK_INFORMATIONS
	 * is "informations". Deriving one from the other by adding ".json" does not work here.
	 */
	public static final String FILENAME_INFORMATIONS = "information.json";
	public static final String FILENAME_ORGANIZATIONS_CATEGORIES = "organization_categories.json";
	public static final String FILENAME_ORGANIZATIONS_LEVELS = "organization_levels.json";
	public static final String FILENAME_SESSIONS = "program_sessions.json";
	public static final String FILENAME_SPEAKERS = "speakers.json";
	/**
	 * The constant says PARTICIPANTS, but the file is "attendees.json", the same stem as
	 * KEY_LINK_ATTENDEES.
	 */
	public static final String FILENAME_PARTICIPANTS = "attendees.json";
	public static final String FILENAME_PARTICIPANTS_ICE_BREAKER = "participants_ice_breaker.json";
	public static final String FILENAME_PROGRAM = "program_days.json";
	public static final String FILENAME_THEMES = "program_themes.json";
	public static final String FILENAME_THREADS = "program_threads.json";
	public static final String FILENAME_NEWS = "news_items.json";
	public static final String FILENAME_NEWS_THEMES = "news_themes.json";
	/**
	 * The file stem "twitters" is not the link key: KEY_LINK_TWITTER holds "third_party_twitters".
	 */
	public static final String FILENAME_TWITTERS = "twitters.json";
	public static final String FILENAME_STOPRE_PRODUCTS= "store_products.json";
	public static final String FILENAME_STORE_CATEGORIES= "store_categories.json";
	public static final String FILENAME_STORE_PRODUCT_DOCUMENTS = "store_categories.json";
	public static final String FILENAME_SURVEY_QUESTIONNAIRES = "survey_questionnaires.json";
	public static final String FILENAME_CATALOG_NEWS = "news_catalog_items.json";
	public static final String FILENAME_CATALOG_NEWS_THEMES = "news_catalog_themes.json";
	public static final String FILENAME_REGISTRATION_FIELDS = "registration_fields.json";
	public static final String FILENAME_REGISTRATION_ENTRIES = "registration_entries.json";
	public static final String FILENAME_REGISTRATION_GROUPS = "registration_groups.json";
	public static final String FILENAME_REGISTRATION_TITLES = "registration_titles.json";
	/**
	 * The value keeps the "registration_" prefix that the constant name omits. It equals
	 * KEY_LINK_STRATEGIC_BUSINESS_UNITS plus ".json".
	 */
	public static final String FILENAME_STRATEGIC_BUSINESS_UNITS = "registration_strategic_business_units.json";

	// **** END OF JSON FILE NAMES ***

	// *** VALID LINKS CONSTANTS ***
	public static final String KEY_LINK_ABOUT_PAGES = "about_pages";
	/**
	 * Link key values are lower snake case, and most are plural collection names. Several do not
	 * follow their constant names, as noted below.
	 */
	public static final String KEY_LINK_BANNER = "banner_items";
	public static final String KEY_LINK_CALENDAR_ITEMS = "calendar_items";
	public static final String KEY_LINK_CALENDAR_THEMES = "calendar_themes";
	public static final String KEY_LINK_CATALOG_CONFIGURATION = "catalog_configuration";
	public static final String KEY_LINK_CATALOG_THEMES = "catalog_themes";
	public static final String KEY_LINK_CONFIGURATION = "configuration";
	public static final String KEY_LINK_DIRECTORY_THEMES = "directory_themes";
	public static final String KEY_LINK_DIRECTORY_ITEMS = "directory_items";
	public static final String KEY_LINK_DOCUMENTS = "documents";
	public static final String KEY_LINK_FLOORPLANS = "floorplans";
	public static final String KEY_LINK_MAP_ITEMS = "map_items";
	public static final String KEY_LINK_MAP_LOCATIONS = "map_locations";
	public static final String KEY_LINK_ORGANIZATION_ITEMS = "organization_items";
	/**
	 * The value is "informations" with a trailing s, unlike FILENAME_INFORMATIONS.
	 */
	public static final String KEY_LINK_INFORMATIONS = "informations";
	public static final String KEY_LINK_ATTENDEES = "attendees";
	public static final String KEY_LINK_ORGANIZATION_CATEGORIES = "organization_categories";
	public static final String KEY_LINK_ORGANIZATION_LEVELS = "organization_levels";
	public static final String KEY_LINK_SPEAKERS = "speakers";
	public static final String KEY_LINK_PROGRAM_DAYS = "program_days";
	public static final String KEY_LINK_PROGRAM_THEMES = "program_themes";
	public static final String KEY_LINK_PROGRAM_THREADS = "program_threads";
	public static final String KEY_LINK_PROGRAM_SESSIONS = "program_sessions";
	/**
	 * The three third-party keys share the "third_party_" prefix, which their constant names leave
	 * out.
	 */
	public static final String KEY_LINK_TWITTER = "third_party_twitters";
	public static final String KEY_LINK_WEBVIEW = "third_party_web_views";
	public static final String KEY_LINK_YOUTUBE = "third_party_youtube";
	public static final String KEY_LINK_SURVEY_QUESTIONNAIRES = "survey_questionnaires";
	public static final String KEY_LINK_SURVEY_QUESTION_TYPES = "survey_question_types";
	public static final String KEY_LINK_SURVEY_SECTIONS = "survey_sections";
	public static final String KEY_LINK_SURVEY_QUESTIONS = "survey_questions";
	public static final String KEY_LINK_REGISTRATION_FORMS = "registration_forms";
	public static final String KEY_LINK_REGISTRATION_FIELDS = "registration_fields";
	public static final String KEY_LINK_REGISTRATION_LAYOUTS = "registration_layouts";
	/**
	 * This key is the bare word "options", without the "registration_" prefix its siblings carry.
	 */
	public static final String KEY_LINK_REGISTRATION_OPTIONS = "options";
	public static final String KEY_LINK_REGISTRATION_ATTENDEES = "registration_attendees";
	public static final String KEY_LINK_REGISTRATION_PARTICIPANTS = "registration_participants";
	public static final String KEY_LINK_RSS_FEEDS = "rss_feeds";
	public static final String KEY_LINK_MEDIA_NEWS = "media_news";
	public static final String KEY_LINK_MEDIA_NEWS_THEMES = "media_news_themes";
	/**
	 * The names and values cross over here: KEY_LINK_CONFERENCES holds "conferences_real", while
	 * KEY_LINK_CONFERENCES_CONFIGURATIONS holds plain "conferences".
	 */
	public static final String KEY_LINK_CONFERENCES = "conferences_real";
	public static final String KEY_LINK_CONFERENCES_CONFIGURATIONS = "conferences";
	/**
	 * KEY_LINK_MEDIAS and PREFIX_MEDIA both hold "medias", so a value check cannot tell which
	 * constant produced it.
	 */
	public static final String KEY_LINK_MEDIAS = "medias";
	public static final String KEY_LINK_ICE_BREAKER_PARTICIPANTS = "ice_breaker_participants";
	public static final String KEY_LINK_NEWS = "news";
	public static final String KEY_LINK_NEWS_THEMES = "news_themes";
	public static final String KEY_LINK_REGISTRATION_ENTRIES = "registration_entries";
	public static final String KEY_LINK_ABOUT = "about";
	public static final String KEY_LINK_REGISTRATION_GROUPS = "registration_groups";
	public static final String KEY_LINK_REGISTRATION_TITLES = "registration_titles";
	public static final String KEY_LINK_REGISTRATION_FINANCIAL_SECTORS = "registration_financial_sectors";
	public static final String KEY_LINK_STRATEGIC_BUSINESS_UNITS = "registration_strategic_business_units";
	/**
	 * The store link keys share the "store_" prefix. KEY_LINK_PRODUCTS_CATEGORIES uses "products_"
	 * instead and is a different key from KEY_LINK_STORE_CATEGORIES.
	 */
	public static final String KEY_LINK_STORE_PRODUCTS = "store_products";	
	public static final String KEY_LINK_STORE_PRODUCT_DOCUMENTS = "store_product_documents";
	public static final String KEY_LINK_STORE_CATEGORIES = "store_categories";
	public static final String KEY_LINK_PRODUCTS_CATEGORIES = "products_categories";

	public static final String PREFIX_MEDIA = "medias";
	/**
	 * PREFIX_CONFERENCE holds "conferences", the same text as KEY_LINK_CONFERENCES_CONFIGURATIONS.
	 */
	public static final String PREFIX_CONFERENCE = "conferences";

	/**
	 * Module keys are singular words. KEY_MODULE_PARTICIPANT holds "attendee", not "participant".
	 */
	public static final String KEY_MODULE_SPEAKER = "speaker";
	public static final String KEY_MODULE_EXHIBITOR = "exhibitor";
	public static final String KEY_MODULE_BANNER = "banner";
	public static final String KEY_MODULE_CALENDAR = "calendar";
	public static final String KEY_MODULE_INFORMATION = "information";
	public static final String KEY_MODULE_TWITTER = "twitter";
	public static final String KEY_MODULE_PARTICIPANT = "attendee";
	public static final String KEY_MODULE_PROGRAM = "program";

	// Home page display types
	public static final int HOME_PAGE_TYPE_MOSAIC = 0;
	/**
	 * These display types reuse 0, 1 and 2, the same numbers as the first module type ids. An int
	 * from one set passed where the other is expected compiles without error.
	 */
	public static final int HOME_PAGE_TYPE_DASHBOARD = 1;
	public static final int HOME_PAGE_TYPE_STATIC = 2;

	/**
	 * Arrays.asList returns a fixed-size list: add and remove throw UnsupportedOperationException,
	 * but set succeeds and changes this shared public list for every reader. The three entries are
	 * literals equal to KEY_LINK_MAP_LOCATIONS, KEY_LINK_SURVEY_SECTIONS and
	 * KEY_LINK_SURVEY_QUESTIONS, and contains() matches them by equals.
	 */
	public static final List<String> dynamicLinks = Arrays
			.asList("map_locations", "survey_sections", "survey_questions");
	// *** END OF VALID LINKS CONSTANTS ***

	// *** INFOS_TYPE ***
	public static final String INFO_TYPE_HTML = "html";
	/**
	 * Unlike the other lower-case info types, this one is mixed case with a "::" separator. String
	 * equals is case-sensitive, so "about::page" would not match.
	 */
	public static final String INFO_TYPE_ABOUT = "About::Page";
	public static final String INFO_TYPE_URL = "url";
	public static final String INFO_TYPE_VIDEO = "video";
	public static final String INFO_TYPE_PDF = "pdf";
}
