/*
 * Serializable holder that carries a single About object in its value field.
 */
package com.taldavel.android.events.lib.model;

import java.io.Serializable;

public class AboutWrap  implements Serializable {
    private About value;

    public About getValue() {
        return value;
    }

    public void setValue(About value) {
        this.value = value;
    }
}
