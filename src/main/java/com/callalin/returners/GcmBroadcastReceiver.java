package com.callalin.returners;

import kr.co.callalin.npaccount.gcm.NXBaseGcmBroadcastReceiver;
import kr.co.callalin.npaccount.gcm.NXGcmIntentService;

/**
 * The game's GCM receiver: pushes from the account SDK go to its Unity push service.
 */
public class GcmBroadcastReceiver extends NXBaseGcmBroadcastReceiver {
    public GcmBroadcastReceiver() {
        // The base receiver is given the push service by class name.
        super(NXGcmIntentService.class.getName());
    }
}
