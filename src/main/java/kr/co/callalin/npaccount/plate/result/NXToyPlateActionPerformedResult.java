package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What a plate menu item did.
 */
public class NXToyPlateActionPerformedResult extends NXToyResult {

    /**
     * Every constructor tags the result as PlateButtonClick.
     */
    public NXToyPlateActionPerformedResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.PlateButtonClick.getValue());
    }

    /**
     * Null until set: the only constructor leaves it unassigned.
     */
    public String result;
}
