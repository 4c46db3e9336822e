/*
 * Carries one purchase through the billing states: product and stamp identifiers, vendor receipt
 * data, payloads, SKU details and any error. Package-private setters return this, which allows
 * chained construction as in Restore. Each setState call appends the state's numeric value to a
 * history list that toString prints. meta, service payload and stamp parameters are never null,
 * because the constructor and their setters substitute an empty JSON object for null.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import java.util.ArrayList;

import org.json.JSONObject;

public class Transaction {
    /**
     * The numeric values, not the ordinals, are what the transition history records. They are
     * spaced out, with Canceled at 93 and Failed at 99 set apart from the rest.
     */
    public enum State {
        Initialized(0),
        PromotionInitialized(2),
        RecoverInitailzed(3),

        VendorChecked(5),
        Issued(10),

        VendorPurchased(15),
        Purchased(20),
        VendorPreConsumed(29),
        Consumed(30),

        VendorPostConsumed(31),

        PaymentCompleted(35),
        Verified(40),

        Canceled(93),
        Failed(99);

        private final int value;

        private State(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * The constructor overwrites this default with its argument.
     */
    private State state = State.Initialized;

    private String productId;
    private String stampId;
    private String stampToken;
    private JSONObject meta;
    private JSONObject servicePayload;
    private String userId;
    private String purchaseData;
    private String payload;
    private SkuDetails product;
    private JSONObject stampParameters;
    private Error error;

    private ArrayList<Integer> stateTransitions;

    /**
     * The starting state goes through setState so that it becomes the first history entry; for
     * example, new Transaction(State.Consumed) starts with history [30]. Calling the three JSON
     * setters with null installs empty objects.
     */
    Transaction(State state) {
        this.state = state;

        setMeta(null);
        setServicePayload(null);
        setStampParameters(null);
        setState(state);
    }

    public State getState() {return this.state;}
    public String getProductId() {return this.productId;}
    public String getStampId() {return this.stampId;}
    public String getStampToken() {return this.stampToken;}
    public String getUserId() {return this.userId;}
    public JSONObject getMeta() {return this.meta;}
    public String getPurchaseData() {return this.purchaseData;}
    /**
     * Never throws for a missing payload, because the field always holds at least an empty object.
     */
    public String getServicePayloadString() {return this.servicePayload.toString();}
    public JSONObject getServicePayload() {return this.servicePayload;}
    public SkuDetails getProduct() {return this.product;}
    public Error getError() {return this.error;}
    public String getPayload(){return this.payload;}
    public JSONObject getStampParameters() { return this.stampParameters;}

    /* package */ Transaction setState(State state) {
        this.state = state;

        // The history list is created on first use, and each call appends even when the state is
        // unchanged, so setting VendorPurchased twice records [15, 15].
        if(stateTransitions == null) {
            stateTransitions = new ArrayList<Integer>();
        }
        stateTransitions.add(state.getValue());

        return this;
    }

    /* package */ Transaction setProductId(String productId) {
        this.productId = productId;

        return this;
    }

    /* package */ Transaction setStampId(String stampId) {
        this.stampId = stampId;

        return this;
    }

    /* package */ Transaction setStampToken(String stampToken) {
        this.stampToken = stampToken;

        return this;
    }

    /* package */ Transaction setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;

        return this;
    }

    /* package */ Transaction setProduct(SkuDetails product) {
        this.product = product;

        return this;
    }

    /* package */ Transaction setError(Constants.ErrorCode errorCode) {
        this.error = Error.createError(errorCode);

        return this;
    }

    /* package */ Transaction setError(Error error) {
        this.error = error;

        return this;
    }

    /* package */ Transaction setPayload(String payload) {
        this.payload = payload;

        return this;
    }

    /* package */ Transaction setUserId(String userId) {
        this.userId = userId;

        return this;
    }

    /* package */ Transaction setMeta(JSONObject meta) {
        this.meta = meta;

        if(this.meta == null) {
            this.meta = new JSONObject();
        }

        return this;
    }

    /* package */ Transaction setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;

        if(this.servicePayload == null) {
            this.servicePayload = new JSONObject();
        }

        return this;
    }

    /* package */ Transaction setStampParameters(JSONObject params) {
        this.stampParameters = params;

        if(this.stampParameters == null) {
            this.stampParameters = new JSONObject();
        }

        return this;
    }

    /**
     * Concatenates every field except purchaseData and product, and ends with the state history,
     * e.g. [15, 20] after a restored purchase reaches Purchased.
     */
    public String toString() {
        String ret = "";

        ret += "{";
        ret += "state:" + this.state;
        ret += ", productId:" + this.productId;
        ret += ", stampId:" + this.stampId;
        ret += ", stampToken:" + this.stampToken;
        ret += ", meta:" + this.meta;
        ret += ", servicePayload:" + this.servicePayload;
        ret += ", userId:" + this.userId;
        ret += ", payload:" + this.payload;
        ret += ", stampParameters:" + this.stampParameters;
        ret += ", error:"  + this.error;
        ret += ", stateTransitionInfo:" + this.stateTransitions;
        ret += "}";

        return ret;
    }
}
