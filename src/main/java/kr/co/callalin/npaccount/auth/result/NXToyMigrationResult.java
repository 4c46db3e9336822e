package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/migration.nx: the account the code moved to this device.
 */
public class NXToyMigrationResult extends NXToyResult {

    /**
     * Every constructor tags the result as Migration.
     */
    public NXToyMigrationResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.Migration.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail.
     */
    public NXToyMigrationResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Reads 0, and npToken null, until a reply fills them.
         */
        public long npsn;
        public String npToken;
    }
}
