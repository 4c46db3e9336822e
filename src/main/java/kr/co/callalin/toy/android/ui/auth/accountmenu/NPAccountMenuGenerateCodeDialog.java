/*
 * Takes the outcome of a device-link code request that the caller has already made, and shows
 * either the grouped code or the error text with its code. onCreate sets the content, then
 * setFrame, setLayout and setOnClickListener in that order, because setTitle and the header
 * buttons use the views that setFrame finds.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenForGcidResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Shows the code issued to link another device, as "ABCD EFGH IJKL MNOP", or why none was issued.
 * Back returns to the link menu.
 */
public class NPAccountMenuGenerateCodeDialog extends NPAccountMenuDialogBase {

    private final NXToyCreateMGTokenForGcidResult result;

    public NPAccountMenuGenerateCodeDialog(Activity activity, NXToyCreateMGTokenForGcidResult result, NPListener listener) {
        super(activity, listener);
        this.result = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_menu_generate_code);
        setFrame();
        setLayout();
        setOnClickListener();
    }

    /**
     * The base closes this screen (nothing here sets isProcessing), and then the link menu opens
     * as the previous step.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        new NPAccountMenuLinkDialog(mActivity, listener).show();
    }

    private void setLayout() {
        setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));

        TextView descText = (TextView) findViewById(R.id.account_menu_generate_code_desc);
        TextView codeText = (TextView) findViewById(R.id.account_menu_generate_code_text);

        String mgToken = result.result.mgToken;
        // Success needs both a zero errorCode and a token that passes isNotNull. A zero code
        // without a token falls to the else branch and shows errorText with "(0)".
        if (result.errorCode == 0 && NXStringUtil.isNotNull(mgToken)) {
            descText.setText(localeManager.getString(R.string.npres_backup_description_code));
            // A space between each group of 4, from the end: "ABCD EFGH IJKL MNOP".
            StringBuilder code = new StringBuilder(mgToken);
            // For a 16-character token, i runs 12, 8, 4, so "ABCDEFGHIJKLMNOP" becomes "ABCD EFGH
            // IJKL MNOP". Inserting from the right keeps the earlier positions valid. A
            // 6-character token gets i = 2 only, giving "AB CDEF", and a token of 4 characters or
            // fewer gets no space.
            for (int i = code.length() - 4; i > 0; i -= 4) {
                code.insert(i, " ");
            }
            codeText.setText(code.toString());
        } else {
            descText.setText(result.errorText + "(" + result.errorCode + ")");
        }
    }
}
