/*
 * Drives the analytics module end to end under Robolectric: each test calls
 * NPMapWrapper.initialize, reports events, then polls the local server's recorded batches until a
 * matching event arrives. setUp and tearDown restart the analytics library with
 * NxSignalRestart.restart and start or stop the server, so each test starts with its own server
 * state and a freshly started library. The lookup helpers share one path: awaitBatch scans
 * server.state().analyticsBatches under its lock inside waitFor, optionally flushing the internal
 * dispatch queue first, and find then picks the matching event out of that batch's "e" array.
 * stored and storedArray read the events file the library writes to the app's files directory, so
 * tests can see what sits queued or in flight on disk.
 */
package kr.co.callalin.npaccount.stats;

import static kr.co.callalin.npaccount.HubTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Build;
import android.util.Base64;

import com.callalin.stub.server.AnalyticsRoutes;
import com.callalin.stub.server.Reply;
import com.callalin.stub.server.ToyStubServer;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlevel.nxsignal.NxSignalRestart;
import com.lanlevel.nxsignal.adapters.NxAdapterSignal;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.queue.DispatchQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * The analytics module as NPAccount starts it (NPMapWrapper.initialize at init), against the
 * stand-in analytics server.
 */
@RunWith(RobolectricTestRunner.class)
public class NPMapWrapperTest {

