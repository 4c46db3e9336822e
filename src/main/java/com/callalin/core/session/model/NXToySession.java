/*
 * Plain bean of the session fields with get/set pairs. copy writes the fields to JSON with Gson
 * and parses them back, so the copy shares no list or map with the original.
 */
package com.callalin.core.session.model;

import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The logged-in user's session (npsn, npToken, login type and ids); stored as JSON by
 * NXToySessionManager. type -1 means not logged in.
 */
public class NXToySession {
    private long npsn;
    private String npToken;
    private String serviceId;
    /**
     * Gson runs this no-argument constructor, so a session parsed from JSON that lacks type keeps
     * -1.
     */
    private int type = -1;
    private boolean global;
    private String emailId;
    private String accountId;
    private String gcId;
    private String gpgId;
    private String npaCode;
    private String umKey;
    /**
     * Values typed Object come back from copy as Gson's own types, so an Integer 7 put here
     * returns as a Double 7.0.
     */
    private HashMap<String, Object> tempUserLoginInfo;
    private List<NXToyTerm> loginTermsList;

    public NXToySession() {
    }

    /** A deep copy, through JSON. */
    public NXToySession copy() {
        // Gson reads the private fields by their names, so renaming a field stops its value from
        // reaching the copy. Null fields are left out of the JSON and come back null.
        return NXJsonUtil.fromObject(NXJsonUtil.toJsonString(this), NXToySession.class);
    }

    public long getNpsn() {
        return npsn;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public String getNptoken() {
        return npToken;
    }

    public void setNPToken(String npToken) {
        this.npToken = npToken;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getGcId() {
        return gcId;
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }

    public void setGpgId(String gpgId) {
        this.gpgId = gpgId;
    }

    public String getNpaCode() {
        return npaCode;
    }

    public void setNpaCode(String npaCode) {
        this.npaCode = npaCode;
    }

    public void setUMKey(String umKey) {
        this.umKey = umKey;
    }

    public HashMap<String, Object> getTempUserLoginInfo() {
        return tempUserLoginInfo;
    }

    public void setTempUserLoginInfo(HashMap<String, Object> tempUserLoginInfo) {
        this.tempUserLoginInfo = tempUserLoginInfo;
    }

    /** Keeps the npsn together with the login info it was found with. */
    public void setTempUserLoginInfoForNpsn(long npsn, HashMap<String, Object> tempUserLoginInfo) {
        this.npsn = npsn;
        this.tempUserLoginInfo = tempUserLoginInfo;
    }

    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    public void setLoginTermsList(List<NXToyTerm> loginTermsList) {
        this.loginTermsList = loginTermsList;
    }
}
