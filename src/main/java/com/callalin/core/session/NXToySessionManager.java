/*
 * Keeps one process-wide login session, a backup copy, per-SNS enabled flags and SNS user info.
 * The session, flags and user info are persisted as JSON strings in the "NPSNSPref" shared
 * preferences under "toy", "snsStatus" and "snsUserinfo". initialize must run first, because it
 * opens the preferences and loads the state the other methods read. Most setters write through by
 * calling save; backup and restore of the last session happen only in memory.
 */
package com.callalin.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.log.NXLog;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

public class NXToySessionManager {
    private NXToySession session;
    private NXToySession lastSession;
    private SharedPreferences preference;
    /**
     * Keyed by the SNS type number turned into a string, as both setSnsEnable and getSnsEnable do.
     */
    HashMap<String, Boolean> snsEnableMap;
    private NXToyUserInfo snsUserinfo;
    private String serviceId;

    public static NXToySessionManager getInstance() {
        return SingleTone.instance;
    }

    /**
     * Holder class: the instance is created when getInstance first touches SingleTone, and JVM
     * class initialization makes that happen once.
     */
    private static class SingleTone {
        private static final NXToySessionManager instance =
                new NXToySessionManager();
    }

    protected SharedPreferences.Editor getEditor() {
        return preference.edit();
    }

    /**
     * Must be called before any other method, since preference and session are only set here.
     */
    public void initialize(Context c) {
        preference = c.getSharedPreferences("NPSNSPref", Context.MODE_PRIVATE);
        NXLog.debug("Load preference : \n" + preference);

        load();

        // Run right after load, this takes the stored serviceId into the manager, or writes the
        // manager's serviceId into a session that has none stored.
        if (!NXStringUtil.isNull(session.getServiceId())) {
            serviceId = session.getServiceId();
        } else if (!NXStringUtil.isNull(serviceId)) {
            NXLog.debug("Set service id : " + serviceId );

            setServiceId(serviceId);
            session.setServiceId(serviceId);
            save();
        }
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
        session.setServiceId(serviceId);
        save();
    }

    public NXToySession getSession() {
        return session;
    }

    public void setSession(NXToySession session) {
        // The current session must already be loaded. Its temporary user login info is moved onto
        // the incoming session before that session replaces it and is saved.
        session.setTempUserLoginInfo(this.session.getTempUserLoginInfo());
        this.session = session;
        save();
    }

    /**
     * Resets to an empty session but keeps the service id and NPA code; SNS state and the backup
     * session are cleared too.
     */
    public void remove() {
        synchronized (NXToySessionManager.class) {
            NXLog.debug("Remove session.");
            // Read before the session is replaced, because the fresh session would not carry it.
            String npaCode = session.getNpaCode();
            session = new NXToySession();
            session.setServiceId(serviceId);
            session.setNpaCode(npaCode);
            snsEnableMap.clear();
            snsUserinfo = new NXToyUserInfo();
            removeLastSession();
            save();
        }
    }

    /**
     * Each key is committed separately under the class lock, which remove and load also take.
     */
    public void save() {
        synchronized (NXToySessionManager.class) {
            NXLog.debug("Save session.");
            getEditor().putString("toy", NXJsonUtil.toJsonString(session)).commit();
            getEditor().putString("snsStatus", NXJsonUtil.toJsonString(snsEnableMap)).commit();
            getEditor().putString("snsUserinfo", NXJsonUtil.toJsonString(snsUserinfo)).commit();
        }
    }

    public void load() {
        synchronized (NXToySessionManager.class) {
            NXLog.debug("Load session.");
            // Missing keys fall back to "{}", so a first launch yields objects parsed from an
            // empty JSON object.
            session = NXJsonUtil.fromObject(preference.getString("toy", "{}"), NXToySession.class);
            snsEnableMap = NXJsonUtil.fromObject(preference.getString("snsStatus", "{}"), HashMap.class);
            snsUserinfo = NXJsonUtil.fromObject(preference.getString("snsUserinfo", "{}"), NXToyUserInfo.class);
        }
    }

    public void setSnsEnable(int snsType , boolean isEnable) {
        snsEnableMap.put(String.valueOf(snsType), isEnable);
        save();
    }

    public boolean getSnsEnable(int snsType) {
        Boolean isEnable = snsEnableMap.get(String.valueOf(snsType));
        // A type that was never set, or was stored as null, reads as false.
        return isEnable != null && isEnable;
    }

    public void setSnsUserinfo(NXToyUserInfo nxToyUserInfo) {
        snsUserinfo = nxToyUserInfo;
        save();
    }

    public NXToyUserInfo getSnsUserinfo() {
        return snsUserinfo;
    }

    public void snsAllDisable(){
        snsEnableMap.clear();
        save();
    }

    public void backupToLastSession() {
        lastSession = this.session.copy();
    }

    public void restoreLastSession() {
        // The restored session is not saved here, and the backup is then reset to an empty
        // session, so a second restore yields an empty session.
        session = lastSession.copy();
        removeLastSession();
    }

    public void removeLastSession() {
        lastSession = new NXToySession();
    }
}
