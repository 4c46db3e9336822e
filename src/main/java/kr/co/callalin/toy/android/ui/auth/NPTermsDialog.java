/*
 * Shows the terms a user has not yet agreed to, lets the user tick each one, and returns the
 * choices to resultListener. setAgreeTermsList and setResultListener must be called before the
 * dialog is created. onCreateDialog then builds one row per term whose isAgree is 0 and wires the
 * agree-all, start and close buttons. A term's isAgree is 0 when untouched, 1 when agreed and 2
 * when declined, and optional 0 marks a required term; the start button is enabled only while
 * every required term is at 1. agreeTerms either returns the list directly in pre-agreement mode
 * or sends it through termsManager, while back reports a cancel and asks first when required terms
 * are unchecked.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 약관 동의 다이얼로그
 */
public class NPTermsDialog extends NPDialogBase {
	public static final String TAG = "NPTermsDialog";

	private static final String KEY_IS_NEED_REQUIRED_TERMS 	= "isNeedRequiredTerms";	// 필수 약관을 모두 체크하지 않았을 때 노출할 confirm 창 구현을 위한 interface
	private static final String KEY_IS_PRE_AGREEMENT 		= "isPreAgreement";			// 약관 동의 (사전 동의/사후 동의)

	/**
	 * Set in onCreateDialog; used to map displayed terms, open a term's text and send the
	 * agreements.
	 */
	private NXPTermsManager termsManager;

	/**
	 * Set in onCreateDialog and used for every localized string, including the cancel result in
	 * onBackPressed.
	 */
	private NXToyLocaleManager localeManager;

	// 동의 대상 약관 목록
	private List<NXToyTerm> agreeTermsList;

	// Terms view에 출력되는 약관들.
	private List<NXToyTerm> displayedTermsList;

	/**
	 * 약관 동의 결과를 처리할 리스너
	 */
	private NPListener resultListener;

	private boolean isNeedRequiredTerms;       // required 약관이 모두 체크되지 않았을 경우 Cancel Confirm 창을 노출하는지 아닌지 판단 값
	private boolean isPreAgreement;            // 사전 동의 Flag

	/**
	 * NPTermsDialog 생성
	 *
	 * @param activity         현재 액티비티
	 * @param isPreAgreement   사전 동의 Flag
	 * @param isCanceledConfirm 취소시 Confirm창 출력 Flag (필수 약관을 모두 체크하지 않았을 경우)
	 */
	public static NPTermsDialog newInstance(Activity activity, boolean isPreAgreement, boolean isCanceledConfirm) {
		// The two flags travel in the arguments bundle and are read back in onCreateDialog. The
		// terms list and listener are not in it and must be set through their setters.
		NPTermsDialog termsDialog = new NPTermsDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putBoolean(KEY_IS_PRE_AGREEMENT, isPreAgreement);
		bundle.putBoolean(KEY_IS_NEED_REQUIRED_TERMS, isCanceledConfirm);
		termsDialog.setArguments(bundle);

		return termsDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		if (dialog == null) {
			NXLog.debug("Dialog is null");
			dismiss();
			return null;
		} else if (agreeTermsList == null || agreeTermsList.isEmpty()) {
			NXLog.debug("Terms list is null or empty");
			Runnable resultRunnable = new Runnable() {
				@Override
				public void run() {
					NXToyTermResult termsResult = new NXToyTermResult();
					termsResult.result.terms = new ArrayList<NXToyTerm>();
					termsResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
					if (resultListener != null) {
						resultListener.onResult(termsResult);
					}
					dismiss();
				}
			};

			// Posted 100 ms later on the current thread's looper, so the result and dismiss run
			// after this method has returned the dialog.
			new Handler().postDelayed(resultRunnable, 100);
			return dialog;
		}

		dialog.setContentView(R.layout.npterms);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Shown while the list is built and dismissed once the layout is made visible below.
		progressDialog.show();

		// Both flags default to false when the arguments lack them.
		this.isNeedRequiredTerms = getArguments().getBoolean(KEY_IS_NEED_REQUIRED_TERMS, false);
		this.isPreAgreement = getArguments().getBoolean(KEY_IS_PRE_AGREEMENT, false);
		this.localeManager = NXToyLocaleManager.getInstance();
		this.termsManager = NXPTermsManager.getInstance();

		final LinearLayout termsListLayout = (LinearLayout) dialog.findViewById(R.id.npterms_terms);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.npterms_title);
		Button allAgreeButton = (Button) dialog.findViewById(R.id.npterms_agree_all);
		final Button startButton = (Button) dialog.findViewById(R.id.npterms_agree_and_start);
		RelativeLayout closeButton = (RelativeLayout) dialog.findViewById(R.id.agree_terms_close_btn);

		titleTextView.setText(localeManager.getString(R.string.npterms_terms_header));
		allAgreeButton.setText(localeManager.getString(R.string.npterms_agree_all_and_start_btn));
		startButton.setText(localeManager.getString(R.string.npterms_start_btn));

