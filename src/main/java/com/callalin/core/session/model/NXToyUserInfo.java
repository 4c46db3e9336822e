package com.callalin.core.session.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * A user of an SNS friends list or the SNS login; the tree reads no field of it.
 */
public class NXToyUserInfo extends NXClassInfo {

    /**
     * Gson uses this constructor. toString shows only the fields a subclass adds.
     */
    public NXToyUserInfo() {
    }
}
