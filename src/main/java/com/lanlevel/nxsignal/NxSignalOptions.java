/*
 * Plain mutable holder with no checks in its setters. NxSignal.start reads the console switch and
 * log level into NxLogger and hands the whole object to the configuration manager, activity
 * manager and generated values; NxSignal.setOptions later passes it on again but reapplies only
 * the log level.
 */
package com.lanlevel.nxsignal;

/**
 * Options given to NxSignal.start: the ids the configuration is built from, the server
 * environment (prod, stage or dev) and the logging and launch tracking switches.
 */
public class NxSignalOptions {

    private String service_id = null;
    private String game_id = null;
    private String partner_id = null;
    private String config = null;
    /**
     * Defaults to prod; the setter takes any text without checking it against prod, stage or dev.
     */
    private String environment = "prod";
    /**
     * Null keeps NxLogger at its current level, since its setLogLevel returns early on null;
     * unrecognised names do the same.
     */
    private String logLevel = null;
    /**
     * NxSignal applies this only in start; its setOptions does not touch it.
     */
    private boolean outputLoggingToConsole = false;
    private boolean autoTrackLaunchEvents = true;

    public NxSignalOptions() {
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getPartner_id() {
        return partner_id;
    }

    /**
     * Raw JSON text of a passed-in configuration, or null.
     */
    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isOutputLoggingToConsole() {
        return outputLoggingToConsole;
    }

    public void setOutputLoggingToConsole(boolean outputLoggingToConsole) {
        this.outputLoggingToConsole = outputLoggingToConsole;
    }

    public boolean isAutoTrackLaunchEvents() {
        return autoTrackLaunchEvents;
    }

    public void setAutoTrackLaunchEvents(boolean autoTrackLaunchEvents) {
        this.autoTrackLaunchEvents = autoTrackLaunchEvents;
    }
}
