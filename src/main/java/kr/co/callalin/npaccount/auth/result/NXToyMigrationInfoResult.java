package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of the deprecated /sdk/getMigrationInfo.nx (error code only).
 */
public class NXToyMigrationInfoResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetMigrationInfo.
     */
    public NXToyMigrationInfoResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetMigrationInfo.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail; the answer carries only the error code.
     */
    public NXToyMigrationInfoResult() {
        this(0, "", "");
    }
}
