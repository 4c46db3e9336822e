/*
 * Shows a full-screen login picker, turns a button tap into a login through NPAccount, and reports
 * the outcome to resultListener. newInstance copies the membership list into the arguments,
 * onCreateDialog reads it back into membershipList, and onCreateView gives it to
 * NPLoginSelectView. Each tap's tag selects the login type. The shared progressDialog is shown
 * while a login runs and also acts as the busy flag that blocks taps and the back key.
 * loginListener handles the outcome on the UI thread: success is forwarded and closes the dialog,
 * while certain error codes lead to user recovery, resolving an already-logged-in user, a
 * channeling consent alert, or a toast.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NPLoginSelectView;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 게스트 로그인과 회원 로그인 창을 담은 다이얼로그
 */
public class NPLoginSelectDialog extends NPDialogBase implements View.OnClickListener{
	/**
	 * 로그 오브젝트의 헤더로 사용되는 Tag
	 */
	public static final String TAG = "NPLoginSelectDialog";

	/**
	 * Arguments key under which newInstance stores the membership list and onCreateDialog reads it
	 * back.
	 */
	public static final String KEY_MEMBERSHIP_INFO = "useMembershipInfo";

	private NPLoginSelectView loginSelectView;

	/**
	 * Filled from the arguments in onCreateDialog and handed to the view in onCreateView; it is
	 * null if the argument is absent.
	 */
	private ArrayList<Integer> membershipList;

	/**
	 * 로그인 결과를 전달할 리스너
	 */
	private NPListener resultListener;

