// Part of the stand-in for the game's servers (see ToyStubServer): the analytics and stats paths.
package com.callalin.stub.server;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The analytics server of the signal module (NxSignal: /api/create_sig, /api/raw) and the stats
 * collector of NexonLog (/client.all, its funnel and stats sends). Received event batches and
 * stats logs are recorded in the state for tests to read.
 */
public class AnalyticsRoutes implements ToyRoutes {

    @Override
    public void register(RouteTable table) {
        // {"api_key":..., "nexon_device_id":...} -> {"sig":...}
        table.plain("POST", "/api/create_sig", call -> {
            String nexonDeviceId = call.param("nexon_device_id");
            if (nexonDeviceId == null || nexonDeviceId.isEmpty()) {
                return Reply.status(400, error("nexon_device_id is missing"));
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("sig", signatureFor(nexonDeviceId));
            return Reply.json(body);
        });
        // {"nxa":appId, "nxenv":env, "nxv":1, "e":[event, ...]} -> 200
        table.plain("POST", "/api/raw", call -> {
            JsonElement events = call.json.get("e");
            if (events == null || !events.isJsonArray()) {
                return Reply.status(400, error("e is missing"));
            }
            synchronized (call.state.analyticsBatches) {
                call.state.analyticsBatches.add(call.json);
            }
            return Reply.json(new LinkedHashMap<String, Object>());
        });
        // "json=<log JSON>" (not URL-encoded) -> 200
        table.plain("POST", "/client.all", call -> {
            String text = new String(call.body, StandardCharsets.UTF_8);
            if (!text.startsWith("json=")) {
                return Reply.status(400, error("json is missing"));
            }
            synchronized (call.state.statsLogs) {
                call.state.statsLogs.add(text.substring("json=".length()));
            }
            return Reply.json(new LinkedHashMap<String, Object>());
        });
    }

    /** The signature the stand-in gives a device. */
    public static String signatureFor(String nexonDeviceId) {
        return "sig-" + nexonDeviceId;
    }

    private static Map<String, Object> error(String text) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", text);
        return body;
    }
}
