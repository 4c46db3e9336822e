package com.lanlevel.nxsignal.adapters;

import android.content.Context;
import android.content.Intent;

import com.lanlevel.nxsignal.event.NxEvent;

/**
 * An event destination registered with NxAdapterManager under its adapter name.
 */
public abstract class NxAdapter {

    /**
     * The name NxAdapterManager registers the adapter under. Subclasses set it.
     */
    protected String adapterName;

    public String getAdapterName() {
        return adapterName;
    }

    public abstract void event(NxEvent event);

    public abstract void start();

    /**
     * Tells whether events should be given to this adapter.
     */
    public abstract boolean isEnabled();

    /**
     * The install broadcast; adapters that need it override this.
     */
    public void onReceive(Context context, Intent intent) {
    }
}
