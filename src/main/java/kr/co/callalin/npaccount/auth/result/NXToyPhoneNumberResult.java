/*
 * Carries the device phone number in ResultSet next to the base code, text and detail. The
 * three-argument super call sets no request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The device's phone number, read locally (not a server answer).
 */
public class NXToyPhoneNumberResult extends NXToyResult {

    public NXToyPhoneNumberResult(int code, String text, String detail) {
        super(code, text, detail);
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String phoneNumber;
    }
}
