/*
 * Holds optional device and account details for a request body and filters two of them when the
 * object is built. The email is kept only if NXStringUtil.isValidEmail accepts it, and the token
 * only if NXStringUtil.isNotNull accepts it.
 */
package kr.co.callalin.npaccount.auth.request.model;

import com.callalin.core.util.NXStringUtil;

public class NXToyRequestOptionalBody {
    public NXToyRequestOptionalBody(String device, String name, String mapClientMetadata, String emailId, String fbBizToken) {
        this.deviceModelName = device;
        this.deviceName = name;
        this.mapClientMetadata = mapClientMetadata;
        // When the check fails the field keeps its default of null, so getEmailId returns null
        // rather than the rejected input.
        if (NXStringUtil.isValidEmail(emailId)) {
            this.emailId = emailId;
        }

        if (NXStringUtil.isNotNull(fbBizToken)) {
            this.fbBizToken = fbBizToken;
        }
    }

    private String deviceModelName;
    private String deviceName;
    private String mapClientMetadata;
    private String emailId;
    private String fbBizToken;

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMapClientMetadata() {
        return mapClientMetadata;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFbBizToken() {
        return fbBizToken;
    }
}
