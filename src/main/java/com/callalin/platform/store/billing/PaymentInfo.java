/*
 * Holds the caller-supplied details of a payment request: a product id given at construction, plus
 * optional user, item, character and metadata fields and JSON payload fields. Every setter returns
 * this instance so calls can be chained. Every field except productId stays null until set.
 * toString joins all fields as label:value pairs for logging and prints null for unset ones.
 */
package com.callalin.platform.store.billing;

import org.json.JSONObject;

public class PaymentInfo {
    private String productId;
    private String userId;
    /**
     * The JSON objects are kept by reference, so later changes the caller makes to them show
     * through here.
     */
    private JSONObject meta;
    private JSONObject servicePayload;
    private String itemId;
    private String characterId;
    /**
     * Unlike meta and servicePayload, this metadata is kept as plain text.
     */
    private String mapClientMetadata;

    public PaymentInfo (String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getUserId() {
        return this.userId;
    }

    public JSONObject getMeta() {
        return this.meta;
    }

    public JSONObject getServicePayload() {
        return this.servicePayload;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getCharacterId() {
        return this.characterId;
    }

    public String getMapClientMetadata() {
        return this.mapClientMetadata;
    }

    public PaymentInfo setProductId(String productId) {
        this.productId = productId;

        return this;
    }

    public PaymentInfo setUserId(String userId) {
        this.userId = userId;

        return this;
    }

    public PaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;

        return this;
    }

    public PaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;

        return this;
    }

    public PaymentInfo setItemId(String itemId) {
        this.itemId = itemId;

        return this;
    }

    public PaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;

        return this;
    }

    public PaymentInfo setMapClientMetadata(String mapClientMetadata) {
        this.mapClientMetadata = mapClientMetadata;

        return this;
    }

    @Override
    public String toString() {
        // For example, after new PaymentInfo("gem_100").setUserId("u1") the result begins
        // "productId:gem_100, userId:u1, meta:null".
        String info = "";

        info += "productId:" + this.productId;
        info += ", userId:" + this.userId;
        info += ", meta:" + this.meta;
        info += ", servicePayload:" + this.servicePayload;
        info += ", itemId:" + this.itemId;
        info += ", characterId:" + this.characterId;
        info += ", mapClientMetadata:" + this.mapClientMetadata;

        return info;
    }
}
