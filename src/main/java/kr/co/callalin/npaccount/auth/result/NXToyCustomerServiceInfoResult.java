package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyCustomerServiceItemInfo;

/**
 * Customer-service information of the game; the ResultSet is also kept as JSON in the preferences.
 */
public class NXToyCustomerServiceInfoResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetSvcInfoForCS.
     */
    public NXToyCustomerServiceInfoResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetSvcInfoForCS.getValue());
    }

    public NXToyCustomerServiceInfoResult() {
        // Code 0 with empty text and detail until a reply fills them.
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String title;
        public String company;
        public String companyNo;
        public String tel;
        /** Age rating: 0 (all), 12, 15, 18 or 99. */
        public int grbRating;
        public List<String> grbField;
        public List<NXToyCustomerServiceItemInfo> items;
    }
}
