// Part of the stand-in for the game's servers (see ToyStubServer): the push paths.
package com.callalin.stub.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Push, version 1 on the API server (/sdk/registerPush.nx, onPush, offPush, unregisterPush: one
 * on/off consent per account) and version 2 on the push server (/sdk/push/token, ack, click,
 * policy). A version 2 account is known once its device sent its token; until then its policy
 * answers 30000 (not registered npsn). A new device starts with ad ("1") and night ("2") push
 * refused and the game's one kind ("101") accepted; POST policy changes the values it names.
 */
public class PushRoutes implements ToyRoutes {

    private static final int NOT_REGISTERED_NPSN = 30000;
    private static final int UNKNOWN_ERROR = 120000;
    private static final int DEVICE_TOKEN_NOT_EXIST = 12004;
    private static final int PUSH_KEY_MISSING = 10005;

    /** The push state of one account. */
    public static class Device {
        /** Version 1: the push key sent by registerPush (the device's key), and the consent. */
        public String pushKey;
        public boolean pushOn;
        /** Version 2: the device's token and ids, and the consent by key. */
        public String pushToken;
        public String udid;
        public final Map<String, Boolean> push = new LinkedHashMap<>();
        public final Map<String, Boolean> kind = new LinkedHashMap<>();
        public int acks;
        public int clicks;
    }

    private static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("1", "Advertising push");
        NAMES.put("2", "Night push");
        NAMES.put("101", "Game news");
    }

    @Override
    public void register(RouteTable table) {
        // Version 1 (API server)
        table.bolt("POST", "/sdk/registerPush.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            String pushKey = call.param("pushKey");
            if (pushKey == null || pushKey.isEmpty()) {
                return Reply.error(PUSH_KEY_MISSING, "pushKey is missing.");
            }
            Device device = device(call, call.npsn);
            synchronized (call.state.pushDevices) {
                device.pushKey = pushKey;
            }
            return Reply.ok();
        });
        table.bolt("POST", "/sdk/unregisterPush.nx", NXToyCryptoType.COMMON, NXToyCryptoType.NONE, call -> {
            synchronized (call.state.pushDevices) {
                for (Device device : call.state.pushDevices.values()) {
                    if (device.pushKey != null && device.pushKey.equals(call.param("pushKey"))) {
                        device.pushKey = null;
                    }
                }
            }
            return Reply.ok();
        });
        table.bolt("POST", "/sdk/onPush.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> setPush(call, true));
        table.bolt("POST", "/sdk/offPush.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> setPush(call, false));

        // Version 2 (push server)
        table.push("POST", "/sdk/push/token", call -> {
            long npsn = call.state.npsnOfToken(call.param("npToken"));
            if (npsn == 0) {
                return Reply.error(NOT_REGISTERED_NPSN, "Not registered Npsn");
            }
            String pushToken = call.param("pushToken");
            if (pushToken == null || pushToken.isEmpty()) {
                return Reply.error(DEVICE_TOKEN_NOT_EXIST, "Passed device token is empty.");
            }
            Device device = device(call, npsn);
            synchronized (call.state.pushDevices) {
                device.pushToken = pushToken;
                device.udid = call.param("udid");
                for (String key : NAMES.keySet()) {
                    Map<String, Boolean> values = key.equals("101") ? device.kind : device.push;
                    if (!values.containsKey(key)) {
                        values.put(key, key.equals("101"));
                    }
                }
            }
            return Reply.ok();
        });
        table.push("POST", "/sdk/push/ack", call -> count(call, true));
        table.push("POST", "/sdk/push/click", call -> count(call, false));
        table.push("GET", "/sdk/push/policy", call -> {
            Device device = registered(call);
            if (device == null) {
                return Reply.error(NOT_REGISTERED_NPSN, "Not registered Npsn");
            }
            Map<String, Object> body = new LinkedHashMap<>();
            synchronized (call.state.pushDevices) {
                body.put("push", policies(device.push));
                body.put("kind", policies(device.kind));
            }
            return Reply.json(body);
        });
        table.push("POST", "/sdk/push/policy", call -> {
            Device device = registered(call);
            if (device == null) {
                return Reply.error(NOT_REGISTERED_NPSN, "Not registered Npsn");
            }
            synchronized (call.state.pushDevices) {
                copy(call.json.get("push"), device.push);
                copy(call.json.get("kind"), device.kind);
            }
            return Reply.ok();
        });
    }

    private static Reply setPush(Call call, boolean on) {
        Device device = device(call, call.npsn);
        synchronized (call.state.pushDevices) {
            device.pushOn = on;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", on ? "on" : "off");
        result.put("createdAt", format.format(new Date()));
        return Reply.ok(result);
    }

    private static Reply count(Call call, boolean ack) {
        long npsn = 0;
        synchronized (call.state.pushDevices) {
            for (Map.Entry<Long, Device> entry : call.state.pushDevices.entrySet()) {
                if (entry.getValue().udid != null && entry.getValue().udid.equals(call.param("udid"))) {
                    npsn = entry.getKey();
                }
            }
        }
        if (npsn == 0 || call.param("messageId") == null) {
            return Reply.error(UNKNOWN_ERROR, "Unknown device or message.");
        }
        Device device = device(call, npsn);
        synchronized (call.state.pushDevices) {
            if (ack) {
                device.acks++;
            } else {
                device.clicks++;
            }
        }
        return Reply.ok();
    }

    /** The device of the npToken in the query or body, if it sent its token. */
    private static Device registered(Call call) {
        long npsn = call.state.npsnOfToken(call.param("npToken"));
        synchronized (call.state.pushDevices) {
            Device device = call.state.pushDevices.get(npsn);
            return device == null || device.pushToken == null ? null : device;
        }
    }

    static Device device(Call call, long npsn) {
        synchronized (call.state.pushDevices) {
            Device device = call.state.pushDevices.get(npsn);
            if (device == null) {
                device = new Device();
                call.state.pushDevices.put(npsn, device);
            }
            return device;
        }
    }

    private static Map<String, Object> policies(Map<String, Boolean> values) {
        Map<String, Object> policies = new LinkedHashMap<>();
        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
            Map<String, Object> statement = new LinkedHashMap<>();
            statement.put("enable", entry.getValue());
            statement.put("name", NAMES.get(entry.getKey()));
            policies.put(entry.getKey(), statement);
        }
        Map<String, Object> section = new LinkedHashMap<>();
        section.put("policies", policies);
        return section;
    }

    private static void copy(JsonElement from, Map<String, Boolean> into) {
        if (from == null || !from.isJsonObject()) {
            return;
        }
        JsonObject object = from.getAsJsonObject();
        for (String key : object.keySet()) {
            if (into.containsKey(key)) {
                into.put(key, object.get(key).getAsBoolean());
            }
        }
    }
}
