/*
 * Maps each kind of event data to three things: a key, the name of the local JSON file that holds
 * it, and the model class its entries become. getParamsByKey turns a key string back into its
 * constant. getFileName and getClassContext then give the caller the file to read and the class to
 * build. Several constants share one model class; Theme, for example, serves calendar, news and
 * program themes alike.
 */
package com.taldavel.android.events.lib.utils;

import com.taldavel.android.events.lib.model.About;
import com.taldavel.android.events.lib.model.AbstractModel;
import com.taldavel.android.events.lib.model.BannerItem;
import com.taldavel.android.events.lib.model.CalendarItem;
import com.taldavel.android.events.lib.model.Configuration;
import com.taldavel.android.events.lib.model.Day;
import com.taldavel.android.events.lib.model.DirectoryItem;
import com.taldavel.android.events.lib.model.Document;
import com.taldavel.android.events.lib.model.Floorplan;
import com.taldavel.android.events.lib.model.Information;
import com.taldavel.android.events.lib.model.Location;
import com.taldavel.android.events.lib.model.LocationSection;
import com.taldavel.android.events.lib.model.News;
import com.taldavel.android.events.lib.model.Organization;
import com.taldavel.android.events.lib.model.OrganizationCategory;
import com.taldavel.android.events.lib.model.OrganizationLevel;
import com.taldavel.android.events.lib.model.Participant;
import com.taldavel.android.events.lib.model.Product;
import com.taldavel.android.events.lib.model.Question;
import com.taldavel.android.events.lib.model.RegistrationEntry;
import com.taldavel.android.events.lib.model.RegistrationField;
import com.taldavel.android.events.lib.model.RegistrationOption;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.model.Speaker;
import com.taldavel.android.events.lib.model.StoreCategory;
import com.taldavel.android.events.lib.model.Survey;
import com.taldavel.android.events.lib.model.SurveySection;
import com.taldavel.android.events.lib.model.Theme;

public enum DefaultAPIParam {

    /**
     * Constructor arguments are, in order: the key matched by getParamsByKey, the value
     * getFileName returns, and the class getClassContext returns.
     */
    ABOUT("about", "about_pages.json", About.class),
    ATTENDEES("attendees", "attendees.json", Participant.class),
    BANNER_ITEMS("banner_items", "catalog_banners.json", BannerItem.class),
    CALENDAR("calendar_items", "calendar.json", CalendarItem.class),
    CALENDAR_THEME("calendar_themes", "calendar_themes.json", Theme.class),
    CATALOG_CONFIGURATION("catalog_configuration", "configuration_catalog.json", Configuration.class),
    CONFERENCE("conferences", "conferences.json", Configuration.class),
    CONFIGURATION("configuration", "configuration.json", Configuration.class),
    DOCUMENTS("documents", "documents.json", Document.class),
    DIRECTORY_ITEMS("directory_items", "directory_items.json", DirectoryItem.class),
    FLOORPLANS("floorplans", "floorplans.json", Floorplan.class),
    INFORMATIONS("informations", "information.json", Information.class),
    MAP_ITEMS("map_items", "map_items.json", LocationSection.class),
    MAP_LOCATIONS("map_locations", "map_locations.json", Location.class),
    NEWS("news", "news_items.json", News.class),
    NEWS_MEDIA("media_news", "news_catalog_items.json", News.class),
    NEWS_THEMES("news_themes", "news_themes.json", Theme.class),
    NEWS_THEMES_MEDIA("media_news_themes", "news_catalog_themes.json", Theme.class),
    ORGANIZATION_CATEGORIES("organization_categories", "organization_categories.json", OrganizationCategory.class),
    ORGANIZATION_ITEMS("organization_items", "organization_items.json", Organization.class),
    ORGANIZATION_LEVELS("organization_levels", "organization_levels.json", OrganizationLevel.class),
    PROGRAM("program_days", "program_days.json", Day.class),
    PROGRAM_THEMES("program_themes", "program_themes.json", Theme.class),
    PROGRAM_THREADS("program_threads", "program_threads.json", Session.class),
    SESSIONS("program_sessions", "program_sessions.json", Session.class),
    SPEAKERS("speakers", "speakers.json", Speaker.class),
    STORE_PRODUCTS("store_products", "store_products.json", Product.class),
    STORE_CATEGORIES("store_categories", "store_categories.json", StoreCategory.class),
    STORE_PRODUCT_DOCUMENTS("store_product_documents", "store_categories.json", Document.class),
    REGISTRATION_ENTRIES("registration_entries", "registration_entries.json", RegistrationEntry.class),
    REGISTRATION_FIELDS("registration_fields", "registration_fields.json", RegistrationField.class),
    SURVEY_QUESTIONNAIRES("survey_questionnaires", "survey_questionnaires.json", Survey.class),
    SURVEY_SECTIONS("survey_sections", "", SurveySection.class),
    SURVEY_QUESTIONS("survey_questions", "", Question.class),
    REGISTRATION_OPTIONS("options", "", RegistrationOption.class);

    /**
     * Both this field and getKey are private, so code outside the enum can reach a constant by key
     * only through getParamsByKey.
     */
    private String key;
    private String fileName;
    /**
     * The bound keeps every mapped class a subclass of AbstractModel, so callers can treat any
     * looked-up class as a model type without checking.
     */
    private Class<? extends AbstractModel> classContext;

    /**
     * Enum constructors are implicitly private. The argument order here must match the order used
     * in each constant above, or keys and file names would swap silently, since both are strings.
     */
    private DefaultAPIParam(String key, String filename, Class<? extends AbstractModel> classContext) {
        this.classContext = classContext;
        this.fileName = filename;
        this.key = key;
    }

    private String getKey() {
        return key;
    }

    public String getFileName() {
        return fileName;
    }

    public Class<? extends AbstractModel> getClassContext() {
        return classContext;
    }

    /**
     * Scans values() in declaration order and compares with equals, so the match is exact and
     * case-sensitive; "speakers" gives SPEAKERS, while "Speakers" finds nothing. No two constants
     * share a key, so at most one can match. Calling equals on the argument means a null key
     * throws NullPointerException rather than returning null.
     */
    public static DefaultAPIParam getParamsByKey(String key) {
        for (DefaultAPIParam dap : DefaultAPIParam.values()) {
            if (key.equals(dap.getKey())) {
                return dap;
            }
        }
        // Returned for any key with no constant, so callers must check for null before using the
        // result.
        return null;
    }
}
