/*
 * Wraps the LEGO ID SDK's endpoint configuration, login, logout, current-user and cookie requests
 * in one singleton. Each SDK callback is turned into an NPAuthListener result: 0 on success, or an
 * NXToyErrorCode code. executeEndpointConfigurator writes the experience and timeouts into the
 * SDK's static CoreSettings. Connection failures from configuration, login, logout and
 * current-user requests all go through handleConnectionError. A completed logout deletes SDK
 * cookies and notifies the single registered LegoIdLogoutListener, which the access-token class
 * uses to drop its token. Current-user JSON is flattened into Bundle keys, with the gender and
 * birth date normalised.
 */
package kr.co.callalin.android.sns.legoid.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lego.android.sdk.core.ConnectionErrors;
import com.lego.android.sdk.core.CoreSettings;
import com.lego.android.sdk.legoid.Cookies;
import com.lego.android.sdk.legoid.CurrentUser;
import com.lego.android.sdk.legoid.EndpointConfigurator;
import com.lego.android.sdk.legoid.Interfaces.ICookies;
import com.lego.android.sdk.legoid.Interfaces.ICurrentUser;
import com.lego.android.sdk.legoid.Interfaces.IEndpointConfigurator;
import com.lego.android.sdk.legoid.Interfaces.ILogin;
import com.lego.android.sdk.legoid.Interfaces.ILogout;
import com.lego.android.sdk.legoid.Login;
import com.lego.android.sdk.legoid.Logout;
import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXDateUtil;

import java.util.Date;

import kr.co.callalin.android.sns.NPAuthListener;

import org.json.JSONObject;

public class NPLegoIdReqeustManager
{
    private static final String TAG = "[" + NPLegoIdReqeustManager.class.getName() + "], ";
    /**
     * Output format for birthdays, e.g. "1990.05.21".
     */
    private static final String BIRTH_DAY_DATE_FORMAT = "yyyy.MM.dd";
    /**
     * The same value is used for both the connection timeout and the socket timeout.
     */
    private static final int END_POINT_CONNECTION_TIMEOUT = 30000;

    public static final String KEY_LOGIN_RESULT = "key_legoId_login_result";
    public static final String KEY_LEGOID_COOKIES = "key_legoId_cookies";
    /**
     * Only one listener is held; setLegoIdLogoutListener overwrites it, and disposeOfInstance
     * discards it together with the instance.
     */
    private LegoIdLogoutListener legoIdLogoutListener;

    public interface LegoIdLogoutListener
    {
        void onLogout();
    }

    private static NPLegoIdReqeustManager instance;

    public static NPLegoIdReqeustManager getInstance()
    {
        if(instance == null)
        {
            synchronized (NPLegoIdReqeustManager.class)
            {
                if(instance == null)
                {
                    instance = new NPLegoIdReqeustManager();
                }
            }
        }

        return instance;
    }

    /**
     * The next getInstance call builds a fresh manager with no logout listener until one is set
     * again.
     */
    public static void disposeOfInstance()
    {
        if (instance != null)
        {
            instance = null;
        }
    }

    public void setLegoIdLogoutListener(LegoIdLogoutListener legoIdLogoutListener)
    {
        this.legoIdLogoutListener = legoIdLogoutListener;
    }

    /**
     * With a null listener it only logs and returns, because there would be no way to report
     * cookies or failure.
     */
    public void requestCookie(final NPAuthListener listener)
    {
        if(listener == null)
        {
            NXLog.info(TAG + "requestCookie listener is null!");
            return;
        }

        try
        {
            Cookies cookieRequest = new Cookies(new ICookies()
            {
                @Override
                public void onLEGOICookiesComplete(String result)
                {
                    Bundle bundle = new Bundle();
                    // The raw cookie string from the SDK is passed on as is; the access-token
                    // class sends it as the Cookie header.
                    bundle.putString(KEY_LEGOID_COOKIES, result);

                    listener.onResult(0, "success", bundle);
                }

                @Override
                public void onLEGOIdCookiesNoCookieValue()
                {

                    NXLog.info(TAG + " onLEGOIdCookiesNoCookieValue");

                    listener.onResult(NXToyErrorCode.LEGOID_GET_COOKIES_FAILED.getCode(), "onLEGOIdCookiesNoCookieValue", null);
                }
            });
            cookieRequest.getAll();
        }
        catch (Exception e)
        {
            // Any exception from building or starting the SDK request is reported as
            // LEGOID_NOT_SUPPORT_ERROR, with the exception message as detail.
            listener.onResult(NXToyErrorCode.LEGOID_NOT_SUPPORT_ERROR.getCode(), e.getMessage(), null);
        }
    }

