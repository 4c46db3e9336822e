/*
 * Shows a full-screen dialog with the account type the user is logged in with: an icon and a
 * localized label chosen from a login-type integer, under a title, with a close control.
 * newInstance packs the theme, title and login type into the fragment arguments, and
 * onCreateDialog reads them back. The dialog therefore needs those arguments set before it is
 * shown. The back control is hidden and only the close control is wired; it dismisses the dialog.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPUserInfoDialog extends NPDialogBase {
    public static final String TAG = "NPUserInfoDialog";

    /**
     * Argument keys shared by newInstance and onCreateDialog; both sides must use the same
     * constants or the values come back as their defaults.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_LOGIN_TYPE = "loginType";

    /**
     * The theme is resolved from the activity now and stored under "android:theme" next to the
     * title and the raw login-type integer; the integer is only turned into an NXToyLoginType when
     * the dialog is built.
     */
    public static NPUserInfoDialog newInstance(Activity activity,String title, int loginType){
        NPUserInfoDialog dialog = new NPUserInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_TITLE, title);
        bundle.putInt(KEY_LOGIN_TYPE, loginType);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base class may return no dialog; in that case the fragment dismisses itself and null
        // is returned instead of inflating the layout.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if(dialog == null){
            dismiss();
            dialog = null;
        }else{
            dialog.setContentView(R.layout.user_info);
            // Runs after setContentView, so the inflated layout is stretched to fill the whole
            // window in both directions.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            NXToyLocaleManager nxtLocaleMgr = NXToyLocaleManager.getInstance();

            TextView usrName = (TextView)dialog.findViewById(R.id.login_text);
            TextView title = (TextView)dialog.findViewById(R.id.title);
            ImageView bt_account_image = (ImageView)dialog.findViewById(R.id.login_type_icon);

            RelativeLayout backButton = (RelativeLayout)dialog.findViewById(R.id.backBtn);
            RelativeLayout closeBtn = (RelativeLayout)dialog.findViewById(R.id.closeBtn);

            // Missing arguments fall back to login type 0 and an empty title.
            int loginTypeValue = getArguments().getInt(KEY_LOGIN_TYPE, 0);
            String titleValue = getArguments().getString(KEY_TITLE, "");

            // 가려야함
            backButton.setVisibility(View.GONE);

            // When NXStringUtil.isNotNull rejects the stored title, the fixed English text
            // "Setting" is shown instead.
            if(NXStringUtil.isNotNull(titleValue)){
                title.setText(titleValue);
            }else{
                title.setText("Setting");
            }

            // These starting values are kept only by the default branch; every named case
            // overwrites both.
            String userNameText = "";
            int bt_account_resid = 0;

            // The switch below depends on this lookup to map the stored integer onto a login-type
            // constant.
            NXToyLoginType loginType = NXToyLoginType.searchLoginTypeBigON(loginTypeValue);

            // Each supported login type picks an icon drawable and a localized message template,
            // and paired types share one. Formatting with "" fills the template's first
            // placeholder with empty text, so the label names the sign-in method but never an
            // account name.
            switch(loginType){
                case LoginTypeNaver:
                case LoginTypeNaverChannel:
                {
                    bt_account_resid = R.drawable.btn_account_naver;
                    userNameText = String.format(nxtLocaleMgr.getString(R.string.nplogin_login_text_msg_naver),"");
                    break;
                }
                case LoginTypeDaumChannel:
                {
                    bt_account_resid = R.drawable.btn_account_daum;
                    userNameText = String.format(nxtLocaleMgr.getString(R.string.nplogin_login_text_msg_daum),"");
                    break;
                }
                case LoginTypeFaceBook:
                {
                    bt_account_resid = R.drawable.btn_account_facebook;
                    userNameText = String.format(nxtLocaleMgr.getString(R.string.nplogin_login_text_msg_facebook),"");
                    break;
                }
                case LoginTypeEmail:
                {
                    bt_account_resid = R.drawable.btn_account_email;
                    userNameText = String.format(nxtLocaleMgr.getString(R.string.nplogin_login_text_msg_email),"");
                    break;
                }
                case LoginTypeNXCom:
                case LoginTypeNXNet:
                {
                    bt_account_resid = R.drawable.btn_account_nexon;
                    userNameText = String.format(nxtLocaleMgr.getString(R.string.nplogin_login_text_msg_nxcom),"");
                    break;
                }
                // The guest message is used as is, with no placeholder to fill.
                case LoginTypeGuest:
                {
                    bt_account_resid = R.drawable.btn_account_guest;
                    userNameText = nxtLocaleMgr.getString(R.string.nplogin_login_text_msg_guest);
                    break;
                }
                case LoginTypeGoogle:
                {
                    bt_account_resid = R.drawable.btn_account_google;
                    userNameText = String.format(nxtLocaleMgr.getString(R.string.nplogin_login_text_msg_google),"");
                    break;
                }
                case LoginTypeTwitter:
                {
                    bt_account_resid = R.drawable.btn_account_twitter;
                    userNameText = String.format(nxtLocaleMgr.getString(R.string.nplogin_login_text_msg_twitter),"");
                    break;
                }
                case LoginTypeLegoId:
                {
                    bt_account_resid = R.drawable.btn_account_legoid;
                    userNameText = String.format(nxtLocaleMgr.getString(R.string.nplogin_login_text_msg_lego),"");
                    break;
                }
                case LoginTypeGameCenter:
                {
                    bt_account_resid = R.drawable.btn_account_playgame_white;
                    userNameText = String.format(nxtLocaleMgr.getString(R.string.nplogin_login_text_msg_gamecenter),"");
                    break;
                }
                // Unrecognized types get resource id 0, which clears the image, and an empty
                // label.
                default:
                    bt_account_resid = 0;
                    userNameText = "";
                    break;
            }

            // Brackets left around the emptied placeholder are removed. For a template such as
            // "[%s] account", formatting gives "[] account" and these two replaces give "
            // account".
            userNameText = userNameText.replace("[","");
            userNameText = userNameText.replace("]","");

            bt_account_image.setImageResource(bt_account_resid);
            usrName.setText(userNameText);

            // Close dismisses the fragment; this is the only click handler set, since the back
            // control is hidden.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        return dialog;
    }
}
