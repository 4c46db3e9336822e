/*
 * Shows the push settings menu for a logged-in user. It first checks the session and, when nobody
 * is logged in, reports an error result and stops. Otherwise it gathers the title and two label
 * strings from the optional menu option. It then picks one of two dialogs by the stored policy API
 * version and hands each the caller's listener.
 */
package kr.co.callalin.npaccount.push.v1;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.interfaces.NXPPushMenu;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.toy.android.ui.baseplate.NPAdInformationDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPPushSettingDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPushMenuImplV1 implements NXPPushMenu {


    @Override
    public void showMenu(@NonNull Activity activity, @NonNull NXPPushSetting pushSetting,
                         NXPPushMenuOption pushMenuOption, NPListener listener){

        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        // session type -1 means no logged-in user
        if(sessionManager.getSession().getType() == NXToyLoginType.LoginTypeNotLogined.getValue()){
            // Code 5001 reaches the caller only through the listener; with a null listener the
            // call just returns and shows nothing.
            NXToyResult nxToyResult = new NXToyResult(5001, "Not loggined user." ,"");
            if(listener != null){
                listener.onResult(nxToyResult);
            }
            return;
        }


        // set arguments
        String title = "";
        String pushLabelName = "";
        String smsLabelName = "";
        // Without a menu option, all three strings stay empty rather than null.
        if(pushMenuOption != null) {
            title = pushMenuOption.getTitle();
            pushLabelName = pushMenuOption.getPushLabelName();
            smsLabelName = pushMenuOption.getSmsLabelName();
        }


        int apiVersion = NXToyCommonPreferenceController.getInstance().getPolicyApiVer();

        // Version 1 opens the push setting dialog. Any other stored value, such as 2 or 0, opens
        // the ad information dialog with an option rebuilt from the same three strings.
        if(apiVersion == 1){
            NPPushSettingDialog dialog = NPPushSettingDialog.newInstance(activity, title, pushLabelName, smsLabelName);
            dialog.setResultListener(listener);
            dialog.showDialog(activity, "NPPushSettingDialog");
        }else{
            NXPPushMenuOption option = new NXPPushMenuOption(title, pushLabelName, smsLabelName);
            NPAdInformationDialog npAdInformationDialog = NPAdInformationDialog.newInstance(activity, option);
            npAdInformationDialog.setResultListener(listener);
            npAdInformationDialog.showDialog(activity, "NPAdInformationDialog");
        }
    }
}
