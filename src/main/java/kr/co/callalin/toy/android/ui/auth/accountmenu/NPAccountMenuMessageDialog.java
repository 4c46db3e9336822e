package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.listener.NPListener;

/**
 * A message of the device link (e.g. the platform chosen cannot be linked); confirm or back
 * returns to the link menu.
 */
public class NPAccountMenuMessageDialog extends NPAccountMenuDialogBase {

    private final String message;
    private Button confirmBtn;

    /**
     * type tells which step the message is about; 3 (the Android platform chosen) is the only one
     * shown.
     */
    public NPAccountMenuMessageDialog(Activity activity, int type, String message, NPListener listener) {
        super(activity, listener);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_menu_message);
        setFrame();
        setLayout();
        setOnClickListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        new NPAccountMenuLinkDialog(mActivity, listener).show();
    }

    private void setLayout() {
        setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));

        confirmBtn = (Button) findViewById(R.id.account_menu_message_confirm_btn);

        ((TextView) findViewById(R.id.account_menu_message_text)).setText(message);
        confirmBtn.setText(localeManager.getString(R.string.confirm));
        setImage(confirmBtn, BUTTON_IMG_NAME);
    }

    @Override
    protected void setOnClickListener() {
        // super wires the header's back and close buttons first.
        super.setOnClickListener();

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickable()) {
                    // Confirm is handled as back, so it closes this screen and returns to the link
                    // menu.
                    onBackPressed();
                }
            }
        });
    }
}
