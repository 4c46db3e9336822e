/*
 * The device-link menu: two buttons, each of which opens the next screen of the flow and then
 * closes this one, plus a back step that reopens the account menu. onCreate must run setFrame,
 * setLayout and then setOnClickListener, because the listeners here are set on the header views
 * that setFrame finds and on the two buttons that setLayout looks up.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.listener.NPListener;

/**
 * Link another device: this device issues a code (after choosing the other device's platform), or
 * takes the code issued on the other device. Back returns to the account menu.
 */
public class NPAccountMenuLinkDialog extends NPAccountMenuDialogBase {

    private Button generateCodeBtn;
    private Button enterCodeBtn;

    public NPAccountMenuLinkDialog(Activity activity, NPListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_menu_link_other_device);
        setFrame();
        setLayout();
        setOnClickListener();
    }

    /**
     * After the base closes this screen, the account menu opens, so back walks one step up the
     * flow instead of leaving it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        new NPAccountMenuDialog(mActivity, listener).show();
    }

    private void setLayout() {
        setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));

        generateCodeBtn = (Button) findViewById(R.id.account_menu_link_other_device_generate_btn);
        enterCodeBtn = (Button) findViewById(R.id.account_menu_link_other_device_enter_btn);
        setImage(generateCodeBtn, BUTTON_IMG_NAME);
        setImage(enterCodeBtn, BUTTON_IMG_NAME);
    }

    /**
     * super wires the header's back and close buttons. The two menu buttons below must already be
     * set by setLayout, which onCreate calls first.
     */
    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();

        generateCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next screen is shown before this one is dismissed. isClickable drops a
                // second tap within 500 ms, so a double tap cannot open two platform screens.
                if (isClickable()) {
                    new NPAccountMenuSelectPlatformDialog(mActivity, listener).show();
                    onDismiss();
                }
            }
        });

        enterCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickable()) {
                    new NPAccountConfirmCodeDialog(mActivity, listener).show();
                    onDismiss();
                }
            }
        });
    }
}
