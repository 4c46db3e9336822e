package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * An item of the customer-service screen.
 */
public class NXToyCustomerServiceItemInfo extends NXClassInfo {
    public String code;
    public String title;
    public String type;
    /**
     * A plain String, unlike the Map meta of NXToyPlateInfo.
     */
    public String meta;
}
