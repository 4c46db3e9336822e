/*
 * Implements the first terms flow: fetching the terms list, showing NPAgreeTermsDialog with term
 * IDs, and posting agreements. agree sorts the given terms into required ones (isOptional == -1)
 * and optional ones, and removes the optional ones from the caller's list so that only required
 * terms are sent. After a successful request it stores the returned npToken in the session. It
 * then applies push and consignment settings through NXPPolicyManager and only after that reports
 * the agree result. agreeTermsWithoutUpdateToyToken only logs.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NPAgreeTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsV1 implements NXPTerms
{
    @Override
    public void getTermsList(final NPListener listener)
    {
        // The request is built with the kind "app" and the terms API version read from the common
        // preferences.
        NXToyGetTermsListRequest getTermsListRequest = new NXToyGetTermsListRequest("app", NXToyCommonPreferenceController.getInstance().getTermsApiVer());

        NXToyRequestPostman.getInstance().postRequest(getTermsListRequest, new NXToyRequestListener()
        {
            @Override
            public void onComplete(NXToyResult result)
            {
                // With a null listener the result is dropped.
                if (listener != null)
                {
                    listener.onResult(result);
                }
            }
        });
    }

    @Override
    public void showPreAgreement(Activity activity, NPListener listener)
    {
        // Unlike show, this passes no term IDs and sets the save-terms-list flag rather than the
        // cancel-confirm flag.
        NPAgreeTermsDialog agreeTermsDialog = NPAgreeTermsDialog.newInstance(activity, null);
        agreeTermsDialog.setResultListener(listener);
        agreeTermsDialog.setSaveTermsListFlag(true);
        agreeTermsDialog.showDialog(activity, "NPAgreeTermsDialog");
    }

    @Override
    public void show(final Activity activity, List<NXToyTerm> termsList, boolean isCanceledConfirm, final NPListener listener)
    {
        // The dialog takes only term IDs, so the IDs are copied in list order. An empty list gives
        // an empty ID list, and a null list throws NullPointerException.
        ArrayList<Integer> newTermsList = new ArrayList<Integer>();
        for(NXToyTerm terms : termsList)
        {
            newTermsList.add(terms.termID);
        }

        NPAgreeTermsDialog agreeTermsDialog = NPAgreeTermsDialog.newInstance(activity, newTermsList);
        agreeTermsDialog.setResultListener(listener);
        agreeTermsDialog.setIsCancelConfirmFlag(isCanceledConfirm);
        agreeTermsDialog.showDialog(activity, "NPAgreeTermsDialog");
    }

    @Override
    public void agree(final Activity activity, final List<NXToyTerm> termsList, final NPListener listener)
    {
        // These flags are gathered in the loop below. isOptionalT stays -1 unless an optional term
        // other than a nightpush term is seen.
        boolean isAdPushT = false;
        boolean isNightPushT = false;
        int isOptionalT = -1;

        List<NXToyTerm> termsListForRemove = new ArrayList<NXToyTerm>();
        for(NXToyTerm terms : termsList)
        {
            if(terms.isOptional == -1)
            {
                NXLog.debug("required terms:" + terms);

                // A required term whose type contains "push" sets the ad push flag. Because
                // "nightpush" also contains "push", a required nightpush term sets this flag as
                // well.
                if(terms.type != null && terms.type.contains("push"))
                {
                    isAdPushT = true;
                }
            }
            else
            {
                NXLog.debug("optional terms:" + terms);

                termsListForRemove.add(terms);

                // For optional terms the nightpush check comes first, so a nightpush term never
                // changes isOptionalT.
                if(terms.type != null && terms.type.contains("nightpush"))
                {
                    isNightPushT = true;
                }
                else
                {
                    // The last such term wins. For example, optional terms with isOptional 1 and
                    // then 0 leave isOptionalT at 0.
                    isOptionalT = terms.isOptional;
                }
            }
        }

        if(termsListForRemove.size() > 0)
        {
            NXLog.debug("before remove : " + termsList);
            // This changes the caller's list in place, matching entries through equals, so the
            // list must support removal. Afterwards both the request and the caller hold only the
            // required terms.
            termsList.removeAll(termsListForRemove);
            NXLog.debug("after remove : " + termsList);
        }

        // Final copies let the anonymous listener below read the loop's results.
        final boolean didAgreeADPushTerms = isAdPushT;
        final boolean didAgreeNightPushTerms = isNightPushT;
        final int isOptionalTerms = isOptionalT;

        NXToyAgreeTermsRequest agreeTermsRequest = new NXToyAgreeTermsRequest(NXToyCommonPreferenceController.getInstance().getTermsApiVer(), termsList);

        NXToyRequestPostman.getInstance().postRequest(agreeTermsRequest, new NXToyRequestListener()
        {
            @Override
            public void onComplete(final NXToyResult agreeTermsResult)
            {
                // Unlike getTermsList, this path does not null-check the listener.
                if(agreeTermsResult.errorCode != 0)
                {
                    listener.onResult(agreeTermsResult);
                }
                else
                {
                    // The cast is done only on a success result, which is expected to be an
                    // NXToyAgreeTermResult.
                    NXToyAgreeTermResult agreeTermResult = (NXToyAgreeTermResult)agreeTermsResult;

                    NXToySessionManager.getInstance().getSession().setNPToken(agreeTermResult.result.npToken);

                    NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
                    // When an optional term was seen, the push settings are applied with no
                    // callback and completion waits on the consignment call instead. Otherwise
                    // completion waits on the push call. In both branches the listener gets the
                    // agree result, not the policy result.
                    if(isOptionalTerms != -1)
                    {
                        policyManager.setPushPolicyFromTerms(activity.getApplicationContext(), didAgreeADPushTerms, didAgreeNightPushTerms, null);
                        policyManager.setPersonalInformationConsingenmentState(activity, isOptionalTerms, new NPListener() {
                            @Override
                            public void onResult(NXToyResult validateResult) {
                                listener.onResult(agreeTermsResult);
                            }
                        });
                    }
                    else
                    {
                        policyManager.setPushPolicyFromTerms(activity.getApplicationContext(), didAgreeADPushTerms, didAgreeNightPushTerms, new NPListener() {
                            @Override
                            public void onResult(NXToyResult result2)
                            {
                                listener.onResult(agreeTermsResult);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * In this flow the method does nothing and never calls the listener.
     */
    @Override
    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener)
    {
        //Not using this API AgreeTermsWithoutUpdateToyToken API is only used terms version 2
        NXLog.debug("Not using this API. AgreeTermsWithoutUpdateToyToken API is only used terms version 2");
    }
}
