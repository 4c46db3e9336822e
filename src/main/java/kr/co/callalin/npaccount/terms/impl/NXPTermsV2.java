/*
 * Implements the second terms flow, which uses NPTermsDialog with whole NXToyTerm objects instead
 * of IDs. showPreAgreement fetches the terms list first and shows the dialog only after a
 * successful fetch. agree and agreeTermsWithoutUpdateToyToken send the caller's list unchanged. On
 * success they save that list and the returned npToken in the session, and then tell the optional
 * listener. Errors are passed straight through.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithoutUpdateToyTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NPTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsV2 implements NXPTerms {

    @Override
    public void getTermsList(final NPListener listener) {
        NXToyGetTermsListRequest getTermsListRequest = new NXToyGetTermsListRequest("app", NXToyCommonPreferenceController.getInstance().getTermsApiVer());

        NXToyRequestPostman.getInstance().postRequest(getTermsListRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                if (listener != null) {
                    listener.onResult(result);
                }

            }
        });
    }

    @Override
    public void showPreAgreement(final Activity activity, final NPListener listener) {
        // The list is fetched through this class's own getTermsList, so the request kind and API
        // version match.
        getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {

                // An error result goes only to the listener, when there is one, and never reaches
                // the else branch. The cast only holds for successful results.
                if(result.errorCode != 0) {
                    if(listener != null) {
                        listener.onResult(result);
                    }
                } else {
                    final NXToyTermsListResult termsListResult = (NXToyTermsListResult) result;
                    // The dialog is built inside runOnUiThread, so it runs on the activity's UI
                    // thread whatever thread delivers the request callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Here the first argument is true and the second is fixed to false.
                            // show passes false and the caller's isCanceledConfirm instead.
                            NPTermsDialog termsDialog = NPTermsDialog.newInstance(activity, true, false);
                            termsDialog.setAgreeTermsList(termsListResult.result.terms);
                            termsDialog.setResultListener(listener);
                            termsDialog.showDialog(activity, "NPTermsDialog");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, final List<NXToyTerm> termsList, boolean isCanceledConfirm, final NPListener listener) {
        // The given list goes to the dialog as it is, with no fetch beforehand.
        NPTermsDialog termsDialog = NPTermsDialog.newInstance(activity, false, isCanceledConfirm);
        termsDialog.setAgreeTermsList(termsList);
        termsDialog.setResultListener(listener);
        termsDialog.showDialog(activity, "NPTermsDialog");
    }

    @Override
    public void agree(final Activity activity, final List<NXToyTerm> termsList, final NPListener listener) {
        // Unlike the first flow, no optional terms are filtered out, and the caller's list is not
        // modified.
        NXToyAgreeTermsRequest agreeTermsRequest = new NXToyAgreeTermsRequest(NXToyCommonPreferenceController.getInstance().getTermsApiVer(), termsList);

        NXToyRequestPostman.getInstance().postRequest(agreeTermsRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The session is updated before the listener runs, so the listener already sees
                // the new token and terms.
                if (result.errorCode == 0) {

                    NXToyAgreeTermResult agreeTermResult = (NXToyAgreeTermResult) result;
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    // The same list object that was sent is stored as the login terms list.
                    sessionManager.getSession().setLoginTermsList(termsList);
                    sessionManager.getSession().setNPToken(agreeTermResult.result.npToken);
                }

                if(listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    @Override
    public void agreeTermsWithoutUpdateToyToken(final List<NXToyTerm> termsList, final NPListener listener)
    {
        // This follows the same pattern as agree but uses a different request and result type. The
        // session is updated the same way on success.
        NXPAgreeTermsWithoutUpdateToyTokenRequest agreeTermsWithoutUpdateToyTokenRequest = new NXPAgreeTermsWithoutUpdateToyTokenRequest(NXToyCommonPreferenceController.getInstance().getTermsApiVer(), termsList);
        NXToyRequestPostman.getInstance().postRequest(agreeTermsWithoutUpdateToyTokenRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result)
            {
                if(result.errorCode == 0)
                {
                    NXPAgreeTermsWithoutUpdateToyTokenResult agreeTermResult = (NXPAgreeTermsWithoutUpdateToyTokenResult) result;
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    sessionManager.getSession().setLoginTermsList(termsList);
                    sessionManager.getSession().setNPToken(agreeTermResult.result.npToken);
                }

                if(listener != null)
                {
                    listener.onResult(result);
                }
            }
        });
    }
}