    /**
     * The listener may be null here; every callback checks it before use.
     */
    public void executeEndpointConfigurator(final Context context, String experience, String environment, final NPAuthListener listener)
    {
        try
        {
            // These are static SDK fields, so the values stay in effect for any later SDK request,
            // not just this one.
            CoreSettings.EXPERIENCE = experience;
            CoreSettings.TIME_OUT_CONNECTION = END_POINT_CONNECTION_TIMEOUT;
            CoreSettings.TIME_OUT_SOCKET = END_POINT_CONNECTION_TIMEOUT;

            EndpointConfigurator endpointConfig = new EndpointConfigurator(new IEndpointConfigurator()
            {
                @Override
                public void onEndpointConfiguratorComplete()
                {
                    NXLog.info(TAG + " onEndpointConfiguratorComplete.");

                    if (listener != null)
                    {
                        listener.onResult(0, "success", null);
                    }
                }

                @Override
                public void onEndpointConfiguratorRequestCancelled(Boolean result)
                {
                    NXLog.info(TAG + " onEndpointConfiguratorRequestCancelled. success:" + result);

                    if (listener != null)
                    {
                        listener.onResult(NXToyErrorCode.LEGOID_CONFIGURATOR_CANCELED.getCode(), "cancelled", null);
                    }
                }

                @Override
                public void onEndpointConfiguratorFailed(String result)
                {
                    NXLog.error(TAG + " onEndpointConfiguratorFailed. errorMsg:" + result);

                    if (listener != null)
                    {
                        listener.onResult(NXToyErrorCode.LEGOID_CONFIGURATOR_FAILED.getCode(), result, null);
                    }
                }

                @Override
                public void onEndpointConfiguratorRequestFailed(ConnectionErrors error, String result)
                {
                    NXLog.error(TAG + " onEndpointConfiguratorRequestFailed. error:" + error.toString() + "  errorMsg:" + result);

                    // The listener may be null here; handleConnectionError checks it.
                    handleConnectionError(error, result, listener);
                }
            }, context, environment);

            endpointConfig.executeRequest();
        }
        catch (Exception e)
        {
            NXLog.error(TAG + "exception message:" + e.toString());

            if (listener != null)
            {
                listener.onResult(NXToyErrorCode.LEGOID_NOT_SUPPORT_ERROR.getCode(), e.toString(), null);
            }
        }
    }

    public void login(Activity activity, final NPAuthListener listener)
    {
        // Unlike the other requests, this is not wrapped in a try block, so an exception from the
        // SDK constructor or presentLogin reaches the caller.
        Login login = new Login(activity, new ILogin()
        {
            @Override
            public void onLEGOIdLoginComplete(String loginResult)
            {
                NXLog.info(TAG + " onLEGOIdLoginComplete. result:" + loginResult);

                if(listener != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_LOGIN_RESULT, loginResult);

                    // Success carries the SDK's login result string under KEY_LOGIN_RESULT, with
                    // an empty detail string.
                    listener.onResult(0, "", bundle);
                }
            }

            @Override
            public void onLEGOIdLoginConnectionError(ConnectionErrors connectionErrors, String errorMessage)
            {
                NXLog.error(TAG + " onLEGOIdLoginConnectionError. error:" + connectionErrors.toString() +"  errorMsg:" + errorMessage);

                handleConnectionError(connectionErrors, errorMessage, listener);
            }

            @Override
            public void onLEGOIdLoginLoadUrlErrorReceived(int errorCode, String failingUrl)
            {
                NXLog.error(TAG + " onLEGOIdLoginLoadUrlErrorReceived. errorCode:" + errorCode + "  failingUrl:" + failingUrl);

                if (listener != null)
                {
                    // The failing URL becomes the detail; the SDK's numeric error code is only
                    // logged.
                    listener.onResult(NXToyErrorCode.LEGOID_LOGIN_LOAD_URL_ERROR.getCode(), failingUrl, null);
                }
            }

            @Override
            public void onLEGOIdLoginDismissed()
            {
                NXLog.info(TAG + " onLEGOIdLoginDismissed");

                if (listener != null)
                {
                    // Closing the login screen is reported as a user cancellation.
                    listener.onResult(NXToyErrorCode.LEGOID_USER_CANCELED.getCode(), "login dismissed", null);
                }
            }
        });

