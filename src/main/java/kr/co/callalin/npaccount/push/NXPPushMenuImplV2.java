/*
 * Shows the push consent menu to a logged-in user. showMenu first rejects a not-logged-in session
 * by reporting code 5001 through the listener. It then fills in a default option when none is
 * given. Finally it picks one of two dialogs by the stored policy API version and hands the
 * listener to that dialog, so the dialog's outcome reaches the caller.
 */
package kr.co.callalin.npaccount.push;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.push.interfaces.NXPPushMenu;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.toy.android.ui.baseplate.NXPAdInformationDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPPushSettingDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 푸쉬 컨텐츠를 보여주는 팝업 매니저
 */

public class NXPPushMenuImplV2 implements NXPPushMenu {
    @Override
    public void showMenu(@NonNull Activity currentActivity, @NonNull NXPPushSetting pushModule, NXPPushMenuOption nxpPushMenuOption, NPListener listener) {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        // 세션 타입 -1: 로그인되지 않은 상태
        if(sessionManager.getSession().getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            // The failure result carries code 5001 and the ShowPushMenu tag. With a null listener
            // the call just returns, reporting nothing and showing no dialog.
            NXToyResult nxToyResult = new NXToyResult(5001, "Not loggined user.", "", NXToyRequestTag.ShowPushMenu.getValue());
            if(listener != null){
                listener.onResult(nxToyResult);
            }
            return;
        }

        // A null option becomes one whose five labels are all empty strings, so the dialogs always
        // receive a non-null option.
        if(nxpPushMenuOption == null) {
            nxpPushMenuOption = new NXPPushMenuOption();
        }

        if(NXToyCommonPreferenceController.getInstance().getPolicyApiVer() == 1){
            // 서버별 정책 api 버전이 v1인 경우 pushSetting dialog를 띄워준다
            NXPPushSettingDialog pushSettingDialog = NXPPushSettingDialog.newInstance(currentActivity, nxpPushMenuOption);
            pushSettingDialog.setResultListener(listener);
            pushSettingDialog.showDialog(currentActivity, "NXPPushSettingDialog");
        } else {
            // Any version other than 1, such as 0 or 2, lands here and shows the ad information
            // dialog instead.
            NXPAdInformationDialog adInformationDialog = NXPAdInformationDialog.newInstance(currentActivity, nxpPushMenuOption);
            adInformationDialog.setResultListener(listener);
            adInformationDialog.showDialog(currentActivity, "NXPAdInformationDialog");
        }
    }
}
