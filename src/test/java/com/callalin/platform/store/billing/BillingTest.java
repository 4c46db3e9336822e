/*
 * Runs the billing flows against a local stub server and the vendor singleton: product lookup, a
 * payment that fails at the vendor check, one left unpaid, one paid and consumed, one whose
 * consume step the server rejects, and restoring purchases the vendor still holds. Each test sets
 * the vendor's products and paid flag, starts a request, waits for its callback, then inspects the
 * stamps the server recorded and the vendor inventory. setUp grants the permissions store
 * initialization needs, starts the server, initializes the postman, preferences and session, and
 * resets store and vendor; tearDown undoes the same.
 */
package com.callalin.platform.store.billing;

import static kr.co.callalin.npaccount.HubTestBase.idle;
import static kr.co.callalin.npaccount.HubTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyIssueRequest;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;
import com.callalin.stub.server.Reply;
import com.callalin.stub.server.StoreRoutes;
import com.callalin.stub.server.ToyStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * User id sent with the payments, stamps and restore in these tests.
     */
    private static final String USER = "1000001";
    private final BillingVendorManager vendor = BillingVendorManager.getInstance();
    /**
     * Every payment callback adds here; each test expects exactly one entry.
     */
    private final List<Transaction> completed = new ArrayList<>();
    private final Billing.RequestPaymentCallback paymentCallback = new Billing.RequestPaymentCallback() {
        @Override
        public void onRequestPaymentCompleted(Transaction transaction) {
            completed.add(transaction);
        }
    };
    private ToyStubServer server;
    private Activity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, "com.android.vending.BILLING");
        server = ToyStubServer.start();
        NXToyRequestPostman.getInstance().initialize(app);
        NXToyCommonPreferenceController.getInstance().initialize(app);
        NXToySessionManager.getInstance().initialize(app);
        // Store and vendor are singletons, so they are disposed and reset before the store is
        // initialized again.
        NexonStore.dispose();
        vendor.reset();
        NexonStore.initialize(app, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ToyStubServer.stop();
        NexonStore.dispose();
        vendor.reset();
    }

    @Test
    public void requestProductsReturnsTheVendorsProductsAndMarksTheOthersInvalid() {
        vendor.setProducts(Arrays.asList(new SkuDetails("gem_100", 1200000000L, "KRW")));
        final List<Product> products = new ArrayList<>();

        // The callback must run before requestProducts returns, as products is read right after.
        // Products the vendor knows come first even though gem_999 was asked for first, and the
        // unknown gem_999 follows marked invalid.
        Billing.requestProducts(Arrays.asList("gem_999", "gem_100"), new Billing.RequestProductsCallback() {
            @Override
            public void onRequestProductsCompleted(List<Product> productList, Error error) {
                assertNull(error);
                products.addAll(productList);
            }
        });

        assertEquals(2, products.size());
        assertEquals("gem_100", products.get(0).getProductId());
        assertTrue(products.get(0).isValid());
        assertEquals("gem_999", products.get(1).getProductId());
        assertFalse(products.get(1).isValid());
    }

    @Test
    public void aProductTheVendorDoesNotKnowFailsAtTheCheckAndSendsNothing() {
        Billing.requestPayment(new PaymentInfo("gem_100").setUserId(USER), activity, paymentCallback);

        // No product is set on the vendor, so the check fails with
        // BillingVendorItemUnavailableError; settling confirms the callback fires once and no
        // stamp reached the server.
        settle();
        assertEquals(1, completed.size());
        assertEquals(Transaction.State.Failed, completed.get(0).getState());
        assertEquals(Constants.ErrorCode.BillingVendorItemUnavailableError.getValue(), completed.get(0).getError().getCode());
        assertTrue(server.state().stamps.isEmpty());
        assertProgressBarGone();
    }

    @Test
    public void anUnpaidPurchaseIsCanceledAtTheServer() {
        vendor.setProducts(Arrays.asList(new SkuDetails("gem_100", 1200000000L, "KRW")));

        Billing.requestPayment(new PaymentInfo("gem_100").setUserId(USER), activity, paymentCallback);

        // With the vendor's paid flag off, the purchase ends Canceled and the stamp issued on the
        // server is marked CANCELED.
        waitForPayment();
        assertEquals(Transaction.State.Canceled, completed.get(0).getState());
        assertEquals(StoreRoutes.CANCELED, server.state().stamps.get(0).txStatus);
        assertProgressBarGone();
    }

    @Test
    public void aPaidPurchaseIsIssuedPurchasedAndConsumedForItsStampToken() throws Exception {
        vendor.setProducts(Arrays.asList(new SkuDetails("gem_100", 1200000000L, "KRW")));
        vendor.setPaid(true);

        // The item id travels into the stamp's payload, checked below along with the price.
        Billing.requestPayment(new PaymentInfo("gem_100").setUserId(USER).setItemId("item-7"), activity, paymentCallback);

        waitForPayment();
        Transaction transaction = completed.get(0);
        StoreRoutes.Stamp stamp = server.state().stamps.get(0);
        assertEquals(Transaction.State.PaymentCompleted, transaction.getState());
        assertNull(transaction.getError());
        assertEquals(StoreRoutes.CONSUMED, stamp.txStatus);
        assertEquals(stamp.stampToken, transaction.getStampToken());
        // The stamp payload is Base64-encoded JSON; price must be the SkuDetails amount as a
        // string and item_id the one given in PaymentInfo.
        JSONObject stampPayload = new JSONObject(new String(android.util.Base64.decode(stamp.stampPayload, 0), "UTF-8"));
        assertEquals("1200000000", stampPayload.getString("price"));
        assertEquals("item-7", stampPayload.getString("item_id"));
        // Consuming removes the purchase from the vendor inventory.
        assertTrue(inventory().isEmpty());
        assertProgressBarGone();
    }

    @Test
    public void aFailedServerStepEndsFailedWithItsError() {
        vendor.setProducts(Arrays.asList(new SkuDetails("gem_100", 1200000000L, "KRW")));
        vendor.setPaid(true);
        // Replacing only the consume route with an error makes that step fail; its code and
        // message must reach the transaction unchanged and no stamp token is handed out.
        server.routes().store("POST", "/sdk/v1/consume", call -> Reply.error(24705, "exceed limit of purchase"));

        Billing.requestPayment(new PaymentInfo("gem_100").setUserId(USER), activity, paymentCallback);

        waitForPayment();
        assertEquals(Transaction.State.Failed, completed.get(0).getState());
        assertEquals(24705, completed.get(0).getError().getCode());
        assertEquals("exceed limit of purchase", completed.get(0).getError().getMessage());
        assertNull(completed.get(0).getStampToken());
        assertProgressBarGone();
    }

    @Test
    public void restoreFinishesVendorHeldPurchasesThenRefreshesTheStampTokens() {
        vendor.setProducts(Arrays.asList(new SkuDetails("gem_100", 1200000000L, "KRW"),
                new SkuDetails("gem_200", 2200000000L, "KRW")));
        vendor.setPaid(true);
        // a purchase the app stopped after (stamp issued, paid at the store) and a promotion-code
        // purchase made in the store app (no stamp)
        buyAtTheStore("gem_100", issueStamp("gem_100"));
        buyAtTheStore("gem_200", null);
        final List<Transaction> restored = new ArrayList<>();

        Billing.restore(USER, new Billing.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> list) {
                restored.addAll(list);
            }
        });

        // Restore reports through a callback, so the test waits for it; afterwards both purchases
        // are consumed and each restored transaction holds the token of the stamp at the same
        // index.
        waitFor(() -> !restored.isEmpty());
        assertTrue(inventory().isEmpty());
        List<StoreRoutes.Stamp> stamps = server.state().stamps;
        assertEquals(2, restored.size());
        assertEquals("promotion", stamps.get(1).issueType);
        for (int i = 0; i < 2; i++) {
            assertEquals(Transaction.State.PaymentCompleted, restored.get(i).getState());
            assertEquals(stamps.get(i).stampToken, restored.get(i).getStampToken());
        }
        // Product ids are compared as sets, so this check does not fix the order of the two
        // transactions.
        assertEquals(new HashSet<>(Arrays.asList("gem_100", "gem_200")),
                new HashSet<>(Arrays.asList(restored.get(0).getProductId(), restored.get(1).getProductId())));
    }

    /**
     * Asks the server for a stamp directly, as a payment would, and returns its payload for use as
     * the vendor's developer payload.
     */
    private String issueStamp(String productId) {
        final List<NXToyResult> results = new ArrayList<>();
        NXToyRequestPostman.getInstance().postRequest(new NXToyIssueRequest(USER, productId, NexonStore.getClientId(),
                new JSONObject(), new JSONObject(), new JSONObject(), "normal"), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                results.add(result);
            }
        });
        waitFor(() -> !results.isEmpty());
        return ((NXToyIssueResult) results.get(0)).payload;
    }

    /**
     * Buys straight from the vendor without going through Billing, so the purchase stays
     * unconsumed in the inventory; a vendor failure aborts the test.
     */
    private void buyAtTheStore(String productId, String developerPayload) {
        vendor.purchaseProduct(activity, productId, developerPayload, new BillingVendorManager.IABPurchaseCallback() {
            @Override
            public void onFailed(Constants.ErrorCode error) {
                throw new AssertionError(error);
            }

            @Override
            public void onSuccess(VendorPurchase purchase) {
            }
        });
    }

    /**
     * The callback must run before queryInventory returns, or the list comes back empty.
     */
    private List<VendorPurchase> inventory() {
        final List<VendorPurchase> owned = new ArrayList<>();
        vendor.queryInventory(new BillingVendorManager.IABQueryInventoryCallback() {
            @Override
            public void onResult(List<VendorPurchase> purchases) {
                owned.addAll(purchases);
            }
        });
        return owned;
    }

    /**
     * The latest dialog is taken to be the progress bar; it must exist and be dismissed.
     */
    private void assertProgressBarGone() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(dialog.isShowing());
    }

    /** Waits for the payment callback, then lets a while pass to see it is not called again. */
    private void waitForPayment() {
        waitFor(() -> !completed.isEmpty());
        settle();
        assertEquals(1, completed.size());
    }

    /**
     * Repeats idle ten times so that steps posted by earlier steps also get their turn.
     */
    private void settle() {
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }
}
