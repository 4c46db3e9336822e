/*
 * Hands out a LEGO ID partner access token for a given experience. It uses the token held in
 * memory when there is one. Otherwise it makes two asynchronous requests: it gets cookies from the
 * request manager singleton, then sends an HTTP GET to the partner-token endpoint with those
 * cookies. The stored token is loaded from SharedPreferences only when the singleton is first
 * built with a non-null preference object. Construction registers a logout listener on the request
 * manager, so a LEGO ID logout clears both the field and the stored value.
 */
package kr.co.callalin.android.sns.legoid;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;

import java.io.UnsupportedEncodingException;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager;
import kr.co.callalin.mdev.network.NXHttpURLRequest;
import kr.co.callalin.mdev.network.NXHttpURLRequestDelegate;
import kr.co.callalin.mdev.network.NXHttpURLRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NPLegoIdAccessToken
{
    /**
     * Preference key for the token. It is read only in the constructor and written only by
     * clearAccessToken, which writes an empty string; a freshly fetched token stays in memory
     * only.
     */
    private static final String PREF_KEY_ACCESS_TOKEN = "legoId_pref_key_accessToken";

    private String accessToken;
    private static NPLegoIdAccessToken instance;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    /**
     * The experience and ".json" are appended to this base, e.g. experience "abc" gives
     * ".../partnertoken/abc.json".
     */
    private static final String LEGO_GET_ACCESSTOKEN_DOMAIN = "https://account2.lego.com/account/v1/partnertoken/";

    /**
     * Double-checked lazy creation. The pref argument matters only on the call that creates the
     * instance; later calls return the existing instance and ignore it.
     */
    static NPLegoIdAccessToken getInstance(SharedPreferences pref)
    {
        if(instance == null)
        {
            synchronized (NPLegoIdAccessToken.class)
            {
                if(instance == null)
                {
                    instance = new NPLegoIdAccessToken(pref);
                }
            }
        }

        return instance;
    }

    /**
     * If this call creates the instance, the null pref means nothing is loaded from storage and
     * clearAccessToken cannot touch storage.
     */
    public static NPLegoIdAccessToken getInstance()
    {
        return getInstance(null);
    }

    private NPLegoIdAccessToken(SharedPreferences pref)
    {
        if(pref != null)
        {
            this.pref = pref;
            editor = this.pref.edit();
            // A missing key yields an empty string rather than null.
            accessToken = this.pref.getString(PREF_KEY_ACCESS_TOKEN, "");
        }

        // The manager keeps a single logout listener, so this replaces any listener set earlier
        // and ties logout to the most recently built instance.
        NPLegoIdReqeustManager.getInstance().setLegoIdLogoutListener(new NPLegoIdReqeustManager.LegoIdLogoutListener()
        {
            @Override
            public void onLogout()
            {
                clearAccessToken();
            }
        });
    }

    /**
     * After this, the next getInstance call builds a new instance, which reloads the token if
     * given preferences and re-registers the logout listener.
     */
    public static void disposeOfInstance()
    {
        if (instance != null)
        {
            instance = null;
        }
    }

    String getAccessToken()
    {
        return accessToken;
    }

    /**
     * With a null listener it returns at once and starts no request, because there would be
     * nowhere to deliver the result.
     */
    public void requestAccessToken(final String experience, final NPAuthListener listener)
    {
        if (listener == null)
        {
            return;
        }

        // When a token is held, the success callback runs synchronously on the caller's thread
        // with no network request.
        if (NXStringUtil.isNotNull(accessToken))
        {
            Bundle data = new Bundle();
            data.putString("KEY_ACCESSTOKEN", accessToken);

            listener.onResult(0, "success", data);
        }
        else
        {
            NPLegoIdReqeustManager.getInstance().requestCookie(new NPAuthListener()
            {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle data)
                {
                    if (errorCode != 0)
                    {
                        listener.onResult(errorCode, errorDetail, data);
                    }
                    else
                    {
                        // On success the raw cookie string from the manager is forwarded unchanged
                        // and becomes the Cookie header of the token request.
                        String cookies = data.getString(NPLegoIdReqeustManager.KEY_LEGOID_COOKIES);

                        requestAccessTokenToLego(cookies, experience, new NPAuthListener()
                        {
                            @Override
                            public void onResult(int errorCode, String errorDetail, Bundle data)
                            {
                                if (errorCode == 0)
                                {
                                    // Only a successful fetch updates the in-memory token, so
                                    // later calls reuse it until logout clears it.
                                    accessToken = data.getString("KEY_ACCESSTOKEN");
                                }

                                listener.onResult(errorCode, errorDetail, data);
                            }
                        });
                    }
                }
            });
        }
    }

    private void requestAccessTokenToLego(final String cookie, String experience, final NPAuthListener listener)
    {
        // The experience goes into the URL path without any encoding.
        String getAccessTokenUrl = LEGO_GET_ACCESSTOKEN_DOMAIN + experience + ".json";

        final NXHttpURLRequest request = new NXHttpURLRequest("GET", new NXHttpURLRequestDelegate()
        {
            @Override
            public void onDataReceive(byte[] bytes, int totalSize, int currentSize)
            {
            }

            @Override
            public void onComplete(NXHttpURLRequestResult result)
            {
                try
                {
                    // Success requires no error flag and a status of exactly 200; any other
                    // status, including other 2xx codes, is reported as
                    // LEGOID_GET_ACCESS_TOKEN_FAILED.
                    if (!result.bErr && result.httpStatus == 200)
                    {
                        String resultStr = new String(result.bytes, "UTF-8");

                        JSONObject jso = new JSONObject(resultStr);

                        // getString throws JSONException if "Token" is absent, so the catch below
                        // reports it.
                        String accessToken = jso.getString("Token");

                        Bundle data = new Bundle();
                        data.putString("KEY_ACCESSTOKEN", accessToken);

                        if (listener != null)
                        {
                            listener.onResult(0, "success", data);
                        }
                    }
                    else
                    {
                        if (listener != null)
                        {
                            listener.onResult(NXToyErrorCode.LEGOID_GET_ACCESS_TOKEN_FAILED.getCode(), result.errmsg, null);
                        }
                    }
                }
                catch (JSONException e)
                {
                    // A malformed body is reported with the LEGOID_GET_USERINFO_FAILED code, not
                    // the access-token failure code used for HTTP errors.
                    NXLog.error("json parsing exceptoin : " + e.toString());
                    e.printStackTrace();

                    if (listener != null)
                    {
                        listener.onResult(NXToyErrorCode.LEGOID_GET_USERINFO_FAILED.getCode(), e.toString(), null);
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    NXLog.error("unsupportedEncodingException , :" + e.toString());
                    e.printStackTrace();

                    if (listener != null)
                    {
                        listener.onResult(NXToyErrorCode.LEGOID_GET_USERINFO_FAILED.getCode(), e.toString(), null);
                    }
                }
            }

            @Override
            public void onError(Exception e)
            {
                NXLog.error("onError, onError : " + e.getMessage());

                if (listener != null)
                {
                    listener.onResult(NXToyErrorCode.LEGOID_GET_ACCESS_TOKEN_FAILED.getCode(), e.getMessage(), null);
                }
            }

        }, getAccessTokenUrl, -10);

        // The header is set before the thread starts, so exec sends it.
        request.setHeader("Cookie", cookie);

        // exec is run on a new thread so the request does not block the caller.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                request.exec();
            }
        }).start();
    }

    /**
     * Nulling the field makes the next requestAccessToken fetch a fresh token. commit writes the
     * empty value to storage synchronously.
     */
    private void clearAccessToken()
    {
        accessToken = null;

        if (editor != null)
        {
            editor.putString(PREF_KEY_ACCESS_TOKEN, "").commit();
        }
    }
}
