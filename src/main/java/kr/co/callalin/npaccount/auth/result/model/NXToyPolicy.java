package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * A policy of /sdk/getPolicy.nx: its code, whether its terms are agreed (an int) and the terms.
 */
public class NXToyPolicy extends NXClassInfo {
    public int code;
    /**
     * An int, not a boolean; 0 until a reply sets it.
     */
    public int isTermsAgree;
    public List<NXToyTerm> terms;
}
