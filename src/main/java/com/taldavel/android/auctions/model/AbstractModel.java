/*
 * Serializable base for the models, giving each an int id and an insertion-ordered map of string
 * links.
 */
package com.taldavel.android.auctions.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractModel implements Serializable {

    protected static final long serialVersionUID = -1474745739567297756L;

    protected int id;
    protected Map<String, String> links = new LinkedHashMap<String, String>();

}
