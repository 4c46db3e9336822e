/*
 * Carries the game information answer: the error code, text and detail of NXToyResult plus a
 * ResultSet with the title, company, company number and rating fields.
 */
package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/**
 * Answer of /sdk/getGameInfo.nx.
 */
public class NXToyGameInfoResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetGameInfo.
     */
    public NXToyGameInfoResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetGameInfo.getValue());
    }

    /**
     * Code 0 with empty text and detail.
     */
    public NXToyGameInfoResult() {
        this(0, "", "");
    }

    /**
     * Starts as an empty ResultSet rather than null, so its fields can be read before any are set.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String title;
        public String company;
        public String companyNo;
        /** Age rating: 0 (all), 12, 15, 18 or 99. */
        public int grbRating;
        public List<String> grbField;
    }
}
