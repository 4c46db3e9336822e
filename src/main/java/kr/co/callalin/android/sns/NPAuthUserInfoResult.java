package kr.co.callalin.android.sns;

import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A sign-in plug-in's profile of the signed-in player (KEY_ID, KEY_EMAIL, KEY_PERSON_NAME, ... as
 * the plug-in gives them) as a result the hub's listeners take.
 */
public class NPAuthUserInfoResult extends NXToyResult {

    /**
     * LinkedHashMap keeps the keys in the order the Bundle gave them.
     */
    public Map<String, Object> result = new LinkedHashMap<>();

    public NPAuthUserInfoResult(int errorCode, String errorText, Bundle data) {
        super(errorCode, errorText, "", NXToyRequestTag.GetUserInfo.getValue());
        // A null Bundle leaves result empty rather than null.
        if (data != null) {
            for (String key : data.keySet()) {
                // Bundle.get returns values untyped, so they are kept as Object.
                result.put(key, data.get(key));
            }
        }
    }
}
