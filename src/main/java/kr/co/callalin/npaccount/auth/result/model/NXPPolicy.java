package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * One consent policy of the user (phone number, e-mail, funds settlement, ad or night push): the
 * terms it depends on, its status and the toast shown when the user agrees.
 */
public class NXPPolicy extends NXClassInfo {
    private int type;
    private int status;
    /**
     * termsList has a getter but no setter, so code outside this class cannot set it except by
     * reflection.
     */
    private List<NXToyTerm> termsList;
    private String agreeToast;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored list, not a copy; changing it changes this policy. Null until set.
     */
    public List<NXToyTerm> getTermsList() {
        return termsList;
    }

    public String getAgreeToast() {
        return agreeToast;
    }

    public void setAgreeToast(String agreeToast) {
        this.agreeToast = agreeToast;
    }
}
