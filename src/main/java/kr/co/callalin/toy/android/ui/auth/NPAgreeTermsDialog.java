/*
 * Shows a terms-agreement dialog. It loads the terms from the server, lets the user tick them, and
 * reports the outcome to a result listener. onCreateDialog posts one of two term requests and
 * registers this object as the request listener. The dialog's isGlobal argument picks a terms-list
 * request or a single-term request. onComplete fills requiredTermsList and optionalTermsList, adds
 * extra optional rows for Korea, and then calls showTermList on the UI thread to build one row per
 * term. The checkbox rows, the agree buttons, back press and isAgreeAllTerms all read and change
 * the isAgree flags on those same term objects. The agree step either returns the list directly or
 * submits it through NXPTermsManager, depending on saveTermsListFlag.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXDateUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXToast;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsRequest;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Acts as its own NXToyRequestListener, so the requests posted in onCreateDialog come back through
 * onComplete.
 */
public class NPAgreeTermsDialog extends NPDialogBase implements NXToyRequestListener {

	public static final String TAG = "NPAgreeTermsDialog";

	/**
	 * Format used to parse the agreeAt timestamp of an agree result; DATE_FORMAT_TYPE_B is the
	 * shorter form shown in the push toast.
	 */
	public static final String DATE_FORMAT_TYPE_A = "yyyyMMddHHmmss";
	public static final String DATE_FORMAT_TYPE_B = "yyyy-MM-dd";

	/**
	 * Hour offset passed to NXDateUtil.changeHour when the agreeAt timestamp is converted for the
	 * push toast.
	 */
	public static final int UTC_KOREA = 9;
	private static final String KEY_ADDITIONAL_TERMS_LIST = "additionalTermsList";
	private static final String KEY_IS_GLOBAL = "isGlobal";

	/**
	 * Policy code checked in onComplete: when this policy is not yet agreed, its terms are turned
	 * into optional rows.
	 */
	private static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;
	/**
	 * termID of the synthetic night-push row built in onComplete, and the ID sent by the
	 * non-global single-term request; rows with this ID get no view button.
	 */
	private static final int FAKE_TERM_ID = -1;

	private View rootView;
	private LinearLayout termsListLayout;
	private Button agreeButton;

	/**
	 * When true, back press with unagreed required terms asks for confirmation first; confirming
	 * clears it.
	 */
	private boolean cancelConfirmFlag = false;
	/**
	 * Set by getAllowTermsList when a displayed term's type contains "toast"; in Korea it enables
	 * the push-agreement toast after agreeing.
	 */
	private boolean viewToastFlag = false;
	/**
	 * When true, the agreed list is handed to the result listener without calling
	 * termsManager.agree.
	 */
	private boolean saveTermsListFlag = false;
	/**
	 * Computed in showTermList; when true, back press declines the optional terms and continues
	 * instead of cancelling login.
	 */
	private boolean isOnlyOptionalTerms = false;
	/**
	 * Read from the arguments; selects the request type in onCreateDialog, the result cast in
	 * onComplete and the term viewer in makeTermsItem.
	 */
	private boolean isGlobal = true;

	private NPListener resultListener;

	private NXToySessionManager sessionManager;
	private NXPPolicyManager policyManager;
	private NXPTermsManager termsManager;
	private NXToyLocaleManager localeManager;

	/**
	 * Assigned only in onComplete on a successful result, so the buttons, back press and
	 * isAgreeAllTerms depend on that callback having run.
	 */
	private List<NXToyTerm> requiredTermsList;
	/**
	 * Holds the Korea-only extra rows: the night-push term and the phone-number policy terms.
	 * isAgreeAllTerms ignores these, so they never block agreeing.
	 */
	private List<NXToyTerm> optionalTermsList;

