package com.callalin.core.requestpostman.result;

import com.callalin.core.util.NXJsonUtil;

/**
 * Base of the result and model classes: toString dumps the fields as JSON.
 */
public class NXClassInfo {

    @Override
    public String toString() {
        // Gson also writes the fields of subclasses. Null fields are left out.
        return NXJsonUtil.toJsonString(this);
    }
}
