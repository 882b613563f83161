/*
 * Wraps one shared static Jackson ObjectMapper to turn JSON text into objects or typed lists. Each
 * call reconfigures that mapper before reading, so settings persist across calls: after
 * fromJsonToList runs, empty strings are also read as null objects in later fromJson calls. Parse
 * failures are printed and yield null rather than being thrown.
 */
package com.taldavel.android.events.lib.model.parser;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * 
 * Parser functionality.
 * 
 */
public class JacksonParser {

    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Deserialize a JSON string into a specified object using Jackson.
     * 
     * @param jsonAsString
     * @param reference
     * 
     * @return Object, or null if parsing fails
     */
    public static <T> Object fromJson(String jsonAsString, TypeReference<T> reference) {
    	Object opdrachten = null;
        // Single values are accepted where an array is expected, and unknown JSON properties are
        // ignored instead of failing the parse.
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
        	opdrachten = mapper.readValue(jsonAsString, (com.fasterxml.jackson.core.type.TypeReference<T>)reference);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opdrachten;
    }
    /*
     * return List of Objects, specified by the class Object
     */
    public static List fromJsonToList(String jsonAsString, Class Object){
    	List lijst	= null;
    	// A null or empty input returns null without touching the mapper.
    	if (jsonAsString != null && !jsonAsString.isEmpty()) {
		    JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, Object);
		    mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
		    try {
		    	lijst = (List)mapper.readValue(jsonAsString, type);
		    }catch (Exception e) {
		    	e.printStackTrace();
		    }
    	}
    	return lijst;
    }

}
