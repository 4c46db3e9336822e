/*
 * Sends each phone-number call as its own server request through NXToyRequestPostman and passes
 * the postman's result to the listener, retagged with the call that made it. Nothing is converted
 * here; the result class comes from each request.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.request.NXToyDeletePhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyPutPhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Policy API version 2: the phone-number policy paths of the server. The server knows the number
 * of the account, so getPolicy sends none.
 */
public class NXPPhoneNumberPolicyImplV2 implements NXPPhoneNumberPolicy {

    @Override
    public void getPolicy(Activity activity, String phoneNumberIdx, NPListener listener) {
        // Neither the activity nor phoneNumberIdx is used; the request is built with no arguments.
        post(new NXToyGetPhoneNumberPolicyRequest(), NXToyRequestTag.GetPhoneNumberPolicy, listener);
    }

    @Override
    public void putPolicy(String phoneNumber, NPListener listener) {
        // The number goes into the request as given, with no format check here.
        post(new NXToyPutPhoneNumberPolicyRequest(phoneNumber), NXToyRequestTag.PutPhoneNumberPolicy, listener);
    }

    @Override
    public void deletePolicy(String phoneNumberIdx, NPListener listener) {
        // Unlike getPolicy, delete sends the index it is given.
        post(new NXToyDeletePhoneNumberPolicyRequest(phoneNumberIdx), NXToyRequestTag.DeletePhoneNumberPolicy, listener);
    }

    /** The three answers share one result class, so each is tagged with its own call. */
    private static void post(NXToyRequest request, final NXToyRequestTag tag, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The tag replaces whatever the postman's result carried, before the listener
                // runs; with a null listener the answer is dropped.
                result.requestTag = tag.getValue();
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
