/*
 * Shows the main account menu, which describes the current login type after fetching user info.
 * Its buttons open the account-change dialog, and for game-center logins also the device-link
 * dialog. onCreate shows a loading dialog and calls getUserInfo. Only a successful result builds
 * the layout and attaches the click handlers. A failure is reported to the caller's listener,
 * tagged as ShowAccountMenu, and the menu closes. Each button opens the next dialog with the same
 * caller listener and then dismisses this one, so the final result reaches the original caller.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountMenuDialog extends NPAccountMenuDialogBase {

    private LinearLayout linLayout;
    private TextView accountMenuDesc;
    private ImageView accountMenuCurrentLoginType;
    private Button accountMenuLinkAccountBtn;
    private Button accountMenuLinkOtherDeviceBtn;
    /**
     * Initialised after the base constructor has run, so npAccount is already available. It hides
     * the inherited loginType field and is what setLayout and setOnClickListener branch on.
     */
    private int loginType = npAccount.getLoginType();
    /**
     * Created at construction with the activity set by the base constructor; it covers the screen
     * while getUserInfo runs.
     */
    private NPLoadingDialog dialog = new NPLoadingDialog(mActivity);

    public NPAccountMenuDialog(Activity activity, NPListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_menu);
        setFrame();

        disableBackBtn(false);

        // The loading dialog stays up until the callback dismisses it, which happens in both
        // branches.
        dialog.show();
        npAccount.getUserInfo(new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                // Views are touched only inside runOnUiThread, because the result may arrive on
                // another thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result.errorCode == 0) {
                            setLayout();
                            // Click handlers are attached only after a successful fetch, because
                            // the buttons they use are looked up in setLayout.
                            setOnClickListener();
                        } else {
                            if (listener != null) {
                                // The error code, text and detail are forwarded unchanged; only
                                // the request tag is replaced with ShowAccountMenu.
                                listener.onResult(new NXToyResult(result.errorCode, result.errorText, result.errorDetail, NXToyRequestTag.ShowAccountMenu.getValue()));
                            }
                            onCloseBtnClick();
                        }
                    }
                });
            };
        });
    }

    private void setLayout() {
        setTitle(localeManager.getString(R.string.npres_account_menu_link_account_btn));

        accountMenuCurrentLoginType = (ImageView)findViewById(R.id.account_menu_current_login_type);
        accountMenuCurrentLoginType.setVisibility(View.VISIBLE);
        accountMenuDesc = (TextView)findViewById(R.id.account_menu_desc);

        // The localized template's placeholder is filled with the display name of the current
        // login type.
        String currentLoginTypeName = String.format(localeManager.getString(R.string.npres_account_menu_desc), NPLoginUIUtil.getNameFromLoginType(loginType));
        accountMenuCurrentLoginType.setImageResource(NPLoginUIUtil.loginIconType(loginType));
        // Game-center logins use their own section with two buttons; every other type uses the
        // shared section with a single button.
        if (loginType == NPAccount.LoginTypeGameCenter) {
            linLayout = (LinearLayout)findViewById(R.id.account_menu_gcid);
            accountMenuLinkAccountBtn = (Button)findViewById(R.id.account_menu_gcid_link_account_btn);
            accountMenuLinkOtherDeviceBtn = (Button)findViewById(R.id.account_menu_link_other_device_btn);
            linLayout.setVisibility(View.VISIBLE);
            accountMenuDesc.setText(currentLoginTypeName);
            accountMenuLinkAccountBtn.setText(localeManager.getString(R.string.npres_account_menu_change_account_btn));
            accountMenuLinkOtherDeviceBtn.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        } else if (loginType == NPAccount.LoginTypeGuest) {
            linLayout = (LinearLayout)findViewById(R.id.account_menu_etc);
            accountMenuLinkAccountBtn = (Button)findViewById(R.id.account_menu_etc_link_account_btn);
            linLayout.setVisibility(View.VISIBLE);
            // Guests get the extra guest note as a second line under the login-type description.
            currentLoginTypeName = currentLoginTypeName + "\n" + localeManager.getString(R.string.npres_account_menu_desc_guset);
            accountMenuDesc.setText(currentLoginTypeName);
            accountMenuLinkAccountBtn.setText(localeManager.getString(R.string.npres_account_menu_link_account_btn));
        } else {
            linLayout = (LinearLayout)findViewById(R.id.account_menu_etc);
            accountMenuLinkAccountBtn = (Button)findViewById(R.id.account_menu_etc_link_account_btn);
            linLayout.setVisibility(View.VISIBLE);
            accountMenuDesc.setText(currentLoginTypeName);
            accountMenuLinkAccountBtn.setText(localeManager.getString(R.string.npres_account_menu_change_account_btn));
        }

        if (NXStringUtil.isNotNull(textColor)) {
            accountMenuDesc.setTextColor(Color.parseColor(textColor));
        }

        setImage(accountMenuLinkAccountBtn, BUTTON_IMG_NAME);

        // The other-device button is looked up only for game-center logins, so every use of it is
        // guarded by the same check.
        if (loginType == NPAccount.LoginTypeGameCenter) {
            setImage(accountMenuLinkOtherDeviceBtn, BUTTON_IMG_NAME);
        }

        if (NXStringUtil.isNotNull(btnTextColor)) {
            accountMenuLinkAccountBtn.setTextColor(Color.parseColor(btnTextColor));

            if (loginType == NPAccount.LoginTypeGameCenter) {
                accountMenuLinkOtherDeviceBtn.setTextColor(Color.parseColor(btnTextColor));
            }
        }
    }


    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();
        // Each handler opens its next dialog with the caller's listener and then dismisses this
        // menu, so only one account dialog is shown at a time.
        if (loginType == NPAccount.LoginTypeGameCenter) {
            accountMenuLinkOtherDeviceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        //기기당 1계정 해제
                        NPAccountMenuLinkDialog linkAccountSelectDialog = new NPAccountMenuLinkDialog(mActivity, listener);
                        linkAccountSelectDialog.show();
                        onDismiss();
                    }
                }
            });

            accountMenuLinkAccountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        //3rdAccount -> 3rdAccount 계정 변경
                        NPAccountMenuChangeDialog linkAccountSelectDialog = new NPAccountMenuChangeDialog(mActivity, listener);
                        linkAccountSelectDialog.show();
                        onDismiss();
                    }
                }
            });

        } else if (loginType == NPAccount.LoginTypeGuest) {
            accountMenuLinkAccountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        //게스트 계정 연동 변경
                        NPAccountMenuChangeDialog linkAccountSelectDialog = new NPAccountMenuChangeDialog(mActivity, listener);
                        linkAccountSelectDialog.show();
                        onDismiss();
                    }
                }
            });

        } else {
            accountMenuLinkAccountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        //계정 연동 변경
                        NPAccountMenuChangeDialog linkAccountSelectDialog = new NPAccountMenuChangeDialog(mActivity, listener);
                        linkAccountSelectDialog.show();
                        onDismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Going back reports USER_CANCEL tagged as ShowAccountMenu before closing, when a listener
        // is set.
        if (this.listener != null) {
            this.listener.onResult(new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(), localeManager.getString(R.string.npres_cancel), "", NXToyRequestTag.ShowAccountMenu.getValue()));
        }
        super.onBackPressed();

    }

    @Override
    public void onBackBtnClick() {
        // The header back button is routed to the base close action, the same one onCloseBtnClick
        // uses.
        super.onCloseBtnClick();

    }

    @Override
    public void onCloseBtnClick() {
        super.onCloseBtnClick();
    }

}
