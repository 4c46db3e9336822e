/*
 * Fragment dialog that collects an e-mail address, checks it locally and asks the server whether
 * an account exists for it. A well-formed address of at most 50 characters triggers the
 * registration request behind a progress dialog. On success the listener gets the registered flag
 * and the address and the dialog dismisses itself; a server error only shows a toast and keeps the
 * dialog open. Back and close both report code 90201 to the listener. The top area is hidden while
 * the soft keyboard is up and shown again when it goes away, through delayed runnables that
 * onDestroy cancels.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.npaccount.auth.request.NXToyIsRegisteredNPAARequest;
import kr.co.callalin.npaccount.auth.result.NXToyCheckEmailAccountRegisteredResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailLoginCheckDialog extends NPDialogBase implements
        NXEditText.NPTextChangedListener, TextView.OnEditorActionListener {

    public static final String TAG = "NPEmailLoginCheckDialog";

    /**
     * Argument key for the JSON session string, stored in newInstance and parsed again when the
     * dialog is created.
     */
    public static final String KEY_SESSION = "session";

    /**
     * Address to prefill; it is set through setEmailId and read only in onCreateDialog.
     */
    private String emailId;
    private NPLocalizedStringWrapper stringWrapper;
    private NXToySession session;
    private NXSoftKeyboardDectectorView softKeyboardDecectorView;

    private View topContainer;
    private View midContainer;
    
    private TextView messageAreaTextView;
    private NXEditText emailIdInputEditText;
    private NXCommmonButton continueButton;

    private Handler handler = new Handler();
    /**
     * Posts the runnables that show and hide the top area; onDestroy removes both of them before
     * dropping this handler.
     */
    private Handler topLayoutHandler = new Handler();
    private Runnable hideImeRunnable = new Runnable() {
        @Override
        public void run() {
            emailIdInputEditText.hideSoftKeyBoard();
        }
    };

    private Runnable showImeRunnable = new Runnable() {
        @Override
        public void run() {
			emailIdInputEditText.showSoftKeyBoard();
		}
	};

	private Runnable topLayoutShowRunnable = new Runnable() {
		@Override
		public void run() {
			topContainer.setVisibility(View.VISIBLE);
		}
	};
   
	private Runnable topLayoutGoneRunnable = new Runnable() {
		@Override
		public void run() {
			topContainer.setVisibility(View.GONE);
		}
	};
    
	/**
	 * Stores the default theme and the session string in the fragment arguments, and
	 * onCreateDialog reads them back from there.
	 */
	public static NPEmailLoginCheckDialog newInstance(Activity activity,
			String session) {
        NPEmailLoginCheckDialog dialog = new NPEmailLoginCheckDialog();

        Bundle argument = new Bundle();
        argument.putInt("android:theme",
                getToyDefaultTheme(activity));
        argument.putString(KEY_SESSION, session);
        dialog.setArguments(argument);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // If the base class gives no dialog, the fragment dismisses itself and returns null
        // instead of building the layout.
        if (dialog == null) {
            dismiss();
            return null;
        }
        dialog.setContentView(R.layout.nplogin_email_check);
        
        WindowManager.LayoutParams lpWindow = dialog.getWindow().getAttributes();
        
        lpWindow.flags &= 0x10400;
        
        dialog.getWindow().setAttributes(lpWindow);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        stringWrapper = new NPLocalizedStringWrapper(activity);
        softKeyboardDecectorView = new NXSoftKeyboardDectectorView(activity);
        
        // Parses the session argument and falls back to an empty NXToySession when the argument is
        // null or empty.
        setSession(getArguments().getString(KEY_SESSION));

        topContainer = dialog.findViewById(R.id.topContainer);
        midContainer = dialog.findViewById(R.id.midContainer);
        
        TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        messageAreaTextView = (TextView) dialog.findViewById(R.id.tvMessageArea);
        emailIdInputEditText = (NXEditText) dialog.findViewById(R.id.etEmailInput);
        continueButton = (NXCommmonButton)dialog.findViewById(R.id.btContinue);

        RelativeLayout backButton = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeButton = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        titleTextView.setText(stringWrapper
                .getString(R.string.np_email_login_title));
        messageAreaTextView.setVisibility(View.GONE);

        emailIdInputEditText.setTextColorHint(Color.GRAY);
        emailIdInputEditText.setListener(this);
        emailIdInputEditText.setEditorActionListener(this);
        emailIdInputEditText
                .setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        emailIdInputEditText
                .setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        | InputType.TYPE_CLASS_TEXT);

        emailIdInputEditText
                .setHint(stringWrapper
                        .getString(R.string.np_email_login_email_input_hint));

        emailIdInputEditText.setFocus();

        continueButton.setText(stringWrapper.getString(R.string.np_btn_continue));
        // The button starts disabled; onTextChanged enables it once any text is present, and a
        // prefilled address enables it right away.
        continueButton.setEnabled(false);
        
        if(NXStringUtil.isNotNull(emailId)){
    		emailIdInputEditText.setText(emailId);
    		continueButton.setEnabled(true);
    	}
        
        dialog.addContentView(softKeyboardDecectorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The detector reports when the keyboard is shown or hidden; each change to the top area
        // is posted 100 ms after that event.
        softKeyboardDecectorView.setOnShownKeyboard(new NXSoftKeyboardDectectorView.OnShownKeyboardListener() {
			@Override
			public void onShowSoftKeyboard() {
				topLayoutHandler.postDelayed(topLayoutGoneRunnable, 100);
			}
		});
        
        softKeyboardDecectorView.setOnHiddenKeyboard(new NXSoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			@Override
			public void onHiddenSoftKeyboard() {
				topLayoutHandler.postDelayed(topLayoutShowRunnable, 100);
			}
		});
        
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue();
            }
        });
        
        // Back and close share onBackPressed, so both report a cancel to the listener.
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        return dialog;
    }

    /**
     * Reports the cancel to the listener with code 90201, registered false and an empty address,
     * then dismisses through the base class; NPEmail treats this non-zero code as the end of the
     * flow.
     */
    @Override
    public void onBackPressed() {
        if (resultListener != null) {
            Bundle result = new Bundle();
            result.putString(
                "toyresult",
                NXJsonUtil.toJsonString(new NXToyResult(
                    90201,
                    "user canceled", "")));
            resultListener.onComplete(90201,
                    "user cancel", false, "");
        }

        super.onBackPressed();
    }

    @Override
	public void onResume() {
		super.onResume();
		// Shown again here after onPause hid it, so the content stays invisible only while the
		// dialog is paused.
		topContainer.setVisibility(View.VISIBLE);
		midContainer.setVisibility(View.VISIBLE);
		softKeyboardDecectorView.setVisibility(View.VISIBLE);
	}
    
    @Override
	public void onPause() {
		super.onPause();
		topContainer.setVisibility(View.GONE);
		midContainer.setVisibility(View.GONE);
		softKeyboardDecectorView.setVisibility(View.GONE);
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Pending runnables are removed before the handlers are nulled, so none of them runs after
    	// the dialog is destroyed.
    	handler.removeCallbacks(hideImeRunnable);
		handler.removeCallbacks(showImeRunnable);
		handler = null;
		
		topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
		topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
		topLayoutHandler = null;
	}

	@Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME Done key acts like the continue button; returning false leaves other actions to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onContinue();
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text enables continue; clearing the field also hides the format warning and removes
        // the error background that onContinue set.
        if (s.length() > 0) {
        	continueButton.setEnabled(true);
        } else {
        	messageAreaTextView.setVisibility(View.GONE);
        	continueButton.setEnabled(false);
        	emailIdInputEditText.setBackgroundResource(R.drawable.form_nor);
        }
    }

    public interface NXPEmailLoginCheckListener {
        public void onComplete(int errorCode_, String errorText_,
                boolean isEmailRegistered, String emailId);
    }

    private NXPEmailLoginCheckListener resultListener;

    public void setResultListener(NXPEmailLoginCheckListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setEmailId(String emailId){
    	this.emailId = emailId;
    }
    
	/**
	 * Reads the field, rejects more than 50 characters or a bad format with an inline warning, and
	 * otherwise asks the server whether the address is registered. A 51-character address, for
	 * example, shows the format warning and sends no request.
	 */
	private void onContinue() {
        final String emailId = emailIdInputEditText.getText();

        boolean isValidEmail = false;

        if (emailId.length() > 50) {
            isValidEmail = false;
        } else {
            isValidEmail = NXStringUtil.isValidEmail(emailId);
        }

        if (isValidEmail) {

            progressDialog.show();

            NXToyRequestListener isRegisteredNPAARequestCompletionCallback = new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {
                    progressDialog.dismiss();

                    // Only a successful response carries the registration result, and an
                    // isRegistered of 1 means registered while any other value means not. The
                    // listener is called before dismiss and is not null-checked here, so it must
                    // be set before the user continues.
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        NXToyCheckEmailAccountRegisteredResult nxToyResult = (NXToyCheckEmailAccountRegisteredResult) result;

                        boolean isEmailRegistered = false;
                        if (nxToyResult.result.isRegistered == 1) {
                            isEmailRegistered = true;
                        } else {
                            isEmailRegistered = false;
                        }

                        resultListener.onComplete(nxToyResult.errorCode,
                                nxToyResult.errorText, isEmailRegistered,
                                emailId);
                        NPEmailLoginCheckDialog.this.dismiss();

                    } else {
                        // On failure the dialog stays open and the server's text is shown as a
                        // toast, so the user can try again.
                        showToastMessage(result.errorText);
                    }

                }
            };

            NXToyIsRegisteredNPAARequest request = new NXToyIsRegisteredNPAARequest(
                    emailId);
            NXToyRequestPostman.getInstance().postRequest(request,
                    isRegisteredNPAARequestCompletionCallback);

        } else {
            messageAreaTextView
                    .setText(stringWrapper
                            .getString(R.string.np_email_login_check_email_format_warning_msg));
            messageAreaTextView.setVisibility(View.VISIBLE);
            emailIdInputEditText.setBackgroundResource(R.drawable.form_fail);
        }
    }

    private void showToastMessage(final String text) {
        // Toasts are shown from the UI thread, so the message is posted there because the request
        // callback may run on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });

    }

    private void setSession(String argumentSession) {
        if (NXStringUtil.isNotNull(argumentSession)) {
            session = NXJsonUtil.fromObject(argumentSession, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }
}
