package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/**
 * Result of the consume request: the token the game delivers the item on, and the product ids.
 */
public class NXToyConsumeResult extends NXToyResult {
    public NXToyConsumeResult() {
    }

    /**
     * Field names match the server's JSON keys because Gson maps by name.
     */
    public String stamp_token;
    public List<String> product_id;
}
