/*
 * Checks that the store entry point refuses to initialize until INTERNET and the billing
 * permission are granted, then initializes, reports success through the callback, exposes the
 * client id and a ticket, and that dispose undoes initialization. setUp disposes the store and
 * resets the vendor singleton because both keep state from one test to the next.
 */
package com.callalin.platform.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NexonStoreTest {

    private static final String BILLING = "com.android.vending.BILLING";
    private final List<NexonStore.Error> results = new ArrayList<>();
    private final NexonStore.InitializeCallback callback = new NexonStore.InitializeCallback() {
        @Override
        public void onInitialized(NexonStore.Error error) {
            results.add(error);
        }
    };

    @Before
    public void setUp() {
        NexonStore.dispose();
        BillingVendorManager.getInstance().reset();
    }

    @Test
    public void initializesWithTheManifestClientIdOnlyWithThePermissions() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Without the permissions initialize must throw NexonStoreException, leave the store
            // uninitialized and not call the callback, since only one result is seen later.
            NexonStore.initialize(app, callback);
            fail("initialize without the permissions must throw");
        } catch (NexonStoreException expected) {
        }
        assertFalse(NexonStore.isInitialized());

        // what installing the app grants for the manifest's permissions
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, BILLING);
        NexonStore.initialize(app, callback);

        assertEquals(1, results.size());
        // A null error in the single callback means success.
        assertNull(results.get(0));
        assertTrue(NexonStore.isInitialized());
        assertEquals("returners_client", NexonStore.getClientId());
        // Only the ticket's prefix is checked.
        assertTrue(NexonStore.getTicket().startsWith("ttc.ne1."));

        NexonStore.dispose();
        assertFalse(NexonStore.isInitialized());
    }
}
