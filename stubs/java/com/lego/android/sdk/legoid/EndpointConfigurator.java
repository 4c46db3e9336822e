/*
 * Stand-in for the LEGO ID SDK's EndpointConfigurator (no public package): the configuration of
 * the environment's endpoints always completes, on the main thread.
 */
package com.lego.android.sdk.legoid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class EndpointConfigurator {

    private final Interfaces.IEndpointConfigurator callback;
    private final String environment;

    public EndpointConfigurator(Interfaces.IEndpointConfigurator callback, Context context, String environment) {
        this.callback = callback;
        this.environment = environment;
    }

    public void executeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (environment == null || environment.isEmpty()) {
                    callback.onEndpointConfiguratorFailed("No environment");
                } else {
                    callback.onEndpointConfiguratorComplete();
                }
            }
        });
    }
}
