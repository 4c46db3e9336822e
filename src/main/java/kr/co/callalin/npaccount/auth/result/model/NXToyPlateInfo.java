package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.Map;

/**
 * An item of a plate menu: its code (what it opens), its title and its meta (url, query, ...).
 */
public class NXToyPlateInfo extends NXClassInfo {
    public String code;
    public String title;
    /**
     * Values are Object, so each must be cast or checked for its type.
     */
    public Map<String, Object> meta;
}
