/*
 * Shows the account-change screen as a grid of login-provider icons and switches the account to
 * the provider the user taps. The grid holds one icon for each configured login type, except the
 * current type and guest. onCreate builds the layout and registers loginListener with npAccount,
 * and onStop unregisters it. A tap sets the shared isProcessing flag and calls changeAccount, and
 * the result returns to loginListener. That listener branches on the error code into withdrawal
 * recovery, already-logged-in resolution, a channeling agreement prompt, a success alert or an
 * error toast. Both listeners post their UI work to the UI thread, and a successful result is
 * handed to the caller's listener before this dialog is dismissed.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NPAccountMenuChangeDialog extends NPAccountMenuDialogBase {

    /**
     * Chosen once in the constructor: the link-account text when the current login is guest, the
     * change-account text for every other type.
     */
    private String title;
    private LinearLayout accountMenuLoginIcon;
    private TextView accountMenuLinkAccountDesc;

    /**
     * Parallel lists: index i of accountTypeImgList is the icon drawable for the login type at
     * index i of accountTypeTagList. Both are filled together by setAccountTypeDisplayInfo and
     * read by the same index in drawAccountIcon.
     */
    private List<Integer> accountTypeImgList = new ArrayList<>();
    private List<Integer> accountTypeTagList = new ArrayList<>();
    /**
     * Icons per row. It starts at 4, and drawAccountIcon lowers it to 3 when there are three or
     * fewer icons or exactly six.
     */
    private int defaultImageCountPerLine = 4;

    /**
     * Receives the results of changeAccount and of resolveAlreadyLoginedUser, so a resolve call
     * re-enters this same listener with its own outcome.
     */
    private NPListener loginListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Pending withdrawal: the expiry from the login result is copied into the
                    // session's temporary login info, if that map exists, and then recovery is
                    // requested. isProcessing stays set until npRecoverUserListener clears it.
                    if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()) {
                        NXToyLoginResult loginResult = (NXToyLoginResult) result;
                        NXToySession session = NXToySessionManager.getInstance().getSession();
                        if (session.getTempUserLoginInfo() != null) {
                            session.getTempUserLoginInfo().put("withdrawExpiresIn", loginResult.result.withdrawExpiresIn);
                        }
                        recoverUser();

                    } else if (result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
                        resolveAlreadyLoginUser();
                    } else if (result.errorCode == NXToyErrorCode.NEED_CHANNELING_AGREE.getCode()) {
                        // isProcessing is not cleared here; showChannelingGuideAlert clears it
                        // once the prompt or toast is shown.
                        showChannelingGuideAlert(result);
                    } else if (result.errorCode == 0) {
                        isProcessing = false;
                        // Uses the login type held when the dialog was built. Guest and
                        // not-logged-in sessions pass the result straight on and close; any other
                        // type first shows a confirmation alert.
                        if (loginType == NPAccount.LoginTypeGuest || loginType == NPAccount.LoginTypeNotLogined) {
                            listener.onResult(result);
                            onDismiss();
                        } else {
                            //계정 연동 성공 alert 처리
                            loginSuccessAlertDialog(result);
                        }
                    } else {
                        isProcessing = false;
                        // errorText is passed as an argument, so a '%' inside it is shown as is.
                        String toastMsg = String.format("%s(%d)", result.errorText, result.errorCode);
                        Toast.makeText(mActivity, toastMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    /**
     * Result of recoverUser. isProcessing is cleared on the calling thread before the UI work is
     * posted. Success goes through the same confirmation alert as a normal change.
     */
    private NPListener npRecoverUserListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            isProcessing = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.errorCode == 0) {
                        loginSuccessAlertDialog(result);
                    } else {
                        String toastMsg = String.format("%s(%d)", result.errorText, result.errorCode);
                        Toast.makeText(mActivity, toastMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    public NPAccountMenuChangeDialog(Activity activity, NPListener listener) {
        super(activity , listener);

        if (loginType == NPAccount.LoginTypeGuest) {
            title = localeManager.getString(R.string.npres_account_menu_link_account_btn);
        } else {
            title = localeManager.getString(R.string.npres_account_menu_change_account_btn);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_menu_change_account);
        setFrame();
        setLayout();
        setOnClickListener();

        // Paired with unregisterResultListener in onStop, so loginListener is registered only
        // between onCreate and onStop.
        npAccount.registerResultListener(loginListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // While a change is in flight, back only closes this dialog. Otherwise the main account
        // menu is reopened with the same caller listener, so its result still reaches the original
        // caller.
        if (!isProcessing) {
            new NPAccountMenuDialog(mActivity, listener).show();
        }
    }

    @Override
    public void onBackBtnClick() {
        super.onBackBtnClick();
    }

    @Override
    public void onCloseBtnClick() {
        super.onCloseBtnClick();
    }

    private void setLayout() {
        setTitle(title);

        accountMenuLoginIcon = (LinearLayout)findViewById(R.id.account_menu_login_icon);
        accountMenuLinkAccountDesc = (TextView)findViewById(R.id.account_menu_link_account_desc);

        String linkAccountDesc;
        // Game-center logins and every non-guest type get the same common text; only guests get
        // the guest text.
        if (loginType == NPAccount.LoginTypeGameCenter) {
            linkAccountDesc = localeManager.getString(R.string.npres_account_menu_link_account_common);
        } else if (loginType == NPAccount.LoginTypeGuest) {
            linkAccountDesc = localeManager.getString(R.string.npres_account_menu_link_account_guest);
        } else {
            linkAccountDesc = localeManager.getString(R.string.npres_account_menu_link_account_common);
        }

        accountMenuLinkAccountDesc.setText(linkAccountDesc);

        // Color.parseColor throws IllegalArgumentException if textColor is not a parseable colour
        // string.
        if (NXStringUtil.isNotNull(textColor)) {
            accountMenuLinkAccountDesc.setTextColor(Color.parseColor(textColor));
        }

        // Order matters: the lists must be filled before drawAccountIcon reads them.
        setAccountTypeDisplayInfo();
        drawAccountIcon();
    }

    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();
    }

    @Override
    public void onStop() {
        // Unregisters first, so no late change result is delivered to a dismissed dialog through
        // this registration.
        npAccount.unregisterResultListener(loginListener);
        super.dismiss();
    }

    private void setAccountTypeDisplayInfo() {
        // Cleared first so that a repeated call rebuilds the lists instead of appending
        // duplicates.
        accountTypeImgList.clear();
        accountTypeTagList.clear();

        NXToyCommonPreferenceController prefCtl = NXToyCommonPreferenceController.getInstance();
        List<Integer> useMembershipList = null;
        // A missing controller or a null list both end as an empty list, which leaves the grid
        // with no icons.
        if (prefCtl != null) {
            useMembershipList = prefCtl.getDefaultLoginTypeList();
        }

        if (useMembershipList == null) {
            useMembershipList = new ArrayList<>();
        }

        for (Integer loginTypeInfo : useMembershipList) {
            // Skips the current login type and guest. The game-center icon is also hidden when the
            // current login is Google and the Google-instead-of-game-center option is on. A type
            // whose icon lookup returns -1 is left out of both lists, which keeps them aligned.
            if (loginTypeInfo != loginType && loginTypeInfo != NPAccount.LoginTypeGuest) {
                boolean useOption = npAccount.getOptions().isGoogleSignInInsteadOfGcidLogin();
                if (useOption && loginType == NPAccount.LoginTypeGoogle && loginTypeInfo == NPAccount.LoginTypeGameCenter) {
                    continue;
                } else {
                    int resourceId = NPLoginUIUtil.loginIconType(loginTypeInfo);
                    if (resourceId != -1) {
                        accountTypeImgList.add(resourceId);
                        accountTypeTagList.add(loginTypeInfo);
                    }
                }
            }
        }
    }

    private void drawAccountIcon() {
        int iconCountStart = 0;
        NXLog.debug("Line Count : " + accountTypeImgList.size());
        int iConWidth;
        int iConHeight;
        // Sizing by icon count n: n ≤ 3 gives 3 per row at 70dp, n = 6 gives two rows of 3 at
        // 55dp, n = 4, 5, 7 or 8 keeps 4 per row at 55dp, and n ≥ 9 gives 4 per row at 45dp.
        if (accountTypeImgList.size() <= 3) {
            defaultImageCountPerLine = 3;
            iConWidth = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 70);
            iConHeight = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 70);
        } else if (accountTypeImgList.size() == 6) {
            defaultImageCountPerLine = 3;
            iConWidth = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 55);
            iConHeight = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 55);
        } else if (accountTypeImgList.size() <= 8) {
            iConWidth = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 55);
            iConHeight = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 55);
        } else {
            iConWidth = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 45);
            iConHeight = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 45);
        }

        // Rounds up to whole rows: n = 7 with 4 per row gives (6 / 4) + 1 = 2 rows. With n = 0,
        // Java truncates -1 / 3 to 0, so one empty row is still added.
        int iconLineNum = ((accountTypeImgList.size() - 1) / defaultImageCountPerLine) + 1;
        for (int lineCount = 0; lineCount < iconLineNum; lineCount++) {
            LinearLayout ll = new LinearLayout(mActivity);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
            ll.setLayoutParams(llParams);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);

            // Rows after the first get a 10dp top gap. The params object was already attached to
            // the row, so changing it here still applies.
            if (lineCount > 0) {
                llParams.topMargin = NXGraphicUtil.dipToPix(mActivity, 10);
            }

            int imageCountPerLine = getImageCountPerLine(lineCount);

            for (int iconCount = 0; iconCount < imageCountPerLine; iconCount++) {
                ImageView iv = new ImageView(mActivity);
                // iconCountStart is the list index of the first icon in this row, so entry
                // iconCountStart + iconCount is this row's icon at position iconCount.
                iv.setBackgroundResource(accountTypeImgList.get(iconCountStart + iconCount));
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(iConWidth, iConHeight, 0f);
                // A 10dp gap goes after every icon except the last in its row, which keeps the
                // centred row symmetric.
                if (iconCount != imageCountPerLine - 1) {
                    ivParams.rightMargin = NXGraphicUtil.dipToPix(mActivity, 10);
                }
                iv.setLayoutParams(ivParams);
                ll.addView(iv);
                // The tag carries the login type that onClickLoginIcon reads back to know which
                // provider was tapped.
                iv.setTag(accountTypeTagList.get(iconCountStart + iconCount));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isClickable()) {
                            onClickLoginIcon(v);
                        }
                    }
                });
            }
            accountMenuLoginIcon.addView(ll);
            // Advancing by a full row is exact because only the last row can hold fewer icons.
            iconCountStart = iconCountStart + defaultImageCountPerLine;
        }
    }

    /**
     * Gives the icon count for one row: the full per-row count, or the remainder on the last row.
     * For example, n = 10 with 4 per row gives rows of 4, 4 and 2.
     */
    private int getImageCountPerLine(int lineCount) {
        int loopCount = 0;
        if (lineCount == 0) {
            if (accountTypeImgList.size() <= defaultImageCountPerLine) {
                loopCount = accountTypeImgList.size();
            } else {
                loopCount = defaultImageCountPerLine;
            }
        } else {
            loopCount = (accountTypeImgList.size() - (defaultImageCountPerLine * lineCount));
            if (loopCount > defaultImageCountPerLine) {
                loopCount = defaultImageCountPerLine;
            }
        }

        return loopCount;
    }


    private void onClickLoginIcon(View v) {

        NXLog.debug("isProcessing:" + isProcessing);

        if (!isProcessing) {
            // This local shadows the field: it is the tapped provider's type, not the current
            // login type.
            Integer loginType = (Integer) v.getTag();

            // Only the listed types set isProcessing. Any other type is still passed to
            // changeAccount but leaves the flag unchanged.
            switch (NXToyLoginType.searchLoginTypeBigON(loginType)) {
                case LoginTypeFaceBook:
                case LoginTypeGoogle:
                case LoginTypeTwitter:
                case LoginTypeGuest:
                case LoginTypeNaver:
                case LoginTypeNaverChannel:
                case LoginTypeNXNet:
                case LoginTypeLegoId:
                case LoginTypeGameCenter:
                    isProcessing = true;
                    break;
                default:
                    break;
            }

            npAccount.changeAccount(mActivity, loginType, loginListener);
        }
    }

    private void recoverUser() {
        npAccount.recoverUser(mActivity, npRecoverUserListener);
    }


    // Shows the channeling agreement prompt described in the error detail
    private void showChannelingGuideAlert(NXToyResult result) {
        try {
            NXLog.debug("showChannelingGuideAlert :" + result.toString());
            // errorDetail must be a JSON object holding both keys. A missing key makes getString
            // throw JSONException, which falls back to the plain error toast.
            JSONObject jsonObject = new JSONObject(result.errorDetail);
            String channelingErrorMessage = jsonObject.getString("channelingErrorMessage");
            String channelingUrl = jsonObject.getString("channelingUrl");

            if (NXStringUtil.isNotNull(channelingErrorMessage) && NXStringUtil.isNotNull(channelingUrl)) {
                NXLog.debug("channelingErrorMessage & channelingUrl not null");
                new AlertDialog.Builder(mActivity)
                        .setTitle(localeManager.getString(R.string.alert))
                        .setMessage(channelingErrorMessage)
                        .setPositiveButton(localeManager.getString(R.string.npres_channeling_agree_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the agreement URL with an ACTION_VIEW intent and closes
                                // this dialog; the account change is not retried here.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(channelingUrl));
                                mActivity.startActivity(intent);
                                onDismiss();
                            }
                        })
                        .setNegativeButton(localeManager.getString(R.string.npres_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //nothing to do
                            }
                        })
                        .create()
                        .show();
            } else {
                NXLog.debug("channelingErrorMessage or channelingUrl is null");
                Toast.makeText(mActivity, result.errorText, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            NXLog.debug("exception e:" + e.toString());
            Toast.makeText(mActivity, result.errorText, Toast.LENGTH_SHORT).show();
        }

        // Runs on every path, including the alert path, where the flag clears as soon as the alert
        // is shown rather than when the user answers it.
        isProcessing = false;
    }

    private void loginSuccessAlertDialog (final NXToyResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Not cancelable, so the confirm button is the only way out, and it is what forwards the
        // result to the caller and dismisses.
        builder.setCancelable(false);
        String yes = localeManager.getString(R.string.confirm);

        builder.setMessage(localeManager.getString(R.string.npres_account_menu_desc_login_success))
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(result);
                        onDismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    //이중가입자 처리
    private void resolveAlreadyLoginUser(){
        // Reads the live login type from npAccount: false is passed for guest sessions and true
        // for every other type.
        if(npAccount.getLoginType() == NPAccount.LoginTypeGuest){
            npAccount.resolveAlreadyLoginedUser(mActivity, false, loginListener);
        }else {
            npAccount.resolveAlreadyLoginedUser(mActivity, true, loginListener);
        }
    }
}
