/*
 * Shows the account-menu step where the user picks which platform the other device runs before
 * linking it. onCreate inflates the layout, then setLayout finds the description and the two
 * buttons and applies localized text, optional colors and the button image. Only after that does
 * setOnClickListener attach handlers to those views. Choosing Android shows a message dialog with
 * the select-fail string and dismisses this one. Choosing iOS posts a token request and, once it
 * completes, opens the code-generation dialog with the result on the UI thread; Back, unless
 * processing, returns to the link dialog.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.auth.request.NXToyCreateMGTokenForGcidRequest;
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenForGcidResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountMenuSelectPlatformDialog extends NPAccountMenuDialogBase {

	/**
	 * Assigned in setLayout; null until onCreate has run, so the click wiring must come after it.
	 */
	private TextView accountMenuSelectOsLinkOtherDeviceDesc;
	private Button accountMenuSelectAndroidLinkOtherDeviceBtn;
	private Button accountMenuSelectiosLinkOtherDeviceBtn;

	public NPAccountMenuSelectPlatformDialog(Activity activity,
			NPListener listener) {
		super(activity, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before setLayout, whose findViewById calls look up views inside
		// it.
		setContentView(R.layout.account_menu_select_os_link_device);

		setFrame();

		setLayout();
		// Runs after setLayout because the listeners go on the buttons it assigns; called earlier,
		// those fields would still be null.
		setOnClickListener();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// While processing, the back press only does what the superclass does, and no link dialog
		// is opened.
		if (isProcessing) {
			return;
		}

		new NPAccountMenuLinkDialog(mActivity, listener).show();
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

		setTitle(localeManager
				.getString(R.string.npres_account_menu_add_device_btn));

		accountMenuSelectOsLinkOtherDeviceDesc = (TextView) findViewById(R.id.account_menu_select_os_link_other_device_desc);
		accountMenuSelectAndroidLinkOtherDeviceBtn = (Button) findViewById(R.id.account_menu_select_android_link_other_device_btn);
		accountMenuSelectiosLinkOtherDeviceBtn = (Button) findViewById(R.id.account_menu_select_ios_link_other_device_btn);

		accountMenuSelectOsLinkOtherDeviceDesc
				.setText(localeManager
						.getString(R.string.npres_account_menu_link_other_device_os_select_desc));
		accountMenuSelectAndroidLinkOtherDeviceBtn
				.setText(localeManager
						.getString(R.string.npres_account_menu_link_other_device_os_android));
		accountMenuSelectiosLinkOtherDeviceBtn
				.setText(localeManager
						.getString(R.string.npres_account_menu_link_other_device_os_ios));

		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
		// non-null but malformed color fails here.
		if (NXStringUtil.isNotNull(textColor)) {
			accountMenuSelectOsLinkOtherDeviceDesc.setTextColor(Color.parseColor(textColor));
		}

		if (NXStringUtil.isNotNull(btnTextColor)) {
			accountMenuSelectAndroidLinkOtherDeviceBtn.setTextColor(Color
					.parseColor(btnTextColor));
			accountMenuSelectiosLinkOtherDeviceBtn.setTextColor(Color
					.parseColor(btnTextColor));
		}

		setImage(accountMenuSelectAndroidLinkOtherDeviceBtn, BUTTON_IMG_NAME);
		setImage(accountMenuSelectiosLinkOtherDeviceBtn, BUTTON_IMG_NAME);
	}

	@Override
	protected void setOnClickListener() {
		super.setOnClickListener();

		accountMenuSelectAndroidLinkOtherDeviceBtn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isClickable()) {
							// The Android choice starts no request: it shows the fail message
							// first, then dismisses this dialog.
							NPAccountMenuMessageDialog accountMenuMessageDialog = new NPAccountMenuMessageDialog(
									mActivity,
									3,
									localeManager
											.getString(R.string.npres_account_menu_link_other_device_os_select_fail),
									listener);
							accountMenuMessageDialog.show();
							onDismiss();
						}
					}
				});

		accountMenuSelectiosLinkOtherDeviceBtn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isClickable()) {
							createMGTokenForGcid(new NPListener() {
								@Override
								public void onResult(
										final NXToyResult result) {
									// Posting to the UI thread keeps dialog creation on the main
									// thread whichever thread delivers the request result.
									mActivity.runOnUiThread(new Runnable() {
										public void run() {
											new NPAccountMenuGenerateCodeDialog(
													mActivity,
													(NXToyCreateMGTokenForGcidResult) result,
													listener).show();
											// This dialog is dismissed only after the next one is
											// shown, and only once the request has completed.
											onDismiss();
										}
									});
								}
							});
						}
					}
				});
	}

	/**
	 * Sends a token request built with no arguments through the shared postman and forwards the
	 * completion result unchanged to the given listener.
	 */
	private void createMGTokenForGcid(final NPListener listener) {

		NXToyRequestListener createMGTokenForGcidRequestCompletionCallback = new NXToyRequestListener() {
			public void onComplete(NXToyResult result) {
				listener.onResult(result);
			}
		};

		NXToyCreateMGTokenForGcidRequest createMGTokenForGcidRequest = new NXToyCreateMGTokenForGcidRequest();

		NXToyRequestPostman.getInstance().postRequest(
				createMGTokenForGcidRequest,
				createMGTokenForGcidRequestCompletionCallback);
	}
}