	/**
	 * 로그인 결과 처리 리스너
	 */
	private NPListener loginListener = new NPListener() {
		@Override
		public void onResult(final NXToyResult result) {
			// Handling is posted to the UI thread because every branch dismisses dialogs or shows
			// toasts.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result.errorCode == 0) { // 로그인 성공
						// On success the server's text is replaced by the localized success string
						// in both fields before the result goes on. resultListener is called here
						// without a null check, so it must be set before any login can finish.
						result.errorText = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
						result.errorDetail = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
						resultListener.onResult(result);
						progressDialog.dismiss();
						getDialog().dismiss();
					} else { // 로그인 실패
						if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()) { // 탈퇴 요청 상태로 인한 실패
							// The spinner stays up on this branch; recoverUserListener dismisses
							// it when recovery ends.
							recoverUser();
						} else if (result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) { // 이미 로그인된 유저 해소 필요
							NPAccount account = NPAccount.getInstance(activity);
							// loginListener itself receives the outcome, so a resolved login
							// re-enters this handler and ends on one of the same branches with the
							// spinner still shown.
							account.resolveAlreadyLoginedUser(activity, loginListener);
						} else if (result.errorCode == NXToyErrorCode.NEED_CHANNELING_AGREE.getCode()) {
							progressDialog.dismiss();
							// The spinner is closed first so the alert can be used; the login
							// dialog itself stays open for another try.
							showChannelingGuideAlert(result);
						} else { // 기타 실패
							progressDialog.dismiss();
							// errorText is passed as an argument, so a '%' in it is shown as is.
							// Example: "Failed" with code 12 gives "Failed(12)".
							String toastMsg = String.format(
								"%s(%d)", result.errorText, result.errorCode
							);
							Toast toast = Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
			});
		}
	};

	/**
	 * Handles the result of recoverUser. The spinner is dismissed on both branches. Success is
	 * relabelled and forwarded like a normal login, while failure only shows a toast such as
	 * "Failed(12)" and the picker stays open.
	 */
	private NPListener recoverUserListener = new NPListener() {
		@Override
		public void onResult(final NXToyResult result) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					if (result.errorCode == 0) { // 성공
						result.errorText = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
						result.errorDetail = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
						resultListener.onResult(result);
						dismiss();
					} else { // 실패
						String toastMsg = String.format(
							"%s(%d)", result.errorText, result.errorCode
						);
						Toast toast = Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
		}
	};

	/**
	 * Membership을 전달받아 다이얼로그를 생성한다.
	 *
	 * @param activity       현재 activity
	 * @param useMembershipList 사용할 Membership List
	 * @return 생성된 다이얼로그 객체
	 */
	public static NPLoginSelectDialog newInstance(Activity activity, List<Integer> useMembershipList) {
		// The JSON round trip turns any List<Integer> into the ArrayList<Integer> that
		// putIntegerArrayList requires, and the TypeToken below carries the generic element type
		// through the parse.
		String listStr = NXJsonUtil.toJsonString(useMembershipList);
		Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
		ArrayList<Integer> memberships = NXJsonUtil.fromObject(listStr, type);

		NPLoginSelectDialog loginSelectDialog = new NPLoginSelectDialog();
		Bundle bundle = new Bundle();
		// The theme from getToyDefaultTheme is stored in the arguments under the "android:theme"
		// key, next to the membership list.
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putIntegerArrayList(KEY_MEMBERSHIP_INFO, memberships);
		loginSelectDialog.setArguments(bundle);
		return loginSelectDialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loginSelectView = (NPLoginSelectView) inflater.inflate(R.layout.np_login_select_view, container, false);
		loginSelectView.setMembershipList(this.membershipList);
		loginSelectView.setOnLoginButtonClickListener(this);
		loginSelectView.setOnCloseButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing goes through onBackPressed, so it gets the same busy check and cancel
				// result as the back key.
				onBackPressed();
			}
		});
		return loginSelectView;
	}

	/**
	 * {@link NPLoginSelectDialog} 생성시 전달받은 Membershp를 이용하여 다이얼로그를 생성한다.
	 *
	 * @param savedInstanceState 관련 bundle 객체
	 * @return 생성된 다이얼로그
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		NXLog.debug(TAG + " oncreateDialog");

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Without a dialog the fragment dismisses itself and returns null, and membershipList
		// stays unset.
		if (dialog == null) {
			dismiss();
			return null;
		} else {
			this.membershipList = getArguments().getIntegerArrayList(KEY_MEMBERSHIP_INFO);
		}

		return dialog;
	}

	/**
	 * Dialog 다시 크기 설정
	 */
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (null != dialog) {
			// Forces the window to fill the screen each time the dialog starts.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * 로그인 다이얼로그가 활성화 중인 상태에서 {@link NPLoginSelectView} 의 버튼 이벤트 메소드
	 *
	 * @param v Click이 발생한 View
	 */
	@Override
	public synchronized void onClick(View v) {
		// A showing spinner marks a login in progress, so further taps are only logged. The method
		// is synchronized, so calls run one at a time.
		if (progressDialog.isShowing()) {
			NXLog.debug("Another Login operation is in progress..");
		} else {
			int loginType = NXToyLoginType.LoginTypeNotLogined.getValue();
			try {
				// Each button's tag holds its login type. A null tag becomes the string "null",
				// and that tag or any non-number such as "abc" throws, leaving the not-logged-in
				// value in place.
				loginType = Integer.parseInt(String.valueOf(v.getTag()));
			} catch (Exception e) {
				NXLog.debug("tag is not number type. exception:" + e.toString());
			}

			// Only the listed types start a login; any other type is logged and ignored without
			// showing the spinner.
			switch(NXToyLoginType.searchLoginTypeBigON(loginType)) {
				case LoginTypeFaceBook:
				case LoginTypeGoogle:
				case LoginTypeTwitter:
				case LoginTypeGuest:
				case LoginTypeNaver:
				case LoginTypeNaverChannel:
				case LoginTypeNXNet:
				case LoginTypeLegoId:
				case LoginTypeGameCenter:
				case LoginTypeDaumChannel:
				case LoginTypeNXCom:
				case LoginTypeEmail:
					// The spinner is shown before login starts, so taps and the back key are
					// ignored until a listener dismisses it.
					progressDialog.show();
					NPAccount account = NPAccount.getInstance(activity);
					account.login(activity, loginType, loginListener);
					break;
				default:
					NXLog.debug("login type is invalid!! loginType:" + loginType);
					break;
			}
		}
	}

	/**
	 * Back 버튼처리
	 */
	@Override
	public void onBackPressed() {
		// While a login runs, back does nothing. Otherwise a LOGIN_USER_CANCELED result with the
		// localized cancel text and the Login tag is sent, if a listener is set, before the base
		// class handles back.
		if (!progressDialog.isShowing()) {
			if (resultListener != null) {
				String msg = NXToyLocaleManager.getInstance().getString(R.string.npres_logincancel);
				resultListener.onResult(
						new NXToyResult(
								NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),
								msg, msg,
								NXToyRequestTag.Login.getValue()
						)
				);
			}

			super.onBackPressed();
		}
	}

	/**
	 * 다이얼로그가 다시 활성화 될 때 호출
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Undoes the hiding done in onPause.
		loginSelectView.setHidden(false);
	}

	/**
	 * 다이얼로그가 중지된 후 호출. 로그인 선택 뷰를 숨김 상태로 설정
	 */
	@Override
	public void onPause() {
		super.onPause();

		// The view is hidden while paused and shown again in onResume.
		loginSelectView.setHidden(true);
	}

	/**
	 * 화면 설정 변경을 로그인 선택 뷰에 전달
	 *
	 * @param newConfig 변경된 설정
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		loginSelectView.onConfigurationChanged(newConfig);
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
	 * 비정상 유저 복구.
	 */
	private void recoverUser() {
		NPAccount account = NPAccount.getInstance(activity);
		// Its outcome goes to recoverUserListener, not to loginListener.
		account.recoverUser(activity, recoverUserListener);
	}

	/**
	 * errorDetail must be a JSON object holding channelingErrorMessage and channelingUrl. Invalid
	 * JSON or a missing key raises JSONException and falls back to a toast of errorText, as does
	 * either value failing NXStringUtil.isNotNull.
	 */
	private void showChannelingGuideAlert(NXToyResult result) {
		String channelingErrorMessage;
		String channelingUrl;
		NXToyLocaleManager localeManager;
		try {
			JSONObject jsonObject = new JSONObject(result.errorDetail);
			channelingErrorMessage = jsonObject.getString("channelingErrorMessage");
			channelingUrl = jsonObject.getString("channelingUrl");
			localeManager = NXToyLocaleManager.getInstance();

			if (NXStringUtil.isNotNull(channelingErrorMessage) && NXStringUtil.isNotNull(channelingUrl)) {
				new AlertDialog.Builder(activity)
						.setTitle(localeManager.getString(R.string.alert))
						.setMessage(channelingErrorMessage)
						.setPositiveButton(localeManager.getString(R.string.npres_channeling_agree_btn), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Agreeing opens the channeling URL with ACTION_VIEW, and the
								// login dialog stays open behind it.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(channelingUrl));
								startActivity(intent);
							}
						})
						.setNegativeButton(localeManager.getString(R.string.npres_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancel only closes the alert.
								return;
							}
						})
						.create()
						.show();
			} else {
				Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();
		}
	}

}
