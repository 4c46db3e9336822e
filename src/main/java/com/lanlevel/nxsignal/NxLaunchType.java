package com.lanlevel.nxsignal;

/**
 * The launch_type of a launch_f event; toString() is the value sent.
 */
public enum NxLaunchType {
    /**
     * The constant names are the values sent, so renaming one changes the data.
     */
    APP_OPEN,
    RESUME,
    LOGIN
}
