package com.callalin.core.session.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

/**
 * One term (agreement) as the server sends it. isOptional -1 marks a required term; type holds
 * "push", "nightpush" or "toast".
 */
public class NXToyTerm extends NXClassInfo {
    public int termID;
    public String title;
    public String contents;
    /**
     * This is an int flag as the server sends it, not a boolean.
     */
    public int isAgree;
    public int isOptional;
    public int optional;
    public int isUpdate;
    /**
     * It is null when the server sends no type. It may hold several of the values.
     */
    public List<String> type;

    public NXToyTerm() {
    }
}
