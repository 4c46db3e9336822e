/*
 * Shows a full-screen dialog where the user sets a password for a given email ID and creates an
 * email account, reporting every outcome to an NPEmailListener. onCreateDialog rebuilds the
 * session and email ID from the fragment arguments, binds the views and routes the button, the IME
 * Done key and the back and close controls into onSignUp, onBackPressed or a cancel result.
 * onSignUp checks the password length, then posts a sign-up request whose listener first writes
 * the returned credentials into the shared session field and then passes the result to a second
 * callback that decides what the caller receives. A Handler hides the top container while the soft
 * keyboard is up and shows it again when the keyboard closes. setResultListener must be called
 * before any control is used, because each exit path calls the listener directly.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;

import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.npaccount.auth.request.NXToySignUpNPAARequest;
import kr.co.callalin.npaccount.auth.request.model.NXToyRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * @addtogroup sns
 * @{
 */

/**
 * @brief Nexon Platform Email 회원가입 다이얼로그
 * @details
 * @copydetails NPEmailSignUpDialog
 */
public class NPEmailSignUpDialog extends NPDialogBase implements NXEditText.NPTextChangedListener,
		TextView.OnEditorActionListener {

	/**	 TAG*/
	public static final String TAG = "NPEmailSignUpDialog";


	/**	이메일 계정 아이디*/
	public static final String KEY_EMAIL_ID = "emailId";

	/**	세션 객체<p>
	 */
	public static final String KEY_SESSION = "session";

	/** KEY_SESSION으로 이전된 세션*/
	private NXToySession session;

	/**	 이메일 Signup 결과를 받는 콜백*/
	private NPEmailListener resultListener;

	/**	로컬라이즈 텍스트*/
	private NPLocalizedStringWrapper stringWrapper;



	/**
	 * Runs the two visibility runnables below on the thread that created the dialog, 100 ms after
	 * each keyboard change; onDestroy cancels anything still pending.
	 */
	private Handler topLayoutHandler = new Handler();

	private View topContainer;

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
	 * 비밀번호 입력 에딧트 텍스트
	 */
	private NXEditText passwordInputEditText;

	/**
	 * 메세지 영역 텍스트 뷰
	 */
	private TextView messageAreaTextView;

	/**
	 * 회원가입 버튼
	 */
	private NXCommmonButton signUpButton;

	/**
	 * 소프트 키보드 관리 레이아웃
	 */
	private NXSoftKeyboardDectectorView softKeyboardDecectorView;


	/**
	 * 이메일 회원가입 화면 생성
	 */
	public static NPEmailSignUpDialog newInstance(Activity a, String emailId, String session) {
		// The email ID and session JSON travel in the arguments Bundle rather than in fields, so
		// onCreateDialog can read them back when the framework recreates the dialog.
		NPEmailSignUpDialog d = new NPEmailSignUpDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(a));
		args.putString(KEY_EMAIL_ID, emailId);
		args.putString(KEY_SESSION, session);

		d.setArguments(args);
		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		if(dialog == null) {
			dismiss();
			return null;
		}

		dialog.setContentView(R.layout.npemail_signup);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Keeps only the window flag bits inside this mask and clears every other flag before the
		// attributes are written back.
		lp.flags = lp.flags & 0x10400;
		dialog.getWindow().setAttributes(lp);

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		stringWrapper = new NPLocalizedStringWrapper(activity);
		softKeyboardDecectorView = new NXSoftKeyboardDectectorView(activity);

		// The session has to exist before any sign-up attempt, since the request callback writes
		// npSN, token and IDs into this object and the success path serialises it for the caller.
		setSession(getArguments().getString(KEY_SESSION));

		String emailId = getArguments().getString(KEY_EMAIL_ID);

		topContainer = dialog.findViewById(R.id.topContainer);

		TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
		TextView emailIdTextView = (TextView) dialog.findViewById(R.id.tvEmail);
		passwordInputEditText = (NXEditText) dialog.findViewById(R.id.etPasswordInput);
		messageAreaTextView = (TextView) dialog.findViewById(R.id.tvMessageArea);
		signUpButton = (NXCommmonButton) dialog.findViewById(R.id.btSignUp);
		TextView termsPolicyTextView = (TextView)dialog.findViewById(R.id.tvTermsPolicy);
		ImageView emailBackbutton = (ImageView) dialog.findViewById(R.id.emailBackBtn);


		RelativeLayout backButton = (RelativeLayout) dialog.findViewById(R.id.backBtn);
		RelativeLayout closeButton = (RelativeLayout) dialog.findViewById(R.id.closeBtn);


		titleTextView.setText(stringWrapper.getString(R.string.np_email_sign_up_title));
		emailIdTextView.setText(emailId);

		passwordInputEditText.setHint(stringWrapper.getString(R.string.np_email_login_create_password_input_hint));
		passwordInputEditText.setTextColorHint(Color.GRAY);
		passwordInputEditText.setListener(this);
		passwordInputEditText.setEditorActionListener(this);
		// Done acts as the submit key: onEditorAction below turns IME_ACTION_DONE into onSignUp,
		// so pressing Done and tapping the button take the same path.
		passwordInputEditText.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		passwordInputEditText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInputEditText.setTransformationMethod();
		passwordInputEditText.setFocus();

		signUpButton.setText(stringWrapper.getString(R.string.np_btn_signup));
		termsPolicyTextView.setText(stringWrapper.getString(R.string.np_login_terms_and_policy));
		messageAreaTextView.setVisibility(View.GONE);

		// The detector view is laid over the whole content so it can report keyboard show and hide
		// events; each event posts a runnable that changes topContainer.
		dialog.addContentView(softKeyboardDecectorView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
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

		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSignUp();
			}
		});

		termsPolicyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTerms();
			}
		});

		emailBackbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing reports a cancel result tagged with the email login type, with its JSON
				// copy under "toyresult" in the Bundle, and then dismisses the dialog without
				// sending any request.
				Bundle result = new Bundle();
				NXToyResult toyResult = new NXToyResult(90201, "user cancel", "user cancel");

				toyResult.requestTag = NXToyLoginType.LoginTypeEmail.getValue();
				result.putString("toyresult", NXJsonUtil.toJsonString(toyResult));

				resultListener.onComplete(toyResult.errorCode, toyResult.errorText, result);

				NPEmailSignUpDialog.this.dismiss();
			}
		});

		return dialog;
	}

	@Override
	public void onBackPressed() {
		// While a sign-up request is in flight the progress dialog is showing, and back is ignored
		// so the request cannot be abandoned halfway; otherwise the listener gets CODE_BACK_CLICK
		// with a null Bundle before the default back handling runs.
		if (progressDialog.isShowing()) {

		} else {
			resultListener.onComplete(NPEmail.CODE_BACK_CLICK, "user cancel(onClickBackButton)", null);
			super.onBackPressed();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending runnables are removed so none of them can touch topContainer after the dialog is
		// destroyed; the handler is dropped afterwards.
		topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
		topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
		topLayoutHandler = null;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		boolean isAction = false;
		// Returns true only for Done, which tells the TextView the action was consumed; other
		// actions keep their default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			isAction = true;

			onSignUp();
		}

		return isAction;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Any non-empty text enables the button; clearing the field also clears and hides an
		// earlier length warning and disables the button again.
		if(s.length() > 0) {
			signUpButton.setEnabled(true);
		} else {
			messageAreaTextView.setText("");
			messageAreaTextView.setVisibility(View.GONE);
			passwordInputEditText.setVisibility(View.VISIBLE);
			signUpButton.setEnabled(false);
		}
	}

	/**
	 * 콜백 객체 셋팅<p>
	 * @param resultListener
	 * @see NPEmailListener
	 */
	public void setResultListener(NPEmailListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Signup
	 */
	private void onSignUp() {
		String password = passwordInputEditText.getText();

		// Passwords shorter than six characters are rejected on the client: "abcde" (length 5)
		// shows the warning and the fail background, while "abcdef" (length 6) goes on to the
		// request.
		if(password.length() <= 5) {
			messageAreaTextView.setText(stringWrapper.getString(R.string.np_email_login_password_length_warning_msg));
			messageAreaTextView.setVisibility(View.VISIBLE);
			passwordInputEditText.setBackgroundResource(R.drawable.form_fail);

		} else {
			String id = getArguments().getString(KEY_EMAIL_ID);

			messageAreaTextView.setText("");
			messageAreaTextView.setVisibility(View.GONE);

			passwordInputEditText.setBackgroundResource(R.drawable.form_nor);

			progressDialog.show();

			// Decides what the caller receives once the request listener below has updated the
			// session. Code 0 returns the session and result JSON. The withdrawal and NPSN-in-use
			// codes return only the result JSON. Both of these dismiss the dialog. Any other code
			// shows a toast and leaves the dialog open so the user can try again.
			NXToyRequestListener signUpNPAARequestCompletionCallback = new NXToyRequestListener() {
				@Override
				public void onComplete(NXToyResult result) {
					progressDialog.dismiss();

					Bundle args = new Bundle();
					int code = result.errorCode;
					String message = result.errorText;

					if(code == 0) {
						args.putString("toysession", NXJsonUtil.toJsonString(session));
						args.putString("toyresult", NXJsonUtil.toJsonString(result));

						resultListener.onComplete(code, message, args);

						NPEmailSignUpDialog.this.dismiss();
					} else if (code == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode() ||
							code == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode() ||
							code == NXToyErrorCode.USING_NPSN_USER.getCode()) {
						args.putString("toyresult", NXJsonUtil.toJsonString(result));

						resultListener.onComplete(result.errorCode, result.errorText, args);

						NPEmailSignUpDialog.this.dismiss();
					} else {
						showToastMessage(result.errorText);
					}
				}
			};


			/**
			 * 회원가입 요청
			 */
			if(id != null && password != null) {
				NXToyCommonPreferenceController cp = NXToyCommonPreferenceController.getInstance();
				String uuid = cp.getUUID();
				String uuid2 = cp.getUUID2();

				// Sends the email ID, password, both device UUIDs and the policy API version, with
				// an optional body that carries the device model, Base64 client metadata and the
				// ID again.
				NXToySignUpNPAARequest request = new NXToySignUpNPAARequest(id, password, uuid,
						uuid2, cp.getPolicyApiVer(), new NXToyRequestOptionalBody(cp.getDeviceModel(), "", NPMapWrapper.base64JSONClientMetadata(), id, null));

				NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
					@Override
					public void onComplete(NXToyResult result) {
						if (result.errorCode == 0) {
							// On success the result is read as NXToyLoginResult, and its npSN,
							// npToken and umKey are copied into the session along with the email
							// login type and the ID, which is used as both the account ID and the
							// email ID.
							NXToyLoginResult loginNPAAResult = (NXToyLoginResult) result;
							NXToyLoginResult.ResultSet resultSet = loginNPAAResult.result;
							session.setNpsn(resultSet.npSN);
							session.setNPToken(resultSet.npToken);
							session.setUMKey(resultSet.umKey); // 로그인시마다 umKey 값을 갱신
							session.setType(NXToyLoginType.LoginTypeEmail.getValue());
							session.setAccountId(id);
							session.setEmailId(id);
						}

						// For the withdrawal-in-progress and NPSN-needs-resolve codes, the ID,
						// password and login type are stored on the session as temporary login
						// info; other codes fall through the switch unchanged.
						NXToyErrorCode result_code = NXToyErrorCode.searchErrorCodeBigON(result.errorCode);
						switch (result_code){
							case WITHDRAWAL_PROCESSING_BY_THE_USER:
							case USING_NPSN_USER_NEED_RESOLVE:
								HashMap<String, Object> temp_login_info = new HashMap<>();
								temp_login_info.put("id", id);
								temp_login_info.put("pw", password);
								temp_login_info.put("loginType", NXToyLoginType.LoginTypeEmail.getValue());
								session.setTempUserLoginInfo(temp_login_info);
								break;
						}

						// Always runs after the session updates, so the outcome callback
						// serialises a session that already reflects this result.
						signUpNPAARequestCompletionCallback.onComplete(result);
					}
				});
			} else {
				// When the ID or password is null, no request is sent; an INVALID_ARGS result goes
				// through the same outcome callback, which dismisses the progress dialog shown
				// above.
				if (signUpNPAARequestCompletionCallback != null) {
					signUpNPAARequestCompletionCallback.onComplete(NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), "ID or password error",
							"", NXToyLoginResult.class));

				}
			}

		}
	}

	/**
	 * 이메일 약관 관련 웹 뷰 생성
	 * @details
	 * [NPEmailWebDialog]
	 * ＊ etcDialog로 호출
	 * [NXToyServerURL]
	 * ＊ getPageServerURL 호출
	 *
	 */
	private void showTerms() {


		// NPUILoginEmailSignupTermsCode 값으로 약관 ID 설정
		String termID = null;
		// The terms ID comes from the app's manifest meta-data key NPUILoginEmailSignupTermsCode;
		// a missing package or missing key leaves termID null, and the fallback below is used.
		try {
			Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				termID = metaData.getString("NPUILoginEmailSignupTermsCode");
			}
		} catch (PackageManager.NameNotFoundException e) { }

		// Fallback by locale: with no meta-data and a JA_JP locale the URL ends in "/term/2", and
		// any other locale gives "/term/3".
		if(NXStringUtil.isNull(termID)) {
			boolean is_ja_jp = NXLocale.getLocaleCode(NXToyCommonPreferenceController.getInstance().getLocale()) == NXLocale.LOCALE.JA_JP;
			termID = is_ja_jp ? "2":"3";
		}

		String termURL = NXToyServerURL.getPageServerURL() + "/term/" + termID;

		NPEmailWebDialog etcDialog = NPEmailWebDialog.newInstance(activity, termURL);
		etcDialog.showDialog(activity, NPEmailWebDialog.TAG);
	}

	/**
	 * Toast 메시지 표시
	 */
	private void showToastMessage(final String msg) {

		// Posted to the UI thread so the toast works whichever thread the request callback arrives
		// on.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * @brief 전달받은 세션 JSON 문자열로 세션 객체를 설정하는 메소드<p>
	 * @param session 세션 JSON 문자열
	 */
	private void setSession(String session) {
		// A null or empty argument gives a fresh, empty session; otherwise the JSON is
		// deserialised into NXToySession.
		if(NXStringUtil.isNotNull(session)) {
			this.session = NXJsonUtil.fromObject(session, NXToySession.class);
		} else {
			this.session = new NXToySession();
		}
	}

}
/**@}*/
