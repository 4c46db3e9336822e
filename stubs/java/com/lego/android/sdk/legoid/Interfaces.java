/*
 * Stand-in for the LEGO ID SDK's callback interfaces (no public package), exactly the methods the
 * app implements.
 */
package com.lego.android.sdk.legoid;

import com.lego.android.sdk.core.ConnectionErrors;

public class Interfaces {

    public interface ICookies {
        void onLEGOICookiesComplete(String cookies);

        void onLEGOIdCookiesNoCookieValue();
    }

    public interface IEndpointConfigurator {
        void onEndpointConfiguratorComplete();

        void onEndpointConfiguratorRequestCancelled(Boolean result);

        void onEndpointConfiguratorFailed(String result);

        void onEndpointConfiguratorRequestFailed(ConnectionErrors error, String result);
    }

    public interface ILogin {
        void onLEGOIdLoginComplete(String loginResult);

        void onLEGOIdLoginConnectionError(ConnectionErrors connectionErrors, String errorMessage);

        void onLEGOIdLoginLoadUrlErrorReceived(int errorCode, String failingUrl);

        void onLEGOIdLoginDismissed();
    }

    public interface ILogout {
        void onLEGOIdLogOutComplete(boolean success);

        void onLEGOIdLogOutRequestCancelled(Boolean success);

        void onLEGOIdLogOutRequestFailed(ConnectionErrors connectionError, String errorMessage);
    }

    public interface ICurrentUser {
        void onCurrentUserRequestCancelled(Boolean success);

        void onCurrentUserRequestFailed(ConnectionErrors connectionError, String errorMessage);

        void onCurrentUserRequestComplete(String result);
    }
}
