/*
 * Carries one plate menu answer: the error code, text and detail of NXToyResult plus a ResultSet
 * with the menu title and its list of NXToyPlateInfo items.
 */
package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;

/**
 * Answer of /sdk/getPlate.nx: one plate menu.
 */
public class NXToyPlateInfoResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetPlateInfo.
     */
    public NXToyPlateInfoResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetPlateInfo.getValue());
    }

    /**
     * Code 0 with empty text and detail.
     */
    public NXToyPlateInfoResult() {
        this(0, "", "");
    }

    /**
     * A new instance has a ResultSet here, but items inside it starts null until set.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String title;
        public List<NXToyPlateInfo> items;
    }
}