        login.presentLogin();
    }

    public void logout(final Context context, final NPAuthListener listener)
    {
        Logout logout = new Logout(context, new ILogout()
        {
            @Override
            public void onLEGOIdLogOutComplete(boolean success)
            {
                NXLog.info(TAG + " onLEGOIdLogOutComplete  isSuccessed:" + success);

                clearCookie(context);

                if(legoIdLogoutListener != null)
                {
                    legoIdLogoutListener.onLogout();
                }

                if (listener == null)
                {
                    NXLog.info(TAG + " Logout listener is null");
                }
                else
                {
                    // Success here carries a null detail, unlike the "success" string used
                    // elsewhere.
                    listener.onResult(0, null, null);
                }
            }

            @Override
            public void onLEGOIdLogOutRequestCancelled(Boolean success)
            {
                NXLog.info(TAG + " onLEGOIdLogOutRequestCancelled success:" + success);

                // A cancelled or failed logout clears neither cookies nor the token.
                if (listener != null)
                {
                    listener.onResult(NXToyErrorCode.LEGOID_LOGOUT_CANCELED.getCode(), "logout request was cancelled. success:" + success, null);
                }
            }

            @Override
            public void onLEGOIdLogOutRequestFailed(ConnectionErrors connectionError, String errorMessage)
            {
                NXLog.error(TAG + " onLEGOIdLogOutRequestFailed error:" + connectionError.toString() +"  errorMsg:" + errorMessage);

                handleConnectionError(connectionError, errorMessage, listener);
            }
        });
        logout.executeRequest();
    }

    public void getCurrentUser(final Context context, final NPAuthListener listener)
    {
        CurrentUser getCurrentUser = new CurrentUser(new ICurrentUser()
        {
            @Override
            public void onCurrentUserRequestCancelled(Boolean success)
            {
                NXLog.info(TAG + " onCurrentUserRequestCancelled success:" + success);

                if (listener != null)
                {
                    // Cancellation is reported with the same code as a failed user-info lookup.
                    listener.onResult(NXToyErrorCode.LEGOID_GET_USERINFO_FAILED.getCode(), "getUserInfo request was cancelled. success:" + success, null);
                }
            }

            @Override
            public void onCurrentUserRequestFailed(ConnectionErrors connectionError, String errorMessage)
            {
                NXLog.error(TAG + " onLEGOIdLogOutRequestFailed error:" + connectionError.toString() +"  errorMsg:" + errorMessage);

                handleConnectionError(connectionError, errorMessage, listener);
            }

            @Override
            public void onCurrentUserRequestComplete(String result)
            {
                // The raw JSON string is parsed in handleGetCurrentUserResult.
                handleGetCurrentUserResult(result, listener);
            }
        }, context);
        getCurrentUser.executeRequest();
    }

    /**
     * Expects an object with a "Data" object inside. A missing key or wrong type makes
     * getJSONObject, getBoolean, getString or getInt throw, and the catch reports
     * LEGOID_UNKNOWN_ERROR. A well-formed response whose Authenticated flag is false gives
     * LEGOID_GET_USERINFO_FAILED instead.
     */
    private void handleGetCurrentUserResult(String result, NPAuthListener listener)
    {
        if (listener == null)
        {
            NXLog.info(TAG + " getLegoIdUserInfo, listener is null");
            return;
        }

        try
        {
            JSONObject jObject = new JSONObject(result);
            JSONObject jData = jObject.getJSONObject("Data");

            boolean authenticated = jData.getBoolean("Authenticated");

            if (authenticated)
            {
                String userId = jData.getString("PublicUserId");
                String email = jData.getString("Email");
                String gender = jData.getString("Gender");
                String profileUrl = jData.getString("Avatar");
                String userName = jData.getString("UserName");
                // The single Age value is written below as both the minimum and the maximum of the
                // age range.
                int age = jData.getInt("Age");
                String birthDayString = jData.getString("DateOfBirth");
                // parseBirthDay returns null when the value cannot be parsed, and the bundle then
                // gets an empty birthday string.
                String birthDay = parseBirthDay(birthDayString);

                Bundle data = new Bundle();

                data.putString("KEY_ID", userId == null ? "" : userId);
                data.putString("KEY_PERSON_NAME", userName == null ? "" : userName);
                data.putString("KEY_PICTURE_URL", profileUrl == null ? "" : profileUrl);
                data.putString("KEY_EMAIL", email == null ? "" : email);
                data.putInt("KEY_AGERANGE_MAX", age);
                data.putInt("KEY_AGERANGE_MIN", age);
                data.putString("KEY_BIRTHDAY", birthDay == null ? "" : birthDay);

                // Gender codes: 0 for male and 1 for female, matched case-insensitively ("Female"
                // gives 1); 2 for any other string; 3 when the value is null.
                if (gender == null)
                {
                    // none
                    data.putInt("KEY_GENDER", 3);
                }
                else
                {
                    if ("male".equalsIgnoreCase(gender))
                    {
                        // male
                        data.putInt("KEY_GENDER", 0);
                    }
                    else if ("female".equalsIgnoreCase(gender))
                    {
                        // female
                        data.putInt("KEY_GENDER", 1);
                    }
                    else
                    {
                        // none
                        data.putInt("KEY_GENDER", 2);
                    }
                }

                listener.onResult(0, "success", data);
            }
            else
            {
                listener.onResult(NXToyErrorCode.LEGOID_GET_USERINFO_FAILED.getCode(), "Failed to authenticated.", null);
            }
        }
        catch (Exception e)
        {
            listener.onResult(NXToyErrorCode.LEGOID_UNKNOWN_ERROR.getCode(), e.getMessage(), null);
        }
    }

    /**
     * Takes the text between the first "(" and the first ")" as a millisecond epoch value and
     * formats it with BIRTH_DAY_DATE_FORMAT. For example, "/Date(1234)/" gives "1234", which
     * Long.valueOf parses and new Date treats as milliseconds since 1970.
     */
    private String parseBirthDay(String birthDayString)
    {
        if(birthDayString == null)
        {
            return null;
        }

        try
        {
            StringBuilder sb = new StringBuilder(birthDayString);

            int startIdx = sb.indexOf("(");
            int endIdx = sb.indexOf(")");

            // Without both parentheses it returns null rather than guessing a date.
            if(startIdx == -1 || endIdx == -1)
            {
                return null;
            }

            // Non-numeric content, or ")" appearing before "(", throws here or in Long.valueOf;
            // the catch logs it and null is returned.
            String birthDayTimeStamp = sb.substring(startIdx + 1, endIdx);

            return NXDateUtil.formattedDate(new Date(Long.valueOf(birthDayTimeStamp)), BIRTH_DAY_DATE_FORMAT);
        }
        catch (Exception e)
        {
            NXLog.error(TAG + " parseBirthDay, exception:" + e.toString());
        }

        return null;
    }

    /**
     * Exceptions are logged and swallowed, so the logout completion still notifies listeners.
     */
    private void clearCookie(Context context)
    {
        try
        {
            Cookies.deleteAll(context);
        }
        catch (Exception e)
        {
            NXLog.info(TAG + " clearCookie exception:" + e.toString());
        }
    }

    /**
     * Maps SDK connection errors to codes: both timeout kinds become NETWORK_TIMEOUT,
     * ResponseError becomes LEGOID_COMMON_RESPONSE_ERROR, and anything else becomes
     * LEGOID_UNKNOWN_ERROR. The SDK message is passed through as the detail, with no data.
     */
    private void handleConnectionError(ConnectionErrors connectionError, String errorMsg, NPAuthListener listener)
    {
        if (listener == null)
        {
            NXLog.info(TAG + " handleConnectionError, listener parameter is null");
            return;
        }

        int errorCode;

        switch (connectionError)
        {
            case HttpConnectionTimeout:
                errorCode = NXToyErrorCode.NETWORK_TIMEOUT.getCode();
                break;
            case SocketTimeout:
                errorCode = NXToyErrorCode.NETWORK_TIMEOUT.getCode();
                break;
            case ResponseError:
                errorCode = NXToyErrorCode.LEGOID_COMMON_RESPONSE_ERROR.getCode();
                break;
            default:
                errorCode = NXToyErrorCode.LEGOID_UNKNOWN_ERROR.getCode();
                break;
        }

        listener.onResult(errorCode, errorMsg, null);
    }
}
