/*
 * Carries the banner list answer: the error code, text and detail of NXToyResult plus a ResultSet
 * holding the list of NXToyBanner entries.
 */
package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;

/**
 * Answer of /sdk/getBannerList.nx: the banners of a group.
 */
public class NXToyBannerListResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetBannerList.
     */
    public NXToyBannerListResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetBannerList.getValue());
    }

    /**
     * Code 0 with empty text and detail.
     */
    public NXToyBannerListResult() {
        this(0, "", "");
    }

    /**
     * Takes only a code and text; detail becomes an empty string.
     */
    public NXToyBannerListResult(int code, String text) {
        this(code, text, "");
    }

    /**
     * Starts as an empty ResultSet, so bannerList is null, not an empty list, until set.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public List<NXToyBanner> bannerList;
    }
}
