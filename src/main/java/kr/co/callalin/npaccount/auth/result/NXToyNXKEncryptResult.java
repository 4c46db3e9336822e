package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of the two NX.com encrypt requests: the encrypted value the member pages take.
 */
public class NXToyNXKEncryptResult extends NXToyResult {

    /**
     * Every constructor tags the result as EncryptForJoinNXKWithGPlus.
     */
    public NXToyNXKEncryptResult(int code, String text, String detail) {
        // Both encrypt requests get the EncryptForJoinNXKWithGPlus tag, so the tag alone does not
        // tell them apart.
        super(code, text, detail, NXToyRequestTag.EncryptForJoinNXKWithGPlus.getValue());
    }

    public NXToyNXKEncryptResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until a reply sets it.
         */
        public String encrypt;
    }
}
