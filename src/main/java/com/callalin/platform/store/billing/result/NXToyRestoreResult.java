package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/**
 * Result of the restore request: the user's stamps that are not finished yet.
 */
public class NXToyRestoreResult extends NXToyResult {
    public NXToyRestoreResult() {
    }

    /**
     * This is null, not an empty list, when the answer has no restore_stamps key.
     */
    public List<RestoreStamp> restore_stamps;

    /**
     * It is static so Gson can build it without an outer instance.
     */
    public static class RestoreStamp {
        /** The stamp's transaction state (Transaction.State value). */
        public int tx_status;
        public String stamp_id;
        public List<String> product_ids;
        /** base64 of the JSON the game gave at issue. */
        public String service_payload;
        /** base64 of the JSON the store gave at issue. */
        public String stamp_payload;

        @Override
        public String toString() {
            // The payloads print still base64-encoded.
            return "RestoreStamp{tx_status=" + tx_status + ", stamp_id=" + stamp_id + ", product_ids=" + product_ids
                    + ", service_payload=" + service_payload + ", stamp_payload=" + stamp_payload + "}";
        }
    }
}
