package kr.co.callalin.npaccount.terms.interfaces;

import android.app.Activity;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.toy.listener.NPListener;

/**
 * One version of the terms flow (NXPTermsV1, NXPTermsV2); NXPTermsManager picks it by the terms
 * API version of the service.
 */
public interface NXPTerms {

    /** The service's terms list (NXToyTermsListResult). */
    void getTermsList(NPListener listener);

    /** The terms screen of the agreement before login; the choices are kept, not sent. */
    void showPreAgreement(Activity activity, NPListener listener);

    /** The terms screen for termsList; agreeing sends the agreement. */
    void show(Activity activity, List<NXToyTerm> termsList, boolean isCanceledConfirm, NPListener listener);

    /** Sends the agreement of termsList (NXToyAgreeTermResult). */
    void agree(Activity activity, List<NXToyTerm> termsList, NPListener listener);

    /** Sends the agreement of termsList and keeps the current token. */
    void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener);
}
