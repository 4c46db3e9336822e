/*
 * Sends this SDK's HTTP requests through Volley and turns each reply into an NXToyResult, either
 * by blocking the caller in postSyncRequest or by handing the result to a listener in postRequest.
 * Both paths wrap the NXToyRequest in an NXToyByteArrayRequest whose headers and body are read
 * back from that request, and add it to one of two queues that initialize must create first. Bolt
 * responses are decrypted with the session's npsn before JSON conversion, while other responses
 * are parsed as plain text, and Volley failures are mapped to NXToyErrorCode values in one shared
 * converter. When a Bolt reply carries an expired-token code, both paths fetch a new NP token,
 * save it in the session, and replay the original request once.
 */
package com.callalin.core.requestpostman;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class NXToyRequestPostman {

    /**
     * Initial socket timeout for every request. With DefaultRetryPolicy, three retries and a
     * backoff multiplier of 1.0, each retry doubles the current timeout, so a silent server is
     * tried for 30, 60, 120 and 240 seconds before a TimeoutError is delivered.
     */
    private final int TIME_OUT_MILLISECONDS = 30*1000;

    /**
     * Queue for postRequest. It stays null until initialize runs, so any async post before that
     * throws a NullPointerException.
     */
    private RequestQueue requestQueue;
    /**
     * Queue for postSyncRequest, kept apart from the async queue. Like that queue, it is null
     * until initialize is called.
     */
    private RequestQueue syncRequestQueue;

    /*
     * Singletone instance holder
     */
    private static class SingleTone {
        /**
         * Built once, on the first getInstance call, when the JVM initializes this holder class,
         * so every caller shares the same queues.
         */
        private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    }

    /*
     * Get Instance of NXToyRequestPostman
     */
    public static NXToyRequestPostman getInstance() {
        // Returns the shared instance. The queues inside it are not usable until initialize has
        // been called on it.
        return NXToyRequestPostman.SingleTone.instance;
    }

    /*
     * Creates the request queues.
     */
    public void initialize(Context context) {
        // Volley.newRequestQueue builds and starts a queue with its own dispatcher threads.
        // Calling initialize again replaces both fields with new queues, and requests already
        // added stay on the old ones.
        syncRequestQueue = Volley.newRequestQueue(context);
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Blocking entry point. It allows one token refresh, so an expired-token reply to a Bolt
     * request is retried once with a new token before the result comes back.
     */
    public NXToyResult postSyncRequest(final NXToyRequest request) {
        return postSyncRequest(request, true);
    }

    /**
     * The refreshOnExpired flag bounds recursion. The nested token request and the replay both
     * pass false, so at most three requests go out per public call: the original, the refresh, and
     * the replay.
     */
    private NXToyResult postSyncRequest(final NXToyRequest request, final boolean refreshOnExpired) {

        // The future is passed as both success and error listener. Its get() returns the body
        // bytes, or throws ExecutionException whose cause is the VolleyError.
        RequestFuture<byte[]> responseFuture = RequestFuture.newFuture();

        // The anonymous subclass reads headers and body from the NXToyRequest when Volley performs
        // the call, not when this object is built.
        NXToyByteArrayRequest nxToyByteArrayRequest = new NXToyByteArrayRequest(request.getMethod().getValue(), request.getRequestURI(), responseFuture, responseFuture) {

            // Headers are the ones the request built from the session; the replay after a token
            // refresh rebuilds them first, so it carries the new token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Header values are stored as Objects in the request and must be converted,
                // because Volley wants a String-to-String map.
                Map<String, Object> requestMessageHeader = request.getMessageHeader();
                NXLog.debug("Set request header : \n" + requestMessageHeader.toString());

                return convertObjectMapToStringMap(requestMessageHeader);
            }

            @Override
            public byte[] getBody() {

                // The body bytes go out exactly as the request built them. Nothing is encrypted or
                // re-encoded here.
                return request.getMessageBody();
            }

        };
        // Same policy as the async path: up to four attempts in all, with timeouts of 30, 60, 120
        // and 240 seconds.
        nxToyByteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, 3, 1.0f));

        // The request must be queued before get() is called, or the future would never complete.
        syncRequestQueue.add(nxToyByteArrayRequest);

        byte[] responseByteArray;
        try {
            // get() has no timeout of its own and blocks the calling thread until Volley gives up
            // under the retry policy or delivers a response.
            responseByteArray = responseFuture.get();
        } catch (ExecutionException executionException) {

            // A VolleyError cause gets the detailed mapping. Any other cause is reported as
            // NETWORK_CONNECTION_LOST with the exception message in the detail text.
            if (executionException.getCause() instanceof VolleyError) {

                VolleyError ve = (VolleyError) executionException.getCause();

                return convertVolleyErrorToToyResult(ve, request);
            } else {

                NXLog.error("Catch exception. message is " +  executionException.getMessage());
                NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                                                                        "Fail to post request.",
                                                                        NXToyRequestPostman.class.getSimpleName() + " fail to post " + request.getClass().getSimpleName() + " message is " + executionException.getMessage(),
                                                                        request.getResultClass());
                // Rewrites the result's user-facing text for the locale saved in common
                // preferences. Each error path below does the same before returning.
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                return errorResult;
            }
        } catch (InterruptedException interruptException) {

            // Interruption while waiting is reported as NETWORK_CONNECTION_LOST, the same code as
            // an unexpected execution failure.
            NXLog.error("Catch interrupt signal exception, but not receive response, message : " + interruptException.getMessage());
            NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                                                                    "Catch interrupt signal exception, but not receive response.",
                                                                    request.getClass().getSimpleName() + " catch interrupt signal exception, but not receive response. fail to post " + request.getClass().getSimpleName() + " message is " + interruptException.getMessage(),
                                                                    request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
            return errorResult;
        }

        // Stays null, and is returned as null, when the request is not a Bolt, Push or Store
        // request.
        NXToyResult resultObj = null;

        // Bolt replies arrive encrypted and must be decrypted before they can be parsed as JSON.
        if (request instanceof NXToyBoltRequest) {

            String decryptedResponse;
            try {

                NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
                // The request's decrypt type and the current session npsn decide how the bytes are
                // turned back into a JSON string.
                decryptedResponse = decryptResponse(responseByteArray, boltRequest.getDecryptType());
                NXLog.debug("Decrypt response : \n " + decryptedResponse);

            } catch(Exception decryptException) {
                // Any decryption failure becomes PARSE_ERR1. The async path reports PARSE_ERR5 for
                // the same case.
                decryptException.printStackTrace();

                NXLog.error("Catch exception. during decryption. message : " + decryptException.getMessage());
                NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                                                                        "Response decrypt fail.",
                                                                        NXToyRequestPostman.class.getSimpleName() + " fail to decrypt, message is " + decryptException.getMessage(),
                                                                        request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                return errorResult;
            }

            // The JSON is parsed into the request's result class. Its errorCode is the server's
            // own code, which is checked just below.
            resultObj = convertSuccessResponseToResult(decryptedResponse, request.getResultClass());

            // An expired token arrives as a parsed body, not as an HTTP error. The client gets a
            // new NP token with a nested sync request, stores it, then sends the original request
            // again and returns that second result. If the replay is also answered with an expired
            // token, that result is returned as is.
            if (refreshOnExpired && resultObj.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {

                // The refresh request is itself a Bolt request, so its response is decrypted the
                // same way, but an expired token there is not refreshed again.
                NXToyBoltRequest createNPTokenRequest = new NXToyBoltRequest();
                createNPTokenRequest.setMethod(NXToyRequestMethod.POST);
                createNPTokenRequest.addPathToURI("/sdk/createNPToken.nx");
                createNPTokenRequest.setDecryptType(NXToyCryptoType.NPSN);
                createNPTokenRequest.setEncryptType(NXToyCryptoType.NPSN);
                // Builds the header map for the token request, which getHeaders reads when Volley
                // sends it.
                createNPTokenRequest.setRequestHeader();
                // The success branch below casts to this class, so it must match the class the
                // refresh request is parsed into.
                createNPTokenRequest.setResultClass(NXToyCreateTokenResult.class);

                // Fetched before the nested call so the new token can be written into the current
                // session once it arrives.
                NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                // Passing false means an expired-token reply to the refresh itself is returned as
                // is instead of starting another refresh.
                resultObj = postSyncRequest(createNPTokenRequest, false);
                if (resultObj.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                    // The cast holds because the refresh result was built from
                    // NXToyCreateTokenResult, the class set on the refresh request.
                    NXToyCreateTokenResult result = (NXToyCreateTokenResult) resultObj;
                    String npToken = result.result.npToken;
                    NXLog.debug("Refresh token success.");
                    // The session now holds the new token, and save persists it so later requests
                    // build their headers with it.
                    sessionManager.getSession().setNPToken(npToken);
                    sessionManager.save();

                    ((NXToyBoltRequest) request).setRequestHeader();
                    // The replay also passes false. Whatever it returns, including a second
                    // expired-token reply, replaces the first result.
                    resultObj = postSyncRequest(request, false);
                } else {

                    NXLog.error("Refresh token fail.");
                    // Both the original expired result and the refresh result are dropped. This
                    // error is built directly as NXToyResult, not through the request's result
                    // class as the async path does.
                    resultObj = new NXToyResult(NXToyErrorCode.INVALID_NETWORK.getCode(), "Refresh token fail.");
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), resultObj);
                }
            }
        }
        else if (request instanceof NXToyPushRequest) {
            // Push replies are not encrypted. The bytes are decoded with the platform default
            // charset, which is UTF-8 on Android.
            resultObj = convertSuccessResponseToResult(new String(responseByteArray), request.getResultClass());
        }
        else if (request instanceof NXToyStoreRequest) {
            // Store replies are handled the same way as push replies: plain text decoded and
            // parsed into the result class.
            resultObj = convertSuccessResponseToResult(new String(responseByteArray), request.getResultClass());
        }

        return resultObj;
    }

    /**
     * Non-blocking entry point. It returns right after queuing, and the result arrives through
     * completionCallback. A null callback means the result is logged at most and then dropped.
     */
    public void postRequest(final NXToyRequest request, final NXToyRequestListener completionCallback) {
        postRequest(request, completionCallback, true);
    }

    /**
     * Same flag as the sync path: the nested refresh and the replay pass false, so a chain holds
     * at most one refresh.
     */
    private void postRequest(final NXToyRequest request, final NXToyRequestListener completionCallback, final boolean refreshOnExpired) {

        // Transport and HTTP failures reach this listener after the retry policy is used up, and
        // are mapped by the shared converter.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ve) {

                // The mapping is done even when no callback was given, although its result is then
                // discarded.
                NXToyResult errorResult = convertVolleyErrorToToyResult(ve, request);
                if (completionCallback != null) {
                    completionCallback.onComplete(errorResult);
                }
            }
        };

        // Volley calls this for any response it accepts, with the raw body bytes. For queues built
        // by Volley.newRequestQueue, delivery runs on the main thread.
        Response.Listener<byte[]> successListener = new Response.Listener<byte[]>() {

            @Override
            public void onResponse(byte[] response) {

                NXToyResult nxToyRecieveRequestResultObject = null;

                if (request instanceof NXToyBoltRequest) {

                    NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;

                    // Starts empty. It is only used after decryption has succeeded, because the
                    // failure branch returns first.
                    String decryptedResultJsonString = "";
                    try {
                        // The npsn is read from the session when the response arrives, not when
                        // the request was sent.
                        decryptedResultJsonString = decryptResponse(response, boltRequest.getDecryptType());
                        NXLog.debug("Decrypt result : \n " + decryptedResultJsonString);
                    } catch (Exception decryptionException) {
                        decryptionException.printStackTrace();

                        // A decryption failure is reported with PARSE_ERR5 and the request's
                        // result class. The return stops the normal callback from firing a second
                        // time.
                        NXLog.debug("Decrypt fail, and catch exception. message is : " + decryptionException.getMessage());
                        if (completionCallback != null) {
                            NXToyResult errorResult  = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR5.getCode(),
                                                                                     " fail to decrypt.",
                                                                                     NXToyRequestPostman.class.getSimpleName() + " decrypt fail, and catch exception. message is : " + decryptionException.getMessage(),
                                                                                     boltRequest.getResultClass());
                            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                            completionCallback.onComplete(errorResult);
                        }
                        return;
                    }

                    // The parsed errorCode decides whether this reply is final or starts the token
                    // refresh below.
                    nxToyRecieveRequestResultObject = convertSuccessResponseToResult(decryptedResultJsonString, boltRequest.getResultClass());

                    // As on the sync path, an expired token shows up as a parsed body code, not as
                    // a Volley error. The original callback waits until the refresh and the replay
                    // have both finished.
                    if (refreshOnExpired && nxToyRecieveRequestResultObject.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {

                        NXToyBoltRequest createNPTokenRequest = new NXToyBoltRequest();
                        createNPTokenRequest.setMethod(NXToyRequestMethod.POST);
                        createNPTokenRequest.addPathToURI("/sdk/createNPToken.nx");
                        createNPTokenRequest.setDecryptType(NXToyCryptoType.NPSN);
                        createNPTokenRequest.setEncryptType(NXToyCryptoType.NPSN);
                        // The header map is built before the refresh request is queued, because
                        // getHeaders reads it when Volley sends.
                        createNPTokenRequest.setRequestHeader();
                        createNPTokenRequest.setResultClass(NXToyCreateTokenResult.class);

                        // Final so the anonymous listener below can reach it when the refresh
                        // completes.
                        final NXToySessionManager sessionManager = NXToySessionManager.getInstance();

                        NXLog.debug("Refresh token due to token expired.");
                        // The refresh goes out with refreshOnExpired false, so an expired-token
                        // reply to it counts as a failure and goes to the else branch.
                        postRequest(createNPTokenRequest, new NXToyRequestListener() {

                            @Override
                            public void onComplete(NXToyResult nxToyResultObject) {

                                // Only a SUCCESS code counts as a completed refresh. Any other
                                // code, including errors mapped from Volley failures, is treated
                                // as failure.
                                if (nxToyResultObject.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                                    // This cast relies on the refresh result having been parsed
                                    // into NXToyCreateTokenResult, the class set on the refresh
                                    // request.
                                    NXToyCreateTokenResult result = (NXToyCreateTokenResult) nxToyResultObject;
                                    String npToken = result.result.npToken;
                                    sessionManager.getSession().setNPToken(npToken);
                                    NXLog.debug("Refresh token success.");
                                    // Persists the session right after the token is written,
                                    // before the replay is queued.
                                    sessionManager.save();

                                    // boltRequest and request are the same object, so rebuilding
                                    // its headers puts the new token into the replay.
                                    boltRequest.setRequestHeader();
                                    // The replay's outcome goes straight to the original callback,
                                    // and with false a second expired-token reply is delivered as
                                    // is.
                                    postRequest(request, completionCallback, false);
                                }
                                else {

                                    // On failure the original expired-token result is dropped and
                                    // replaced by an INVALID_NETWORK error.
                                    NXLog.error("Fail to refresh token.");
                                    if (completionCallback != null) {
                                        // The error result is built with the original request's result class.
                                        NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode(),
                                                                                                "Token refresh fail.",
                                                                                                "Token refresh fail.",
                                                                                                request.getResultClass());
                                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                                        completionCallback.onComplete(errorResult);
                                     }
                                }
                            }

                        }, false);
                        // Returns so the expired-token result is not handed to the callback. The
                        // refresh listener decides what the caller receives.
                        return;
                    }
                }
                else {
                    // Every non-Bolt request is treated as plain text here, while the sync path
                    // handles only Push and Store types.
                    nxToyRecieveRequestResultObject = convertSuccessResponseToResult(new String(response), request.getResultClass());
                }

                // Logs the result object before it is handed to the callback.
                NXLog.debug("Post " + request.getClass().getSimpleName() + " and receive success result : \n" + nxToyRecieveRequestResultObject);
                if (completionCallback != null) {
                    // Called on the Volley delivery thread with either the parsed result or an
                    // error result built from the reply.
                    completionCallback.onComplete(nxToyRecieveRequestResultObject);
                }

            }
        };

        // Same wrapper as the sync path, but it reports through the two listeners above instead of
        // a future.
        NXToyByteArrayRequest nxToyByteArrayRequest = new NXToyByteArrayRequest(request.getMethod().getValue(),
                                                                                request.getRequestURI(),
                                                                                successListener,
                                                                                errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Read when Volley performs the request, so headers rebuilt before a replay are
                // picked up.
                Map<String, Object> requestMessageHeader = request.getMessageHeader();
                NXLog.debug("Request header : \n" + requestMessageHeader.toString());

                Map<String, String> headersConvertToStringType = convertObjectMapToStringMap(requestMessageHeader);
                return headersConvertToStringType;
            }

            @Override
            public byte[] getBody() {

                // The body is sent as stored in the request, with no extra encoding here.
                return request.getMessageBody();
            }

        };

        // The timeout grows 30, 60, 120, 240 seconds over one attempt and three retries before the
        // error listener fires.
        nxToyByteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, 3, 1.0f));

        // Only queues the request. The listeners above run later on the delivery thread.
        requestQueue.add(nxToyByteArrayRequest);

    }

    /**
     * Turns a decoded response string into a result object. An empty or null string counts as
     * success, and a parse failure becomes an error result of the same class.
     */
    private NXToyResult convertSuccessResponseToResult(String response, Class<? extends NXToyResult> resultClass){

        NXToyResult result = null;

        if(response == null || response.length() == 0)
        {
            // An empty body counts as success. For "" the caller gets SUCCESS with text "Success",
            // built by makeErrorResult in the expected result class.
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(),"Success", "Success", resultClass);
        }
        else
        {
            try {
                // Try to convert result from response string.
                NXToyResult tempResult = NXJsonUtil.fromObject(response, resultClass);
                result = tempResult;

            } catch (Exception e) {

                // Fail to convert result. cannot convert response to result class. please check response/request parameter.
                if(response != null && response.length() > 0)
                {
                    // The raw response becomes the error detail, so the text that could not be
                    // mapped stays visible to the caller.
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                                                           NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Can not convert response to result class",
                                                           response,
                                                           resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

                }
                // Fail to parsing response. check result class.
                else if(resultClass == null)
                {
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR3.getCode(),
                                                           NXToyRequestPostman.class.getSimpleName() + " fail to convert result. ResultClass not match, parsing fail",
                                                           "Response parsing fail",
                                                           resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

                }
                else if(response == null)
                {
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR4.getCode(),
                                                           NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Response is null",
                                                           "Response parsing fail",
                                                           resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                }
                else if(response == "")
                {
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR2.getCode(),
                                                           NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Response is empty",
                                                           "Response parsing fail",
                                                           resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                }
                else
                {
                    // Fail to convert result. cannot convert response to result class. please check response/request parameter.
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                                                           NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Response parsing fail",
                                                           "Response parsing fail",
                                                           resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                }
            }
        }


        // Any exception from NXJsonUtil.fromObject is caught above, so a failed parse never leaves
        // this method as an exception.
        return result;
    }

    /**
     * Maps a VolleyError to a result of the request's result class. The checks run in a fixed
     * order, and the first match sets the error code.
     */
    private NXToyResult convertVolleyErrorToToyResult(VolleyError ve, NXToyRequest request) {

        NXToyResult errorResult = null;

        if(ve != null && request != null) {

            // Network errors is unknown host.
            if(ve.getCause() instanceof UnknownHostException)
            {
                // This check comes before the NoConnectionError one, so a NoConnectionError whose
                // cause is UnknownHostException becomes NETWORK_UNAVAILABLE, not
                // NETWORK_CONNECTION_LOST.
                UnknownHostException unknownHostException= (UnknownHostException)ve.getCause();
                NXLog.error("Catch Network unavailable exception, Please check your network environment. " + unknownHostException.getMessage());
                errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(),
                                                            "Network unavailable.",
                                                            NXToyRequestPostman.class.getSimpleName() + " catch unknown host exception, Please check your network environment. : " + unknownHostException.getMessage(),
                                                            request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

            }
            // Network errors is connect to server.
            else if(ve.getCause() instanceof ConnectException || ve instanceof NoConnectionError)
            {
                // Either a ConnectException cause or any NoConnectionError whose cause was not a
                // host lookup ends here as NETWORK_CONNECTION_LOST.
                NXLog.error("Catch Connect exception, Please check Toy Server environment. " + ve.getMessage());
                errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                                                            "Network connection exception.",
                                                            NXToyRequestPostman.class.getSimpleName() + " catch Connection exception, Please check Toy Server environment.: " + ve,
                                                            request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

            }
            // Network errors is timeout
            else if(ve instanceof TimeoutError)
            {
                // A TimeoutError reaches here only after every attempt allowed by the retry policy
                // has timed out.
                NXLog.error("Catch Network time out, Please check your network environment. " + ve.getMessage());
                errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(),
                                                            "Network time out.",
                                                            NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + ve,
                                                            request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

            }
            // Server error, Server has more error info.
            else if(ve instanceof ServerError)
            {
                // Stays empty when there is no network response. The body is only read when one
                // exists.
                String errorString = "";
                JsonObject errorJsonObject = null;
                if(ve.networkResponse != null && ve != null){

                    // Get byte array
                    errorString = new String(ve.networkResponse.data);

                    // Try to make error json object from byte array.
                    JsonParser parser = new JsonParser();
                    try
                    {
                        JsonElement elem = parser.parse(errorString);
                        // Valid JSON that is not an object, such as "[1,2]", fails here. An empty
                        // body also parses to JsonNull in Gson and gets the same PARSE_ERR1
                        // result.
                        if (elem.isJsonNull() || !elem.isJsonObject()) {
                            NXLog.error("Catch Server error, but Error string is null or not Json String. " + errorString);
                            errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                                                                        "Error string is null or not Json String.",
                                                                        NXToyRequestPostman.class.getSimpleName() + "catch Server error, but string is null or not Json String. : " + errorString,
                                                                        request.getResultClass());
                            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

                            return errorResult;
                        }
                        // After this point errorJsonObject is non-null, which the field lookups in
                        // the 4xx branch depend on.
                        errorJsonObject = elem.getAsJsonObject();
                        NXLog.error("Server error, Json Error String : " + errorJsonObject);
                    }
                    catch(JsonParseException jsonParseException) {
                        NXLog.error("Catch Server error, but string is not Json String. " + errorString);
                        // Malformed text such as "<html>" throws JsonParseException and returns
                        // early with PARSE_ERR1, skipping the status-code mapping.
                        errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                                                                    "Error string is not Json String.",
                                                                    NXToyRequestPostman.class.getSimpleName() + "catch Server error, but Error string is not Json String. : " + errorString,
                                                                    request.getResultClass());
                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

                        return errorResult;
                    }

                    // Only a body that parsed as a JSON object reaches the status-code mapping
                    // below.
                    int httpStatusCode = ve.networkResponse.statusCode;
                    // Request error, Server can't process request.
                    if (httpStatusCode >= 400 && httpStatusCode < 500)
                    {
                        // Each request type reads its own field names. For a Bolt reply
                        // {"errorCode":123,"errorText":"a","errorDetail":"b"}, the result is code
                        // 123 with texts "a" and "b".
                        try {
                            if(request instanceof NXToyPushRequest) {
                                // Push SDK register/unregister device error processing.
                                errorResult = NXNetworkUtil.makeErrorResult(errorJsonObject.get("errorCode").getAsInt(),
                                                                            errorJsonObject.get("error").getAsString(),
                                                                            errorJsonObject.get("errorDescription").getAsString(),
                                                                            request.getResultClass());

                            }
                            else if(request instanceof NXToyBoltRequest) {
                                // Toy Server error processing.
                                errorResult = NXNetworkUtil.makeErrorResult(errorJsonObject.get("errorCode").getAsInt(),
                                                                            errorJsonObject.get("errorText").getAsString(),
                                                                            errorJsonObject.get("errorDetail").getAsString(),
                                                                            request.getResultClass());
                            }
                            else if(request instanceof NXToyStoreRequest) {
                                // Store SDK accesstoken error processing.
                                errorResult = NXNetworkUtil.makeErrorResult(errorJsonObject.get("error_code").getAsInt(),
                                                                            errorJsonObject.get("error").getAsString(),
                                                                            errorJsonObject.get("error_description").getAsString(),
                                                                            request.getResultClass());
                            }
                            else {
                                // Any other request type gets UNKNOWN_ERROR, even when the body
                                // holds well-formed error fields.
                                errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                                                                            "Unknown request type.",
                                                                            NXToyRequestPostman.class.getSimpleName() + " can not make error result, due to Unknown request type.",
                                                                            request.getResultClass());
                            }
                        } catch (RuntimeException fieldException) {
                            NXLog.error("Catch Server error, but Json Error String lacks expected fields. " + errorString);
                            // A missing field makes get return null, and the next call throws
                            // NullPointerException. A non-numeric code such as "errorCode":"x"
                            // throws NumberFormatException. Both are caught here and turned into
                            // PARSE_ERR1.
                            errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                                                                        "Error string lacks expected fields.",
                                                                        NXToyRequestPostman.class.getSimpleName() + " catch Server error, but Error string lacks expected fields. : " + errorString,
                                                                        request.getResultClass());
                        }
                    }
                    // Server error, Server has problem.
                    else if(httpStatusCode >= 500 && httpStatusCode < 600)
                    {
                        // The JSON body's own fields are ignored for 5xx codes, and a fixed
                        // internal-server-error result is returned.
                        errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(),
                                                                    "Internal server error.",
                                                                    "Request success but toy internal server error. Please Check Toy Server environment.",
                                                                    request.getResultClass());
                    }
                    // Success status code reported as a server error.
                    else if(httpStatusCode >= 200 && httpStatusCode < 300)
                    {
                        // A 2xx status that arrives as a ServerError is given the SUCCESS code
                        // with redirection text.
                        errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(),
                                                                    "Need to redirection.",
                                                                    "Request success but need to redirection. Please Check Toy's request postman.",
                                                                    request.getResultClass());
                    }
                    // Redirection, needs additional action.
                    else if(httpStatusCode >= 300 && httpStatusCode < 400)
                    {
                        // A 3xx status maps to NEED_ADDITIONAL_ACTION, again without reading the
                        // JSON fields.
                        errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode(),
                                                                    "Need to additional action.",
                                                                    "Request success but need to additional action. Please Check Toy's request postman.",
                                                                    request.getResultClass());

                    }
                    else
                    {
                        // Unknown error..Please Check server environment...
                        errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(),
                                                                    request.getResultClass() + "Unknown error",
                                                                    "Please Check toy's request postman.",
                                                                    request.getResultClass());
                    }
                    // One localization step covers every status-code branch above, including the
                    // missing-field fallback.
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                    // Logs the HTTP status code next to the result it was mapped to.
                    NXLog.error("Convert Error response to error Result, HttpStatusCode : " + httpStatusCode + ", Error result is : \n " + errorResult.toString());

                } else {

                    // A ServerError with no networkResponse has no status or body to read, so it
                    // is reported as INVALID_ARGS with only the Volley message.
                    NXLog.error("Catch Server error, but not returns more detail info. " + ve.getMessage());
                    // Server Error but doesn't return more detail error.
                    errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(),
                                                                "Server error, but not returns more detail info.",
                                                                NXToyRequestPostman.class.getSimpleName() + "catch Server error, but not returns more detail info. : " + ve.getMessage(),
                                                                request.getResultClass());
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                }
            }
            // Maybe, fail to parsing server response.
            else if(ve instanceof ParseError)
            {
                NXLog.error("Fail to parsing ErrorResponse.");
                // A Volley ParseError is mapped to PARSE_ERR1 and keeps the error's string form in
                // the detail text.
                errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                                                            "Fail to parsing ErrorResponse.",
                                                            NXToyRequestPostman.class.getSimpleName() + " fail to parsing ErrorResponse. Volley's response parsingError. : " + ve,
                                                            request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

            }
            // Unknown error.
            else
            {
                // Any other VolleyError type, for example AuthFailureError, ends here unless its
                // cause matched the first two checks.
                NXLog.error("Fail to convert error result. UnknownError.");
                errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                                                            "Fail to convert errorResponse ",
                                                                request.getResultClass() + " fail to convert error result. UnknownError.",
                                                            request.getResultClass());
            }
        } else {

            // Reached only when the error or the request argument is null.
            NXLog.error("VolleyError is null or request is null");
            errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                                                        "VolleyError or request is null.",
                                                        NXToyRequestPostman.class.getSimpleName() + "'s VolleyError or request is null.",
                                                        request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
        }
        return errorResult;
    }

    /**
     * Decrypts a Bolt response with the given crypto type, keyed by the npsn of the current
     * session. It throws whatever NXCrypto throws, and both callers catch Exception.
     */
    private String decryptResponse(byte[] response, NXToyCryptoType decryptType) throws Exception {

        // Read from the session on each call, so a session change between send and response
        // changes the key input.
        long npsn = NXToySessionManager.getInstance().getSession().getNpsn();
        NXLog.debug("Decrypt response, using npsn is : " + npsn);

        // Decrypt response byte to json string.
        return new String(new NXCrypto().decrypt(response, decryptType, npsn));
    }

    /**
     * Copies the header map into a new HashMap, casting each value. A non-String value throws
     * ClassCastException, and a null value is copied as null.
     */
    private Map<String, String> convertObjectMapToStringMap(Map<String, Object> messageHeaderObjectMap) {

        // A fresh map for each call, so the request's own header map is never changed.
        Map<String, String> messageHeaderStringMap = new HashMap<String, String>();

        NXLog.debug("Convert message header : \n" + messageHeaderObjectMap);

        for(String headerFieldName : messageHeaderObjectMap.keySet()){

            // Each value must already be a String. The cast does no conversion, so an Integer
            // header would throw here.
            String headerFieldValue = (String)messageHeaderObjectMap.get(headerFieldName);

            messageHeaderStringMap.put(headerFieldName, headerFieldValue);
        }

        // Returns a map with the same keys and String-typed values for Volley to send.
        return messageHeaderStringMap;
    }
}