        /* 모두 동의 & 이용 시작 버튼 클릭 리스너 */
		allAgreeButton.setOnClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				// Every row is drawn as checked; each child is a row built by makeTermsItem.
				for (int idx = 0; idx < termsListLayout.getChildCount(); ++idx) {
					LinearLayout termsCheckBoxLayout = (LinearLayout) termsListLayout.getChildAt(idx);
					ImageView termsCheckBox = (ImageView) termsCheckBoxLayout.findViewById(R.id.npterms_item_checkbox);
					termsCheckBox.setImageResource(R.drawable.check_t);
				}

				// Only the terms shown in the list are marked agreed, matched by termID. A term
				// that was already agreed before the dialog opened keeps its value.
				HashMap<Integer, NXToyTerm> displayedTermsMap = termsManager.termsListToTermsMap(displayedTermsList);
				for (NXToyTerm terms : agreeTermsList) {
					if (displayedTermsMap.containsKey(terms.termID)) {
						terms.isAgree = 1;
					}
				}

				// agreeTerms then checks the required terms again and sends the result.
				agreeTerms();
			}
		});

        /* 이용 시작 버튼 클릭 리스너 */
		startButton.setOnClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				// The button is made unclickable while a required term is unchecked, and
				// agreeTerms checks again in any case.
				agreeTerms();
			}
		});

        /* 약관 선택 창 닫기 버튼 클릭 리스너 */
		closeButton.setOnClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		// Rebuilt on each dialog creation; the agree-all handler reads it to decide which terms to
		// mark.
		this.displayedTermsList = new ArrayList<NXToyTerm>();

		// 아직 동의하지 않은 약관만 화면에 출력
		for (NXToyTerm terms : agreeTermsList) {
			if (terms.isAgree == 0) {
				displayedTermsList.add(terms);
				// The start button is passed in so each row's checkbox can update its state.
				termsListLayout.addView(makeTermsItem(startButton, terms));
			}
		}

		// Sets the initial start-button state. If every required term was already agreed and only
		// optional ones are listed, it starts enabled.
		if (isAgreeAllRequiredTerms()) {
			startButton.setClickable(true);
			startButton.setBackgroundResource(R.drawable.btn_b01_n);
		} else {
			startButton.setClickable(false);
			startButton.setBackgroundResource(R.drawable.btn_b03_n);
		}

		View rootView = dialog.findViewById(R.id.terms_layout);
		rootView.setVisibility(View.VISIBLE);
		progressDialog.dismiss();

		return dialog;
	}

	/**
	 * Terms Back Button Event 처리
	 * Required Terms를 체크하지 않았을 경우 Cansel Confirm 창 출력
	 */
	@Override
	public void onBackPressed() {
		// Back does nothing while the spinner shows; a null spinner counts as idle.
		if (progressDialog == null || !progressDialog.isShowing()) {
			// With the flag set and a required term unchecked, the user is asked first; otherwise
			// a LOGIN_USER_CANCELED result is sent and the dialog closes.
			if (isNeedRequiredTerms && !isAgreeAllRequiredTerms()) {
				showCancelConfirmAlert();
			} else {
				NXToyResult result = new NXToyResult();
				result.errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
				// The cancel result reuses the localized login-failed text for both fields.
				result.errorText = localeManager.getString(R.string.npres_loginfailed);
				result.errorDetail = localeManager.getString(R.string.npres_loginfailed);
				result.requestTag = NXToyRequestTag.AgreeTerms.getValue();  // 약관 동의 요청 결과로서 취소시 AgreeTerms 태그를 전달한다.

				if (resultListener != null) {
					resultListener.onResult(result);
				}
				super.onBackPressed();
			}
		}
	}

	/**
	 * 결과값을 전달받을 리스너 설정
	 *
	 * @param resultListener 결과값을 전달받을 리스너
	 */
	public void setResultListener(NPListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * 약관을 동의할 리스트 설정
	 *
	 * @param agreeTermsList 동의할 리스트
	 */
	public void setAgreeTermsList(List<NXToyTerm> agreeTermsList) {
		this.agreeTermsList = agreeTermsList;
	}

	/**
	 * Builds one list row: a title with a category prefix shown only when the locale country is
	 * Korea, a checkbox that toggles the term's isAgree, and a button that opens the term's text.
	 */
	private View makeTermsItem(final Button startButton, final NXToyTerm terms) {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View termsItemView = layoutInflater.inflate(R.layout.npterms_item, null, false);
		LinearLayout agreeCheckBox = (LinearLayout) termsItemView.findViewById(R.id.npterms_agree_checkbox);
		TextView termsTitleTextView = (TextView) termsItemView.findViewById(R.id.npterms_item_title);
		LinearLayout showTermsContentViewButton = (LinearLayout) termsItemView.findViewById(R.id.npterms_item_view);

		String termsCategory = "";
		// 필수/선택 표시는 국가가 한국일 때만 붙여 준다.
		if (localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
			if (terms.optional == 1) {
				// For an optional term the title becomes "(" plus the optional string plus ")"
				// followed by terms.title; outside Korea the prefix is empty and only the title
				// shows.
				termsCategory = String.format(
					"(%s)",
					activity.getResources().getString(R.string.npterms_optional)
				);
			} else {
				termsCategory = String.format(
					"(%s)",
					activity.getResources().getString(R.string.npterms_required)
				);
			}
		}

		termsTitleTextView.setText(termsCategory + terms.title);

		// 약관 타이틀 체크박스 클릭 리스너
		agreeCheckBox.setTag(terms);
		agreeCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout agreeCheckBoxLayout = (LinearLayout) v;
				// The checkbox image is taken to be the first child of the clicked layout.
				ImageView termsCheckBox = (ImageView) agreeCheckBoxLayout.getChildAt(0);

				// Toggle rule: 1 becomes 2 and anything else becomes 1. An untouched term goes
				// from 0 to 1, and a second tap leaves it at 2 (declined), never back to 0.
				if (terms.isAgree == 1) {
					termsCheckBox.setImageResource(R.drawable.check_n);
					terms.isAgree = 2;
				} else {
					termsCheckBox.setImageResource(R.drawable.check_t);
					terms.isAgree = 1;
				}

				// The start button is re-evaluated after every toggle.
				if (isAgreeAllRequiredTerms()) {
					startButton.setClickable(true);
					startButton.setBackgroundResource(R.drawable.btn_b01_n);
				} else {
					startButton.setClickable(false);
					startButton.setBackgroundResource(R.drawable.btn_b03_n);
				}
			}
		});

		// 약관 상세 보기 버튼 리스너
		showTermsContentViewButton.setTag(terms);
		showTermsContentViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the term's text by its termID.
				termsManager.showTerms(activity, terms.termID);
			}
		});

		return termsItemView;
	}

	/**
	 * 필수 약관에 대해 모두 동의하였는지 체크
	 *
	 * @return 동의 여부
	 */
	private boolean isAgreeAllRequiredTerms() {
		// With no terms nothing is required, so this counts as agreed.
		if (agreeTermsList == null || agreeTermsList.isEmpty()) {
			return true;
		}

		for (NXToyTerm terms : agreeTermsList) {
			// A required term (optional 0) passes only with isAgree 1, so both 0 and 2 fail. The
			// whole list is checked, including terms that were not displayed.
			if (terms.optional == 0 && terms.isAgree != 1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 선택된 약관 리스트에 대하여 동의 처리 후 결과를 전달.
	 */
	private void agreeTerms() {
		// The spinner is shown before validation, and the failure branch dismisses it after the
		// toast.
		progressDialog.show();

		if (!isAgreeAllRequiredTerms()) {
			NXLog.debug("Not Agree to all the required terms");
			// On failure the dialog stays open so the user can tick the missing terms.
			Toast.makeText(activity, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG).show();
			progressDialog.dismiss();
		} else {
            /*
             * 필수 약관 동의를 했다면 체크하지 않은 선택 약관은 거절로 처리한다.
             */
			for (final NXToyTerm terms : agreeTermsList) {
				// Optional terms still at 0 become 2, so every optional term leaves as either 1 or
				// 2.
				if (terms.optional == 1 && terms.isAgree == 0) {
					terms.isAgree = 2;
				}
			}

			// Pre-agreement returns the list to the listener without a server call, and the
			// spinner and dialog close even when no listener is set.
			if (isPreAgreement) {
				if (resultListener != null) {
					NXToyTermResult termsResult = new NXToyTermResult();
					termsResult.result.terms = agreeTermsList;
					termsResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
					resultListener.onResult(termsResult);
				}

				progressDialog.dismiss();
				getDialog().dismiss();
			} else {
                /* 약관 동의 요청 */
				termsManager.agree(activity, agreeTermsList, new NPListener() {
					@Override
					public void onResult(final NXToyResult agreeResult) {
						if (agreeResult.errorCode == 0) {
							// 동의가 정상적으로 완료되었을 경우, 정책 매니저에도 해당 값을 전달해준다.
							NXPPolicyManager.getInstance().setAllEnabledPolicy(activity, agreeTermsList, new NPListener() {
								@Override
								public void onResult(NXToyResult result) {
									if (resultListener != null) {
										resultListener.onResult(agreeResult);
									}

									progressDialog.dismiss();
									getDialog().dismiss();
								}
							});
						} else {
							if (resultListener != null) {
								resultListener.onResult(agreeResult);
							}

							progressDialog.dismiss();
							getDialog().dismiss();
						}
					}
				});
			}
		}
	}

	/**
	 * 약관 선택창에서 필수 약관을 모두 선택하지 않고 뒤로 가기를 눌렀을 시 confirm 창을 띄운다.
	 */
	private void showCancelConfirmAlert() {
		String message = localeManager.getString(R.string.npres_term_cancel_confirm_msg);
		String confirm = localeManager.getString(R.string.confirm);
		String cancel = localeManager.getString(R.string.npres_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the flag makes the repeated onBackPressed take the cancel
						// branch and send LOGIN_USER_CANCELED.
						isNeedRequiredTerms = false;  // Confirm 창이 발생하지 않도록 처리
						onBackPressed();
					}
				})
				.setNegativeButton(cancel, null);

		// The alert can only be closed through its buttons. Cancel just closes it and leaves the
		// terms dialog open.
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