	/**
	 * The list is cast to ArrayList for the Bundle, so passing another List type throws
	 * ClassCastException; null is stored as null and later means show all terms. The global flag
	 * is captured once here.
	 */
	public static NPAgreeTermsDialog newInstance(Activity activity, List<Integer> additionalTermsList) {
		NPAgreeTermsDialog agreeTermsDialog = new NPAgreeTermsDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putIntegerArrayList(KEY_ADDITIONAL_TERMS_LIST, (ArrayList<Integer>) additionalTermsList);
		bundle.putBoolean(KEY_IS_GLOBAL, NPAccount.getInstance().isGlobal());
		agreeTermsDialog.setArguments(bundle);
		return agreeTermsDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// If the base class gives no dialog, it is dismissed and null is returned without loading
		// any terms.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog == null) {
			dismiss();
		} else {
			dialog.setContentView(R.layout.npterms);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			sessionManager = NXToySessionManager.getInstance();
			localeManager = NXToyLocaleManager.getInstance();
			termsManager = NXPTermsManager.getInstance();
			policyManager = NXPPolicyManager.getInstance();

			isGlobal = getArguments().getBoolean(KEY_IS_GLOBAL);

			rootView = dialog.findViewById(R.id.terms_layout);
			TextView titleTextView = (TextView) dialog.findViewById(R.id.npterms_title);
			Button allAgreeButton = (Button) dialog.findViewById(R.id.npterms_agree_all);
			RelativeLayout closeButton = (RelativeLayout) dialog.findViewById(R.id.agree_terms_close_btn);
			agreeButton = (Button) dialog.findViewById(R.id.npterms_agree_and_start);
			termsListLayout = (LinearLayout) dialog.findViewById(R.id.npterms_terms);

			// Stays visible until onComplete or showTermList's callbacks dismiss it; back press is
			// ignored meanwhile.
			progressDialog.show();

			titleTextView.setText(localeManager.getString(R.string.npterms_terms_header));
			allAgreeButton.setText(localeManager.getString(R.string.npterms_agree_all_and_start_btn));
			agreeButton.setText(localeManager.getString(R.string.npterms_start_btn));

			allAgreeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ticks the checkbox image of every displayed row, marks every required and
					// optional term agreed, then runs the same path as the agree button.
					for (int idx = 0; idx < termsListLayout.getChildCount(); idx++) {
						LinearLayout termsCheckBoxLayout = (LinearLayout) termsListLayout.getChildAt(idx);
						ImageView termsCheckBox = (ImageView) termsCheckBoxLayout
								.findViewById(R.id.npterms_item_checkbox);
						termsCheckBox.setImageResource(R.drawable.check_t);
					}
					for (NXToyTerm terms : requiredTermsList) {
						terms.isAgree = 1;
					}
					for (NXToyTerm terms : optionalTermsList) {
						terms.isAgree = 1;
					}
					onAgreeBtnClick();
				}
			});

			agreeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onAgreeBtnClick();
				}
			});

			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onDisagreeBtnClick(v);
				}
			});

			// Global loads the term list (answered as NXToyTermsListResult); otherwise one term is
			// requested with FAKE_TERM_ID (answered as NXToyTermResult). onComplete casts by the
			// same isGlobal flag.
			if (isGlobal) {
				NXToyGetTermsListRequest getTermsListRequest = new NXToyGetTermsListRequest("app", NXToyCommonPreferenceController.getInstance().getTermsApiVer());
				NXToyRequestPostman.getInstance().postRequest(getTermsListRequest, this);
			} else {
				NXToyGetTermsRequest getTermsRequest = new NXToyGetTermsRequest(FAKE_TERM_ID);
				NXToyRequestPostman.getInstance().postRequest(getTermsRequest, this);
			}
		}

		return dialog;
	}

	@Override
	public void onBackPressed() {

		// Back press is swallowed while the progress dialog is showing.
		if (null != progressDialog && progressDialog.isShowing()) {
		} else {
			if (cancelConfirmFlag) {
				if (isAgreeAllTerms() == false) {
					showCancelConfirmAlert();
				} else {
					// All required terms are agreed, so success (code 0) is reported without
					// submitting anything.
					resultListener.onResult(new NXToyResult(0, "", "", NXToyRequestTag.AgreeTerms.getValue()));
					super.onBackPressed();
				}
			} else {
				// With only optional rows shown, back press marks every optional term declined and
				// submits, so the user skips them rather than cancelling.
				if (isOnlyOptionalTerms) {
					for (NXToyTerm terms : optionalTermsList) {
						terms.isAgree = 0;
					}
					onAgreeBtnClick();
				} else {
					// Required terms exist and no confirm was requested, so the listener receives
					// LOGIN_USER_CANCELED with the login-failed text.
					String message = localeManager.getString(R.string.npres_loginfailed);
					resultListener.onResult(new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), message, message, NXToyRequestTag.AgreeTerms.getValue()));

					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * set Result Listener
	 *
	 * @param resultListener
	 */
	public void setResultListener(NPListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * set Save Terms list flag
	 *
	 * @param isSaveTermListFlag
	 */
	public void setSaveTermsListFlag(boolean isSaveTermListFlag) {
		saveTermsListFlag = isSaveTermListFlag;
	}

	/**
	 * 동의버튼과 동의 후 게임 시작 버튼 클릭시
	 *
	 */
	public void onAgreeBtnClick() {
		// append required and optional list
		List<NXToyTerm> allTermsList = new ArrayList<>();
		// Required terms go first, followed by the optional terms that remain after the night-push
		// filtering below.
		allTermsList.addAll(requiredTermsList);
		// Optional terms are tagged isOptional 1 when agreed and 2 when declined; a declined term
		// whose type contains "nightpush" is left out of the list that is returned or submitted.
		ArrayList<NXToyTerm> removeTerms = new ArrayList<>();
		for (NXToyTerm terms : optionalTermsList) {
			if (terms.isAgree == 1) {
				terms.isOptional = 1;
			} else {
				terms.isOptional = 2;
				// for remove term on list which is not use(night push)
				if (null != terms.type) {
					if (terms.type.contains("nightpush")) {
						removeTerms.add(terms);
					}
				}

			}
		}
		// Removal is from the field itself, so a declined night-push term is also gone on any
		// later agree attempt.
		optionalTermsList.removeAll(removeTerms);
		allTermsList.addAll(optionalTermsList);
		NXLog.debug("currentTermList : " + allTermsList.toString());

		if (null != allTermsList) {
			// Any required term with isAgree 0 blocks agreeing; only a toast is shown and the
			// dialog stays open.
			if (isAgreeAllTerms() == false) {
				Toast.makeText(activity, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG).show();
			} else {
				// Save mode builds a success result locally and blanks every term's title and
				// contents on the shared term objects before returning them.
				if (saveTermsListFlag) {
					NXToyTermResult termsResult = new NXToyTermResult();
					termsResult.errorCode = 0;
					termsResult.errorText = "";
					termsResult.errorDetail = "";
					termsResult.result.terms = allTermsList;

					/*
						clear titles and contents
					 */
					for (NXToyTerm term : allTermsList) {
						term.contents = "";
						term.title = "";
					}

					// An empty date makes showToastOfPushAgreement use today's date.
					if (NXLocale.COUNTRY.Korea == localeManager.getCountry() && viewToastFlag) {
						showToastOfPushAgreement("");
					}
					resultListener.onResult(termsResult);
					getDialog().dismiss();
				} else {
					// Submits the list; the callback runs on the UI thread. On success the result
					// is forwarded and the dialog closes. On failure a toast shows
					// "errorText(errorCode)" and the dialog stays open for another try.
					progressDialog.show();
					NPListener agreeTermsListener = new NPListener() {

						@Override
						public void onResult(final NXToyResult result) {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dismissProgressDialog();
									if (result.errorCode == 0) {
										NXToyAgreeTermResult nxToyResult = (NXToyAgreeTermResult) result;
										if (NXLocale.COUNTRY.Korea == localeManager.getCountry() && viewToastFlag) {
											// agreeAt is parsed with DATE_FORMAT_TYPE_A, shifted
											// by UTC_KOREA (9) hours, and reformatted as
											// DATE_FORMAT_TYPE_B for the toast.
											String currentDate = NXDateUtil.formattedDate(NXDateUtil.changeHour(nxToyResult.result.agreeAt, DATE_FORMAT_TYPE_A, UTC_KOREA), DATE_FORMAT_TYPE_A, DATE_FORMAT_TYPE_B);
											showToastOfPushAgreement(currentDate);
										}
										resultListener.onResult(nxToyResult);
										getDialog().dismiss();
									} else {
										NXLog.debug("NXToyAgreeTermResult \n:" + result.toString());
										String toastMsg = String.format("%s(%d)", result.errorText, result.errorCode);
										Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();
									}
								}
							});

						}
					};
					termsManager.agree(activity, allTermsList, agreeTermsListener);
				}
			}
		}
	}

	/**
	 * set flag to confirm before cancel
	 *
	 * @param isCancelConfirmFlag
	 */
	public void setIsCancelConfirmFlag(boolean isCancelConfirmFlag) {
		cancelConfirmFlag = isCancelConfirmFlag;
	}

	/**
	 * disagree button event
	 *
	 * @param v
	 */
	public void onDisagreeBtnClick(View v) {
		onBackPressed();
	}

	// get allowed Terms list
	private List<NXToyTerm> getAllowTermsList(List<Integer> additionalTermsList) {
		List<NXToyTerm> termsList = new ArrayList<>();
		for (NXToyTerm npTerms : requiredTermsList) {
			boolean checkTerms = false;
			// check allowed term list
			if (null != additionalTermsList) {
				for (int i = 0; i < additionalTermsList.size(); i++) {
					if (npTerms.termID == additionalTermsList.get(i)) {
						checkTerms = true;
					}
				}
				if (!checkTerms) {
					npTerms.isAgree = 1;
				} else {
					termsList.add(npTerms);
				}
			} else {
				termsList.add(npTerms);
			}
		}

		// Any displayed term whose type list contains "toast" turns on the push-agreement toast.
		for (NXToyTerm terms : termsList) {
			if (terms.type.contains("toast")) {
				viewToastFlag = true;
			}
		}

		return termsList;
	}

	private void showTermList(List<NXToyTerm> displayTermsList) {
		// No rows to show: every required term is agreed automatically. In save mode the list is
		// returned with the SaveTermsOfAgree tag; otherwise it is submitted and the dialog closes
		// once the agree callback arrives.
		if (displayTermsList.isEmpty()) {
			for (NXToyTerm terms : requiredTermsList) {
				terms.isAgree = 1;
			}
			if (saveTermsListFlag) {
				NXToyTermResult termResult = new NXToyTermResult();
				termResult.errorCode = 0;
				termResult.errorText = "";
				termResult.errorDetail = "";
				termResult.result.terms = requiredTermsList;
				termResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
				if (resultListener != null) {
					resultListener.onResult(termResult);
				}
				dismiss();
				return;
			} else {
				// This branch does not return, so the layout below is still built while the agree
				// request is pending.
				termsManager.agree(activity, requiredTermsList, new NPListener() {
					@Override
					public void onResult(NXToyResult result) {
						if (resultListener != null) {
							resultListener.onResult(result);
						}
						dismiss();
					}
				});
			}
		}

		// only view term and push policy
		for (NXToyTerm terms : displayTermsList) {
			// Stops at the first term with isOptional -1 (false). For example, isOptional values
			// [0, 0] give true and [0, -1] give false. An empty list leaves the flag unchanged.
			if (-1 == terms.isOptional) {
				isOnlyOptionalTerms = false;
				break;
			} else {
				isOnlyOptionalTerms = true;
			}
		}

		// create layout
		rootView.setVisibility(View.VISIBLE);
		// The start button stays unclickable until every required term is agreed; the checkbox
		// handler in makeTermsItem updates it afterwards.
		if (isAgreeAllTerms() == false) {
			agreeButton.setClickable(false);
		} else {
			agreeButton.setBackgroundResource(R.drawable.btn_b01_n);
		}

		// Each term gets a row; the login box is made visible only if at least one row is added.
		for (NXToyTerm terms : displayTermsList) {
			termsListLayout.addView(makeTermsItem(terms));
			findViewById(R.id.nplogin_box).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one row. The checkbox layout and the view button both carry the term as their tag, so
	 * their handlers work on the same object held in the lists.
	 */
	private View makeTermsItem(NXToyTerm terms) {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View termsItemView = layoutInflater.inflate(R.layout.npterms_item, null, false);
		LinearLayout agreeChekcBox = (LinearLayout) termsItemView.findViewById(R.id.npterms_agree_checkbox);
		TextView termsTitleTextView = (TextView) termsItemView.findViewById(R.id.npterms_item_title);
		LinearLayout showTermsContentViewButton = (LinearLayout) termsItemView.findViewById(R.id.npterms_item_view);

		// set texts and Tags
		String termsCategory = "";
		// Only Korea prefixes the title: isOptional 0 reads as optional, and any other value reads
		// as required.
		if (NXLocale.COUNTRY.Korea == localeManager.getCountry()) {
			if (0 == terms.isOptional) {
				termsCategory = String.format("(%s)", activity.getResources().getString(R.string.npterms_optional));
			} else {
				termsCategory = String.format("(%s)", activity.getResources().getString(R.string.npterms_required));
			}
		}
		termsTitleTextView.setText(termsCategory + terms.title);
		agreeChekcBox.setTag(terms);
		agreeChekcBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout agreeCheckBoxLayout = (LinearLayout) v;
				// The ImageView must be the first child of the checkbox layout. Clicking toggles
				// isAgree between 0 and 1, then re-checks all required terms to enable or disable
				// the start button.
				ImageView tmpCheckBox = (ImageView) agreeCheckBoxLayout.getChildAt(0);
				NXToyTerm npTerms = (NXToyTerm) agreeCheckBoxLayout.getTag();
				if (npTerms.isAgree == 0) {
					tmpCheckBox.setImageResource(R.drawable.check_t);
					npTerms.isAgree = 1;
				} else {
					tmpCheckBox.setImageResource(R.drawable.check_n);
					npTerms.isAgree = 0;
				}
				if (false == isAgreeAllTerms()) {
					agreeButton.setClickable(false);
					agreeButton.setBackgroundResource(R.drawable.btn_b03_n);
				} else {
					agreeButton.setClickable(true);
					agreeButton.setBackgroundResource(R.drawable.btn_b01_n);
				}
			}
		});
		showTermsContentViewButton.setTag(terms);
		showTermsContentViewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NXToyTerm term = (NXToyTerm) v.getTag();
				// Global terms open as a web page at the page server URL plus "/term/text/" plus
				// termID; otherwise the term's own title and contents are shown locally.
				if (NPAgreeTermsDialog.this.isGlobal) {
					String url = NXToyServerURL.getPageServerURL() + "/term/text/" + term.termID;

					NPWebDialogTitleBar webDialogTitleBar = NPWebDialogTitleBar.newInstance(NPAgreeTermsDialog.this.activity, term.title, url);
					webDialogTitleBar.showDialog(NPAgreeTermsDialog.this.activity, "NPWebDialogTitleBar");
				} else {
					NPTermsViewDialog termsViewDialog = NPTermsViewDialog.newInstance(NPAgreeTermsDialog.this.activity, term.title, term.contents);
					termsViewDialog.showDialog(NPAgreeTermsDialog.this.activity, "NPTermsViewDialog");
				}
			}
		});
		//Warning : Fake term 'push policy' has no contents, should be no view.
		if (terms.termID == FAKE_TERM_ID) {
			showTermsContentViewButton.setVisibility(View.GONE);
			termsTitleTextView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		return termsItemView;
	}

	private void showToastOfPushAgreement(String date) {

		boolean isSkipPushAgree = NPAccount.getInstance().getOptions().isSkipPushAgree();
		int pushserviceVersion = NXPPush.getPushServiceVersion();

		// The toast is skipped when the push service version is 1 and the account options skip
		// push agreement.
		if (pushserviceVersion == 1 && isSkipPushAgree) {
			return;
		}

		String currentDate;

		if (date.equals("")) {
			currentDate = NXDateUtil.getTodayDateString(DATE_FORMAT_TYPE_B);
		} else {
			currentDate = date;
		}

		// The text is "[service title] date", a line break, then the push-on message.
		String toastText = String.format("[%s] %s \n%s", NXToyCommonPreferenceController.getInstance().getServiceTitle(), currentDate, localeManager.getString(R.string.npres_push_receive_on));

		NXToast.makeText(activity, toastText, 0, 0).show();
	}

	/**
	 * The alert cannot be dismissed by back. Confirm clears cancelConfirmFlag and re-runs
	 * onBackPressed, which then takes the skip-optional or cancel path. Cancel just closes the
	 * alert.
	 */
	private void showCancelConfirmAlert() {
		String message = localeManager.getString(R.string.npres_term_cancel_confirm_msg);
		String confirm = localeManager.getString(R.string.confirm);
		String cancel = localeManager.getString(R.string.npres_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(message).setCancelable(false).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelConfirmFlag = false;
				onBackPressed();
			}
		}).setNegativeButton(cancel, null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only required terms are checked; an empty required list counts as all agreed.
	 */
	private boolean isAgreeAllTerms() {
		boolean result = true;

		if (false == requiredTermsList.isEmpty()) {
			for (NXToyTerm terms : requiredTermsList) {
				if (0 == terms.isAgree) {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	@Override
	public void onComplete(NXToyResult result) {
		if (result.errorCode == 0) {
			// Both lists are rebuilt on each successful response; every server term starts as
			// required, and the displayed list holds the same objects.
			requiredTermsList = new ArrayList<>();
			optionalTermsList = new ArrayList<>();
			if (isGlobal) {
				NXToyTermsListResult.ResultSet tempCurrentTermList = ((NXToyTermsListResult) result).result;
				requiredTermsList.addAll(tempCurrentTermList.terms);
			} else {
				NXToyTermResult getTermResult = (NXToyTermResult) result;
				requiredTermsList.addAll(getTermResult.result.terms);
			}

			// Terms left off the display list are auto-agreed inside getAllowTermsList, so they
			// pass isAgreeAllTerms.
			final List<NXToyTerm> displayTermsList = getAllowTermsList(getArguments().getIntegerArrayList(KEY_ADDITIONAL_TERMS_LIST));
			NXLog.debug("termsList :" + displayTermsList);

			// check country
			if (NXLocale.COUNTRY.Korea == localeManager.getCountry()) {
				// With push service version 2, a synthetic optional night-push term is added to
				// both the optional and displayed lists.
				if (NXPPush.getPushServiceVersion() == 2) {
					/**
					 * make night push term data
					 */
					NXToyTerm nightPushTerms = new NXToyTerm();
					nightPushTerms.isOptional = 0;
					nightPushTerms.termID = FAKE_TERM_ID;
					nightPushTerms.title = localeManager.getString(R.string.npres_night_push_terms_message);
					nightPushTerms.type = new ArrayList<>();
					nightPushTerms.type.add("nightpush");

					optionalTermsList.add(nightPushTerms);
					displayTermsList.add(nightPushTerms);
				}
				// The list is shown from inside this callback even when the policy request fails;
				// in that case only the phone-number policy rows are missing.
				NPListener policyListv1 = new NPListener() {
					@Override
					public void onResult(NXToyResult policyResult) {
						if (policyResult.errorCode == 0) {
							List<NXToyPolicy> policyList = ((NXToyPolicyResult) policyResult).result.policy;
							if (null != policyList && policyList.size() != 0) {
								for (NXToyPolicy policy : policyList) {
									if (null != policy.terms) {
										// check CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER
										if (CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER == policy.code) {
											// The phone-number policy's terms are shown only while
											// the policy is unagreed, and are changed from
											// required to optional.
											if (policy.isTermsAgree == 0) {
												// 필수 동의 => 선택 동의
												for (NXToyTerm term : policy.terms) {
													term.isOptional = 0;
												}
												optionalTermsList.addAll(policy.terms);
												displayTermsList.addAll(policy.terms);
											}
										}
									}
								}
							}
						}

						// show list
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								showTermList(displayTermsList);
							}
						});
					}
				};
				policyManager.getPolicyListV1(activity, "terms", policyListv1);
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
						showTermList(displayTermsList);
					}
				});
			}
		} else {
			// A failed load is forwarded to the listener and the dialog closes without showing
			// anything.
			final NXToyResult failedResult = result;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					if (resultListener != null) {
						resultListener.onResult(failedResult);
					}
					dismiss();
				}
			});
		}
	}
}