    /**
     * Started fresh in setUp; tests can replace its routes mid-test, and its state records every
     * batch posted to it.
     */
    private ToyStubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Restarting before each test, as the restart tests also do mid-test, makes the test's
        // initialize call behave as the first start of a new process.
        NxSignalRestart.restart();
        server = ToyStubServer.start();
        // setup() takes the activity through create, start and resume; its preferences and files
        // directory are what the device-id checks and stored() read.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        ToyStubServer.stop();
        NxSignalRestart.restart();
    }

    @Test
    public void startFetchesTheSignatureAndReleasesTheHeldLaunchEvent() {
        NPMapWrapper.initialize(activity);

        // The whole batch is kept because nxa and nxenv are checked on the batch object, while
        // partner_id and the ids are checked on the launch event inside it.
        JsonObject batch = awaitBatch(e -> is(e, "launch_f", "launch_type", "APP_OPEN"));
        JsonObject launch = find(batch, e -> is(e, "launch_f", "launch_type", "APP_OPEN"));
        // the configuration from the asset and the manifest's environment and service key
        assertEquals("returners_game", batch.get("nxa").getAsString());
        assertEquals("prod", batch.get("nxenv").getAsString());
        assertEquals("returners", launch.get("partner_id").getAsString());
        assertEquals("1000", launch.get("toy_service_id").getAsString());
        // the device ids, made and kept in the preferences, and the server's signature
        String deviceId = activity.getSharedPreferences("NxPersistentStorage", 0).getString("nexon_device_id", null);
        assertNotNull(deviceId);
        assertEquals(deviceId, launch.get("nexon_device_id").getAsString());
        assertEquals("aaid", launch.get("platform_device_id_type").getAsString());
        // signatureFor derives the expected value from the device id, so equality shows the launch
        // carries the signature the server handed back for this device.
        assertEquals(AnalyticsRoutes.signatureFor(deviceId), launch.get("signature").getAsString());
    }

    @Test
    public void eventsAreStampedStoredAndSentInBatches() throws Exception {
        NPMapWrapper.initialize(activity);
        JsonObject open = awaitEvent(e -> is(e, "launch_f", "launch_type", "APP_OPEN"));

        // Set before both reports, so the quest and the purchase events each carry world=w1
        // without passing it themselves.
        NPMapWrapper.setFieldDefaultValues(new JSONObject().put("world", "w1"));
        NPMapWrapper.reportCustomEvent("quest_f", new JSONObject().put("quest", 7));
        // stored at once; not a trigger, so it waits for the next batch, which the purchase sends
        waitFor(() -> stored().toString().contains("quest_f"));
        NPMapWrapper.reportRevenueEvent("gem_100", "$0.99", "en_US", "receipt-1", "google", "iap", null);

        JsonObject batch = awaitBatch(e -> is(e, "purchase_f", null, null));
        JsonObject quest = find(batch, e -> is(e, "quest_f", null, null));
        JsonObject purchase = find(batch, e -> is(e, "purchase_f", null, null));
        assertEquals(7, quest.get("quest").getAsInt());
        assertEquals("gem_100", purchase.get("iap_sku").getAsString());
        for (JsonObject event : new JsonObject[] {quest, purchase}) {
            assertEquals("w1", event.get("world").getAsString());
            // Exact equality with delta 0: with no idle gap, every event shares the session value
            // of the launch.
            assertEquals(open.get("session_id").getAsDouble(), event.get("session_id").getAsDouble(), 0.0);
            assertTrue(event.get("app_ts").getAsDouble() >= open.get("app_ts").getAsDouble());
            assertEquals(Build.MODEL, event.get("device_model").getAsString());
            assertEquals(open.get("signature").getAsString(), event.get("signature").getAsString());
        }
        // saved again after the answer
        awaitStoredEmpty();

        // the login after sign-in carries the npsn
        NPMapWrapper.setNpsn("1000123");
        // setNpsn alone triggers a second launch_f, this time typed LOGIN.
        JsonObject login = awaitEvent(e -> is(e, "launch_f", "launch_type", "LOGIN"));
        assertEquals("1000123", login.get("npsn").getAsString());
    }

    @Test
    public void aServerErrorPutsTheBatchBackInTheQueue() {
        NPMapWrapper.initialize(activity);
        awaitEvent(e -> is(e, "launch_f", null, null));
        AtomicInteger refused = new AtomicInteger();
        // Replaces the analytics upload route with one that counts each attempt and answers 503
        // with an empty body.
        server.routes().plain("POST", "/api/raw", call -> {
            refused.incrementAndGet();
            return Reply.status(503, new HashMap<String, Object>());
        });

        NPMapWrapper.reportRevenueEvent("gem_100", "$0.99", "en_US", "receipt-2", "google", "iap", null);
        waitFor(() -> refused.get() > 0);
        // saved with the next event: the refused purchase is back in the queue, not in flight
        NPMapWrapper.reportCustomEvent("after_f", null);
        // Both conditions must hold in one reading of the file: the refused purchase and the new
        // event share the queue, and nothing is left marked in flight.
        waitFor(() -> storedArray("queue").toString().contains("receipt-2") && storedArray("queue").toString().contains("after_f")
                && storedArray("inflight").size() == 0);

        // Registering the normal routes again lets later uploads be accepted.
        new AnalyticsRoutes().register(server.routes());
        flushUntilEvent(e -> is(e, "after_f", null, null));
        // Checked by receipt id, so the purchase that arrives is the one refused earlier and now
        // retried from the queue.
        assertEquals("receipt-2", awaitEvent(e -> is(e, "purchase_f", null, null)).get("receipt_id").getAsString());
    }

    @Test
    public void storedEventsAreSentAfterARestart() throws Exception {
        NPMapWrapper.initialize(activity);
        String deviceId = awaitEvent(e -> is(e, "launch_f", null, null)).get("nexon_device_id").getAsString();
        NPMapWrapper.reportCustomEvent("kept_f", new JSONObject().put("n", 1));
        waitFor(() -> stored().toString().contains("kept_f"));

        // the process ends before the batch is sent; the next start reloads it
        NxSignalRestart.restart();
        // A second activity in the same test shares the files directory and preferences, so this
        // start finds the saved event and device id; create() is enough for initialize.
        NPMapWrapper.initialize(Robolectric.buildActivity(Activity.class).create().get());

        assertEquals(1, awaitEvent(e -> is(e, "kept_f", null, null)).get("n").getAsInt());
        // the second start's launch keeps the device id
        waitFor(() -> events(e -> is(e, "launch_f", "launch_type", "APP_OPEN")).size() == 2);
        for (JsonObject open : events(e -> is(e, "launch_f", "launch_type", "APP_OPEN"))) {
            assertEquals(deviceId, open.get("nexon_device_id").getAsString());
        }
    }

    @Test
    public void afterTheAdTrackingOptOutTheAdvertisingIdIsNoLongerSent() throws Exception {
        NPMapWrapper.initialize(activity);
        String advertisingId = awaitEvent(e -> is(e, "launch_f", "launch_type", "APP_OPEN")).get("platform_device_id").getAsString();

        // the user limits ad tracking before the next start
        NxSignalRestart.restart();
        // The flag is static and read on each advertising-id lookup, so it is set after the
        // restart and before the second initialize.
        AdvertisingIdClient.setLimitAdTrackingEnabled(true);
        try {
            NPMapWrapper.initialize(Robolectric.buildActivity(Activity.class).create().get());
            waitFor(() -> events(e -> is(e, "launch_f", "launch_type", "APP_OPEN")).size() == 2);
            // Index 1 is the second start's launch, since events returns matches in the order
            // batches were received.
            JsonObject open = events(e -> is(e, "launch_f", "launch_type", "APP_OPEN")).get(1);
            assertEquals("custom", open.get("platform_device_id_type").getAsString());
            assertNotEquals(advertisingId, open.get("platform_device_id").getAsString());
        } finally {
            // Reset in finally because the static flag would otherwise leak into later tests even
            // when an assertion fails.
            AdvertisingIdClient.setLimitAdTrackingEnabled(false);
        }
    }

    @Test
    public void aNewSessionStartsAfterTheIdleTime() {
        NPMapWrapper.initialize(activity);
        JsonObject open = awaitEvent(e -> is(e, "launch_f", null, null));

        NPMapWrapper.reportCustomEvent("soon_f", null);
        // The timestamp is in seconds as a double, per the division by 1000.0; moving it 301
        // seconds back makes later_f follow an idle gap, while soon_f was reported before it.
        NxSDKGeneratedValues.getInstance().storeLastEventSentTimestamp(System.currentTimeMillis() / 1000.0 - 301);
        NPMapWrapper.reportCustomEvent("later_f", null);
        waitFor(() -> stored().toString().contains("later_f"));

        JsonObject later = flushUntilEvent(e -> is(e, "later_f", null, null));
        double session = open.get("session_id").getAsDouble();
        assertEquals(session, awaitEvent(e -> is(e, "soon_f", null, null)).get("session_id").getAsDouble(), 0.0);
        assertNotEquals(session, later.get("session_id").getAsDouble(), 0.0);
        // The new session's id equals the app_ts of the event that opened it.
        assertEquals(later.get("app_ts").getAsDouble(), later.get("session_id").getAsDouble(), 0.0);
    }

    @Test
    public void theMapGettersAndTheBase64ClientMetadata() throws Exception {
        NPMapWrapper.initialize(activity);
        JsonObject open = awaitEvent(e -> is(e, "launch_f", null, null));
        NPMapWrapper.setFieldDefaultValues(new JSONObject().put("world", "w1"));

        String deviceId = NPMapWrapper.getNexonDeviceId();
        assertEquals(open.get("nexon_device_id").getAsString(), deviceId);
        assertEquals("w1", NPMapWrapper.getFieldDefaultValues().getString("world"));
        // Decodes with Base64.DEFAULT, reads the bytes as UTF-8 and parses the result as a JSON
        // object.
        JSONObject metadata = new JSONObject(new String(Base64.decode(NPMapWrapper.base64JSONClientMetadata(), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals(deviceId, metadata.getString("nexon_device_id"));
        assertEquals(AnalyticsRoutes.signatureFor(deviceId), metadata.getString("signature"));
        // The plain variant returns the same metadata as an unencoded JSON string.
        assertEquals(deviceId, new JSONObject(NPMapWrapper.getJsonClientMetadata()).getString("nexon_device_id"));
    }

    /**
     * Matches on event_type; with key null only the type counts, otherwise the key must be present
     * and its string value equal value, so value must be non-null then. Example: is(e, "launch_f",
     * "launch_type", "LOGIN") accepts only login launches.
     */
    private static boolean is(JsonObject event, String type, String key, String value) {
        return type.equals(event.get("event_type").getAsString())
                && (key == null || event.has(key) && value.equals(event.get(key).getAsString()));
    }

    private static JsonObject find(JsonObject batch, Predicate<JsonObject> match) {
        for (JsonElement event : batch.getAsJsonArray("e")) {
            if (match.test(event.getAsJsonObject())) {
                return event.getAsJsonObject();
            }
        }
        // fail throws an AssertionError, so the null below is never returned.
        fail("no such event in " + batch);
        return null;
    }

    /** The first batch the stand-in received with a matching event. */
    private JsonObject awaitBatch(Predicate<JsonObject> match) {
        return awaitBatch(match, false);
    }

    /** The first matching event the stand-in received, in any batch. */
    private JsonObject awaitEvent(Predicate<JsonObject> match) {
        return find(awaitBatch(match, false), match);
    }

    /** As awaitEvent, flushing the pending batches (instead of waiting the 60 s between them). */
    private JsonObject flushUntilEvent(Predicate<JsonObject> match) {
        return find(awaitBatch(match, true), match);
    }

    /** Every matching event the stand-in received. */
    private List<JsonObject> events(Predicate<JsonObject> match) {
        List<JsonObject> events = new ArrayList<>();
        // Locked on the same list the server appends to, so iteration cannot overlap a new batch
        // being added.
        synchronized (server.state().analyticsBatches) {
            for (JsonObject batch : server.state().analyticsBatches) {
                for (JsonElement event : batch.getAsJsonArray("e")) {
                    if (match.test(event.getAsJsonObject())) {
                        events.add(event.getAsJsonObject());
                    }
                }
            }
        }
        return events;
    }

    private JsonObject awaitBatch(Predicate<JsonObject> match, boolean flush) {
        // A one-slot array, because the lambda cannot assign a local variable of the enclosing
        // method.
        JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            if (flush) {
                // Flushing on each poll sends any pending batch at once; this is the library's
                // internal serial queue, looked up by its key.
                DispatchQueue.getQueueWithKey(NxAdapterSignal.kInternalQueueName, DispatchQueue.DrainStrategy.SERIAL).flush();
            }
            synchronized (server.state().analyticsBatches) {
                for (JsonObject batch : server.state().analyticsBatches) {
                    for (JsonElement event : batch.getAsJsonArray("e")) {
                        if (match.test(event.getAsJsonObject())) {
                            // The first batch in arrival order holding a match wins, even if later
                            // batches match as well.
                            found[0] = batch;
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** The stored events file: {"inflight":[...],"queue":[...]} (empty object before the first save). */
    private JsonObject stored() {
        // Lives in the activity's files directory, so a second activity in the same test sees the
        // same file.
        File file = new File(activity.getFilesDir(), "NxStorage.NxEvents.json");
        try {
            return file.exists() ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            // A parse failure yields an empty object, so a polling check just fails this round and
            // retries.
            return new JsonObject(); // caught mid-write
        }
    }

    private com.google.gson.JsonArray storedArray(String key) {
        JsonObject stored = stored();
        // A missing key yields an empty array, so size checks read zero before the first save.
        return stored.has(key) ? stored.getAsJsonArray(key) : new com.google.gson.JsonArray();
    }

    /** Waits until the stored file holds no queued or in-flight event (saved after the server's answer). */
    private void awaitStoredEmpty() {
        // Requiring the queue key rules out the empty object returned before any save, which would
        // otherwise look like an empty store.
        waitFor(() -> stored().has("queue") && storedArray("queue").size() == 0 && storedArray("inflight").size() == 0);
    }
}
