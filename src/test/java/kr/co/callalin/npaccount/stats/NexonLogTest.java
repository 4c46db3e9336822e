/*
 * Sends two identical funnel logs and one login log through the log singleton and checks what the
 * test server collected. It runs straight under Robolectric, without the hub base, with its own
 * server started before each test and stopped after it. Each collected log must carry the service
 * ids, and the two kinds are told apart by their type field.
 */
package kr.co.callalin.npaccount.stats;

import static kr.co.callalin.npaccount.HubTestBase.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.callalin.stub.server.ToyStubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NexonLogTest {

    private ToyStubServer server;

    @Before
    public void setUp() {
        server = ToyStubServer.start();
    }

    @After
    public void tearDown() {
        // stop is static and shuts down the server that setUp started.
        ToyStubServer.stop();
    }

    @Test
    public void funnelAndStatsLogsReachTheCollectorAndAFunnelIsSentOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NexonLog.getInstance().sendFunnel(context, "tutorial_done", "{\"step\":3}");
        NexonLog.getInstance().sendFunnel(context, "tutorial_done", "{\"step\":3}");
        NexonLog.getInstance().sendNXLog(context, "Mobile_Login", "{\"result\":\"ok\"}");

        // the login log went out after both funnels; only one funnel is in
        waitFor(() -> logs().stream().anyMatch(log -> log.has("Mobile_Login")));
        assertEquals(2, logs().size());
        JsonObject funnel = null;
        JsonObject login = null;
        for (JsonObject log : logs()) {
            // the service key's first and fourth parts
            assertEquals("1000", log.get("toyServiceId").getAsString());
            assertEquals("returners_stats", log.get("serviceId").getAsString());
            // Each log carries its body under a key named like its type.
            if (log.get("type").getAsString().equals("Mobile_Funnel")) {
                funnel = log.getAsJsonObject("Mobile_Funnel");
            } else {
                login = log.getAsJsonObject("Mobile_Login");
            }
        }
        assertEquals("tutorial_done", funnel.get("funnelStageName").getAsString());
        // The funnel's info is sent as a JSON string but arrives as a nested object.
        assertEquals(3, funnel.getAsJsonObject("funnelInfo").get("step").getAsInt());
        assertEquals("ok", login.get("result").getAsString());
    }

    private List<JsonObject> logs() {
        List<JsonObject> logs = new ArrayList<>();
        // Logs are collected on other threads, so the list is read under its own lock and each
        // entry is parsed into a fresh list.
        synchronized (server.state().statsLogs) {
            for (String log : server.state().statsLogs) {
                logs.add(JsonParser.parseString(log).getAsJsonObject());
            }
        }
        return logs;
    }
}
