/*
 * Builds requests for the API host chosen by server environment, with a body and an npparams
 * header that may be encrypted. The constructor sets the base URI and sets both crypto types to
 * NONE. Callers then change encryptType as needed before calling setMessageBody and
 * setRequestHeader, because both read encryptType and the current session's npsn when they run.
 * setRequestHeader gathers session and preference values into one header map, packs the SDK and
 * app fields into a single encrypted, hex-encoded npparams value, and merges the map into the base
 * request's headers.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

public class NXToyBoltRequest extends NXToyRequest {
    /**
     * Read by setMessageBody and setRequestHeader when they run, so a change made after those
     * calls does not reach the built request.
     */
    protected NXToyCryptoType encryptType;
    /**
     * Only stored here and returned by getDecryptType; nothing in this class uses it.
     */
    protected NXToyCryptoType decryptType;

    private static final String UUID_HEADER_FIELD_NAME = "uuid";
    private static final String UUID2_HEADER_FIELD_NAME = "uuid2";
    private static final String ACCEPT_COUNTRY_HEADER_FIELD_NAME = "acceptCountry";
    private static final String ACCEPT_LANGUAGE_HEADER_FIELD_NAME = "acceptLanguage";
    private static final String CHARSET_HEADER_FIELD_NAME = "charset";
    private static final String CHARSET_HEADER_FIELD_VALUE = "utf-8";
    private static final String NPSN_HEADER_FIELD_NAME = "npsn";
    private static final String NPPARAMS_HEADER_FIELD_NAME = "npparams";
    private static final String NPTOKEN_HEADER_FIELD_NAME = "npToken";
    private static final String APP_VERSION_CODE_HEADER_FILED_NAME = "appVersionNumber";
    private static final String OS_TYPE_HEADER_FIELD_NAME = "os";
    private static final String SDK_VERSION_HEADER_FIELD_NAME = "sdkVer";
    private static final String SERVICE_ID_HEADER_FIELD_NAME = "svcID";
    private static final String GAID_HEADER_FIELD_NAME = "gaid";

    private static final String GAID_ENCODING_KEY = "<GAID_HMAC_KEY>";

    private static final String LIVE_URL_WITHOUT_PATH = "https://live-api.example";
    private static final String ALPHA_URL_WITHOUT_PATH = "https://alpha-api.example";
    private static final String DEV_URL_WITHOUT_PATH = "https://dev-api.example";

    public NXToyBoltRequest() {
        super();
        // If the environment matches none of these cases, setURIWithoutPath is not called and the
        // request URI stays as the base constructor left it.
        switch (NXToyServerURL.getServerEnvironments()) {
            case Live:
                super.setURIWithoutPath(LIVE_URL_WITHOUT_PATH);
                break;
            case Alpha:
                super.setURIWithoutPath(ALPHA_URL_WITHOUT_PATH);
                break;
            case Development:
                super.setURIWithoutPath(DEV_URL_WITHOUT_PATH);
                break;
        }

        encryptType = NXToyCryptoType.NONE;
        decryptType = NXToyCryptoType.NONE;
    }

    /**
     * Overloads the base byte[] setter. It serializes the arguments to JSON, encrypts the bytes
     * with encryptType, passes the session's npsn to the encrypt call, and hands the result to the
     * base class.
     */
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        NXCrypto crypt = new NXCrypto();
        NXJsonUtil jsonUtil = new NXJsonUtil();
        byte[] messageBody = crypt.encrypt(jsonUtil.toJsonString(bodyArguments).getBytes(), encryptType, NXToySessionManager.getInstance().getSession().getNpsn());
        super.setMessageBody(messageBody);
    }

    public NXToyCryptoType getDecryptType() {
        return decryptType;
    }

    public void setEncryptType(NXToyCryptoType encryptType) {
        this.encryptType = encryptType;
    }

    public void setDecryptType(NXToyCryptoType decryptType) {
        this.decryptType = decryptType;
    }

    /**
     * Reads the session and preferences afresh on each call and merges into the base header map,
     * so values already stored under these names are overwritten.
     */
    public void setRequestHeader() {
        NXToySession session = NXToySessionManager.getInstance().getSession();

        Map<String, Object> headers = new HashMap<>();

        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        headers.put(NPSN_HEADER_FIELD_NAME, Long.toString(session.getNpsn()));

        // npparams header field value setting start
        Map<String, Object> npparamsBodyArguments = new HashMap<>();
        npparamsBodyArguments.put(SDK_VERSION_HEADER_FIELD_NAME, "1.3.50");
        npparamsBodyArguments.put(OS_TYPE_HEADER_FIELD_NAME, preferenceController.getOs());
        npparamsBodyArguments.put(SERVICE_ID_HEADER_FIELD_NAME, NXToySessionManager.getInstance().getSession().getServiceId());
        npparamsBodyArguments.put(NPTOKEN_HEADER_FIELD_NAME, session.getNptoken());
        npparamsBodyArguments.put(APP_VERSION_CODE_HEADER_FILED_NAME, preferenceController.getAppVersionCode());

        String body = NXJsonUtil.toJsonString(npparamsBodyArguments);

        try {
            // If encryption or hex encoding throws, the exception is logged and no npparams header
            // is added; the remaining headers are still set.
            headers.put(NPPARAMS_HEADER_FIELD_NAME, NXByteUtil.bytesToHexString(new NXCrypto().encrypt(body.getBytes(), encryptType, session.getNpsn())));
        } catch (Exception e) {
            NXLog.error("Catch exception. message is " + e.getMessage());
            e.printStackTrace();
        }

        // Global sessions send the stored locale unchanged. For other sessions, "ko_KR" splits to
        // "ko" and "KR" and is sent as "ko", and a value with no underscore such as "en" splits to
        // itself and is sent unchanged.
        if (session.isGlobal()) {
            String locale = preferenceController.getLocale();
            headers.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, locale);
        } else {
            String locale = preferenceController.getLocale();
            String[] splitedLocalStrings = locale.split("_");

            // Only the language part is sent, except for Chinese which keeps its region
            if (!splitedLocalStrings[0].equals("zh")) {
                locale = splitedLocalStrings[0];
            }
            headers.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, locale);
        }
        headers.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, preferenceController.getCountry());
        headers.put(UUID_HEADER_FIELD_NAME, preferenceController.getUUID());
        headers.put(UUID2_HEADER_FIELD_NAME, preferenceController.getUUID2());
        headers.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);

        // An empty id is sent as an empty header. A non-empty id is replaced by its HMAC-SHA256
        // hex digest; if hashing throws, the exception is logged and the value read from
        // preferences is put as it is.
        String gaid = preferenceController.getAdvertisingId();
        if (!gaid.isEmpty()) {
            try {
                gaid = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, gaid);
            } catch (Exception e) {
                NXLog.error("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }
        }
        headers.put(GAID_HEADER_FIELD_NAME, gaid);
        NXLog.debug("Set message header : \n" + headers);
        super.putMessageHeader(headers);
    }
}
