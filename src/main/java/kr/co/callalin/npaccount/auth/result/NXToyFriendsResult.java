/*
 * Holds the reply to a friends request. Every constructor ends in the three-argument form, which
 * applies the GetFriends request tag. The payload sits in an inner ResultSet that is created with
 * the object.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyUserInfo;

import java.util.List;

public class NXToyFriendsResult extends NXToyResult {

    public NXToyFriendsResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetFriends.getValue());
    }

    /**
     * The no-argument form stands for code 0 with empty text and detail.
     */
    public NXToyFriendsResult() {
        this(0, "", "");
    }

    public NXToyFriendsResult(int code, String text) {
        this(code, text, "");
    }

    /**
     * Because it is initialised at declaration, result is non-null on a new instance until it is
     * reassigned.
     */
    public ResultSet result = new ResultSet();
    public class ResultSet extends NXClassInfo {
        public List<NXToyUserInfo> friends;
        public List<NXToyUserInfo> invites;
        public int hasNext;
    }
}
