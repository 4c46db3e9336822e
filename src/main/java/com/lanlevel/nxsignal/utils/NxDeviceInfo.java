/*
 * Gives one lazily created, shared object whose getters read the running device's build constants
 * (manufacturer, model, device code name, OS release) and return a fixed platform name.
 */
package com.lanlevel.nxsignal.utils;

import android.os.Build;

/**
 * The device values stamped on every event.
 */
public class NxDeviceInfo {

    private static NxDeviceInfo sharedInstance = null;

    /**
     * Synchronized so that two threads calling it first at the same time still get the same single
     * instance.
     */
    public static synchronized NxDeviceInfo getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxDeviceInfo();
        }
        return sharedInstance;
    }

    private NxDeviceInfo() {
    }

    public String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceName() {
        return Build.DEVICE;
    }

    public String getOSPlatform() {
        return "android";
    }

    public String getOSName() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
