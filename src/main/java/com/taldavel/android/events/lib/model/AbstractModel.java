/*
 * Base class for serializable models, giving each one an integer id, a links map from a key to a
 * raw list, and a dependencies map from a key to an id-to-model map. Both maps are LinkedHashMaps,
 * so they iterate in insertion order, and the single-key getters depend on this to return the
 * first item added.
 */
package com.taldavel.android.events.lib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractModel implements Serializable {
    protected static final long serialVersionUID = -1474745739567297756L;

    protected int id;

    protected Map<String, ArrayList> links = new LinkedHashMap<String, ArrayList>();

    protected Map<String, Map<Integer, AbstractModel>> dependencies = new LinkedHashMap<String, Map<Integer, AbstractModel>>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Map<String, ArrayList> getLinks() {
        return links;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Integer> getLinks(String key) {
        // Returns null when the whole map is empty, and also when the key is absent.
        return !links.isEmpty() ? (ArrayList<Integer>) links.get(key) : null;
    }

    @SuppressWarnings("unchecked")
    public <U> U getLink(String key) {
        // Returns element 0 of the list for the key, cast to whatever type the caller expects. An
        // empty list under a present key throws IndexOutOfBoundsException.
        return (U) (!links.isEmpty() && links.get(key) != null ? (U) links.get(key).get(0) : null);
    }

    public void setLinks(Map<String, ArrayList> links) {
        this.links = links;
    }

    public Map<String, Map<Integer, AbstractModel>> getDependencies() {
        return dependencies;
    }

    public List<? extends AbstractModel> getDependencies(String key) {
        List<AbstractModel> list = new ArrayList<AbstractModel>();
        if (dependencies.get(key) != null) {
            list.addAll(dependencies.get(key).values());
        }
        return list;
    }

    @SuppressWarnings("unchecked")
	public <T extends AbstractModel> T getDependency(String key, int id) {
        // The key must already exist, or this throws NullPointerException. An unknown id under an
        // existing key returns null.
        return (T) dependencies.get(key).get(id);
    }

    @SuppressWarnings("unchecked")
	public <T extends AbstractModel> T getDependency(String key) {
        List<?> list = getDependencies(key);
        return (T) (!list.isEmpty() ? list.get(0) : null);
    }

    /**
     * Models are keyed by their id, so adding a second model with the same id replaces the first
     * in place.
     */
    public void setDependency(String key, AbstractModel dependency) {

        if (dependencies.get(key) == null) {
            Map<Integer, AbstractModel> map = new LinkedHashMap<Integer, AbstractModel>();
            map.put(dependency.getId(), dependency);
            dependencies.put(key, map);
        } else {
            dependencies.get(key).put(dependency.getId(), dependency);
        }
    }

    public void setDependencies(String key, Map<Integer, AbstractModel> list) {
        
    	 // Null or empty input returns without creating the key. Otherwise the entries are merged
    	 // into the existing map, and an incoming entry overwrites any entry with the same id.
    	 if (list != null && !list.isEmpty()) 
    	 {
	        if (!dependencies.containsKey(key))
	            dependencies.put(key, new LinkedHashMap<Integer, AbstractModel>());
	        for (Map.Entry<Integer, AbstractModel> entry : list.entrySet()) 
	        {
	            dependencies.get(key).put(entry.getKey(), entry.getValue());
	        }
    	 }
    }
}
