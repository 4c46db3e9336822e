// Part of the stand-in for the game's servers (see ToyStubServer): the store's stamp server.
package com.callalin.stub.server;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The store paths (/sdk/v1/issue, purchase, consume, cancel, restore, enter). A stamp is issued
 * for a product (tx_status 10), bound to the store's purchase data (20), consumed for a stamp
 * token (30) or canceled by the user (93). Nothing tells this server that the game delivered an
 * item, so a consumed stamp stays listed at 30 for restore, whose consume of type "restore"
 * gives it a fresh token. Errors are 400 {error_code,error,error_description} with the codes of
 * the store SDK's Constants.ErrorCode (24702, 24703, 24706, 29013); a missing parameter is 10005.
 */
public class StoreRoutes implements ToyRoutes {

    public static final int ISSUED = 10;
    public static final int PURCHASED = 20;
    public static final int CONSUMED = 30;
    public static final int CANCELED = 93;

    private static final int ALREADY_CONSUMED_RECEIPT = 24702;
    private static final int PURCHASE_CANCELED = 24703;
    private static final int NOT_FOUND_STAMP_ID = 24706;
    private static final int INVALID_TRANSACTION_FLOW = 29013;

    /** One stamp; the base64 fields are kept as the client sent them. */
    public static class Stamp {
        public String stampId;
        public String userId;
        public String productId;
        public String issueType;
        public String servicePayload;
        public String stampPayload;
        public String purchaseData;
        public String stampToken;
        public int txStatus;
    }

    @Override
    public void register(RouteTable table) {
        table.store("POST", "/sdk/v1/issue", call -> {
            String missing = missing(call, "user_id", "product_id", "client_id", "issue_type");
            if (missing != null) {
                return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "missing " + missing);
            }
            Stamp stamp = new Stamp();
            stamp.stampId = UUID.randomUUID().toString().replace("-", "");
            stamp.userId = call.param("user_id");
            stamp.productId = call.param("product_id");
            stamp.issueType = call.param("issue_type");
            stamp.servicePayload = call.param("service_payload");
            stamp.stampPayload = call.param("stamp_payload");
            stamp.txStatus = ISSUED;
            synchronized (call.state.stamps) {
                call.state.stamps.add(stamp);
            }
            // the developer payload the store carries with the purchase
            JsonObject payload = new JsonObject();
            payload.addProperty("stamp_id", stamp.stampId);
            payload.addProperty("service_payload", decode(stamp.servicePayload));
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("stamp_id", stamp.stampId);
            body.put("payload", encode(payload.toString()));
            return Reply.json(body);
        });

        table.store("POST", "/sdk/v1/purchase", call -> {
            String missing = missing(call, "stamp_id", "purchase_data");
            if (missing != null) {
                return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "missing " + missing);
            }
            String purchaseData = call.param("purchase_data");
            synchronized (call.state.stamps) {
                Stamp stamp = find(call.state.stamps, call.param("stamp_id"));
                if (stamp == null) {
                    return Reply.error(NOT_FOUND_STAMP_ID, "can not find stamp id");
                }
                if (stamp.txStatus == CANCELED) {
                    return Reply.error(PURCHASE_CANCELED, "purchase canceled in receipt");
                }
                if (stamp.txStatus == CONSUMED) {
                    return Reply.error(ALREADY_CONSUMED_RECEIPT, "already consumed receipt");
                }
                for (Stamp other : call.state.stamps) {
                    if (other != stamp && purchaseData.equals(other.purchaseData)) {
                        return Reply.error(ALREADY_CONSUMED_RECEIPT, "already consumed receipt");
                    }
                }
                if (stamp.txStatus == PURCHASED && !purchaseData.equals(stamp.purchaseData)) {
                    return Reply.error(INVALID_TRANSACTION_FLOW, "transaction flow is invalid");
                }
                if (!stamp.productId.equals(productOf(purchaseData))) {
                    return Reply.error(INVALID_TRANSACTION_FLOW, "the receipt is not for the stamp's product");
                }
                stamp.purchaseData = purchaseData;
                stamp.txStatus = PURCHASED;
                return Reply.json(Collections.singletonMap("stamp_id", stamp.stampId));
            }
        });

        table.store("POST", "/sdk/v1/consume", call -> {
            String missing = missing(call, "stamp_id", "consume_type");
            if (missing != null) {
                return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "missing " + missing);
            }
            boolean restore = "restore".equals(call.param("consume_type"));
            synchronized (call.state.stamps) {
                Stamp stamp = find(call.state.stamps, call.param("stamp_id"));
                if (stamp == null) {
                    return Reply.error(NOT_FOUND_STAMP_ID, "can not find stamp id");
                }
                // a normal consume takes a purchased stamp; a restore consume refreshes a consumed one
                if (stamp.txStatus != (restore ? CONSUMED : PURCHASED)) {
                    return Reply.error(INVALID_TRANSACTION_FLOW, "transaction flow is invalid");
                }
                stamp.txStatus = CONSUMED;
                stamp.stampToken = UUID.randomUUID().toString();
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("stamp_id", stamp.stampId);
                body.put("stamp_token", stamp.stampToken);
                body.put("product_id", Collections.singletonList(stamp.productId));
                return Reply.json(body);
            }
        });

        table.store("POST", "/sdk/v1/cancel", call -> {
            String missing = missing(call, "stamp_id", "cancel_type");
            if (missing != null) {
                return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "missing " + missing);
            }
            synchronized (call.state.stamps) {
                Stamp stamp = find(call.state.stamps, call.param("stamp_id"));
                if (stamp == null) {
                    return Reply.error(NOT_FOUND_STAMP_ID, "can not find stamp id");
                }
                if (stamp.txStatus != ISSUED) {
                    return Reply.error(INVALID_TRANSACTION_FLOW, "transaction flow is invalid");
                }
                stamp.txStatus = CANCELED;
                return Reply.json(Collections.singletonMap("stamp_id", stamp.stampId));
            }
        });

        table.store("POST", "/sdk/v1/restore", call -> {
            String missing = missing(call, "user_id");
            if (missing != null) {
                return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "missing " + missing);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (call.state.stamps) {
                for (Stamp stamp : call.state.stamps) {
                    if (!stamp.userId.equals(call.param("user_id"))) {
                        continue;
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("tx_status", stamp.txStatus);
                    item.put("stamp_id", stamp.stampId);
                    item.put("product_ids", Collections.singletonList(stamp.productId));
                    item.put("service_payload", stamp.servicePayload);
                    item.put("stamp_payload", stamp.stampPayload);
                    list.add(item);
                }
            }
            return Reply.json(Collections.singletonMap("restore_stamps", list));
        });

        table.store("GET", "/sdk/v1/enter", call -> {
            String missing = missing(call, "client_id", "market_type");
            if (missing != null) {
                return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "missing " + missing);
            }
            return Reply.json(Collections.singletonMap("client_id", call.param("client_id")));
        });
    }

    private static String missing(Call call, String... names) {
        for (String name : names) {
            String value = call.param(name);
            if (value == null || value.isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static Stamp find(List<Stamp> stamps, String stampId) {
        for (Stamp stamp : stamps) {
            if (stamp.stampId.equals(stampId)) {
                return stamp;
            }
        }
        return null;
    }

    /** The product_id of the store's purchase data (base64 JSON), or null when unreadable. */
    private static String productOf(String purchaseData) {
        try {
            JsonObject json = JsonParser.parseString(decode(purchaseData)).getAsJsonObject();
            return json.has("product_id") ? json.get("product_id").getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String decode(String base64) {
        return base64 == null ? "" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
