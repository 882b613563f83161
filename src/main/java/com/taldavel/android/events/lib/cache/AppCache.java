/*
 * Holds one process-wide store of fetched models, reached through getInstance, which creates it on
 * first use. Models are kept per catalog name in insertion-ordered maps keyed by each model's id.
 * setResource and setResources fill these maps, and getResource and the configuration getters read
 * back the first model stored. Locations per conference key, the conference and media ids, an API
 * key and a lazily built analytics tracker sit alongside. resetConferenceCache empties the models
 * and locations but keeps the ids, key and tracker.
 */
package com.taldavel.android.events.lib.cache;

import android.content.Context;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.model.AbstractModel;
import com.taldavel.android.events.lib.model.Configuration;
import com.taldavel.android.events.lib.model.Location;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AppCache {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static AppCache instance = null;

    protected AppCache() {
    }

    /**
     * Defaults read by getConfId(boolean): 1 on the conference side and 0 on the media side, until
     * the setters change them.
     */
    private int confId = 1;
    private int mediaId = 0;
    private HashMap<String, LinkedHashMap<Integer, ? extends AbstractModel>> resources = new HashMap<String, LinkedHashMap<Integer, ? extends AbstractModel>>();
    /**
     * Null until setLocations is first called and again after resetConferenceCache, so
     * getLocations may return null.
     */
    private HashMap<String, ArrayList<Location>> locations;
    private String confApiKey;
    private Tracker tracker;


    public void resetConferenceCache() {
        // Replaces the map rather than clearing it, so a map taken earlier from getResources keeps
        // its old contents but is no longer part of the cache.
        resources = new HashMap<String, LinkedHashMap<Integer, ? extends AbstractModel>>();
        locations = null;
    }


    /**
     * The context is used only on the first call, when the tracker is built from the ga_tracker
     * XML resource; later calls return that same tracker.
     */
    public Tracker getTracker(Context context) {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.newTracker(R.xml.ga_tracker);
        }
        return tracker;
    }

    public LinkedHashMap<Integer, ? extends AbstractModel> getResources(String catalogClassName) {
        if (catalogClassName != null) {
            // Returns the cached map itself, not a copy, so a caller's changes change the cache.
            return resources.get(catalogClassName);
        }
        return null;
    }

    public <U extends AbstractModel> ArrayList<U> getResourcesList(String catalogClassName) {
        if (catalogClassName != null && resources.get(catalogClassName) != null) {
            return new ArrayList<U>((Collection<? extends U>) resources.get(catalogClassName).values());
        }
        // An unknown or null name gives an empty list rather than null, so getResource can test
        // isEmpty without a null check.
        return new ArrayList<U>();
    }


    /**
     * Merges into any map already stored for the name. A model whose id is already present
     * replaces the old one but keeps its old position, since LinkedHashMap order follows first
     * insertion. A null list changes nothing.
     */
    public <U extends AbstractModel> void setResources(String catalogClassName, List<U> dataList) {
        if (dataList != null) {
            @SuppressWarnings("unchecked")
            LinkedHashMap<Integer, U> map = (LinkedHashMap<Integer, U>) resources.get(catalogClassName);
            if (map == null) {
                map = new LinkedHashMap<Integer, U>();
                resources.put(catalogClassName, map);
            }
            for (U model : dataList) {
                map.put(model.getId(), model);
            }
        }
    }


    public static AppCache getInstance() {
        if (instance == null) {
            instance = new AppCache();
        }
        return instance;
    }

    public Configuration getCatalogueConfig() {
        return (Configuration) getResource("catalog_configuration");
    }

    public String getConfApiKey() {
        return confApiKey;
    }

    public void setConfApiKey(String appKey) {
        this.confApiKey = appKey;
    }

    public Object getCachedImageLoader(Context context) {
        return null;
    }

    public Configuration getConfig() {
        return (Configuration) getResource("configuration");
    }

    public Configuration getCatalogConfiguration() {
        return (Configuration) getResource("catalog_configuration");
    }

    /**
     * Example: after storing models with ids 7 and 3 in that order, this returns the id 7 model; a
     * null name or an empty catalog gives null.
     */
    public <U extends AbstractModel> U getResource(final String catalogClassName) {
        if (catalogClassName != null) {
            ArrayList<U> list = getResourcesList(catalogClassName);
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        }
        return null;
    }


    public <U extends AbstractModel> U getResource(String catalogClassName, int id) {
        return (U) (resources.get(catalogClassName) != null ? resources.get(catalogClassName).get(id) : null);
    }

    public <U extends AbstractModel> void setResource(String catalogClassName, U model) {
        if (model != null) {
            @SuppressWarnings("unchecked")
            LinkedHashMap<Integer, U> map = (LinkedHashMap<Integer, U>) getResources(catalogClassName);
            if (map == null) {
                map = new LinkedHashMap<Integer, U>();
            }
            map.put(model.getId(), model);
            resources.put(catalogClassName, map);
        }
    }


    /**
     * True selects the media id and false the conference id; the fragments here pass
     * isForCatalog() to choose the id for their requests.
     */
    public int getConfId(boolean cata) {
        if (cata) {
            return getMediaId();
        }
        return getConfId();
    }

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int confId) {
        this.mediaId = confId;
    }


    public HashMap<String, ArrayList<Location>> getLocations() {
        return locations;
    }

    public void setLocations(String confId, ArrayList<Location> location) {
        if (locations == null) {
            locations = new HashMap<String, ArrayList<Location>>();
        }
        // Replaces any list already stored under the same key.
        locations.put(confId, location);
    }
}
