/*
 * Opens the account plate's dialogs for an activity: customer service, the plate menu, the terms
 * list, account info and game info. Each entry point either reads cached JSON from the common
 * preferences or posts a request through the request postman. Its completion listener casts the
 * result to the matching result type, turns it into a JSON string and hands that to a dialog's
 * newInstance before showDialog. On a failed request it logs the error and shows an alert, on the
 * UI thread, titled with the result's error text. One shared instance is built lazily by
 * getInstance and dropped by disposeOfInstance.
 */
package kr.co.callalin.npaccount.plate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.request.NXToyGetGameInfoRequest;
import kr.co.callalin.npaccount.plate.request.NXToyGetPlateRequest;
import kr.co.callalin.npaccount.plate.request.deprecated.NXToyGetSvcInfoForCSRequest;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.npaccount.plate.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.android.ui.baseplate.NPCustomerServiceDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPPlateDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;

public class NXToyPlateManager {

	/**
	 * Shared instance, filled by getInstance and cleared by disposeOfInstance.
	 */
	public static NXToyPlateManager instance;
	
	/**
	 * The references to the other singletons are taken once, when this manager is constructed.
	 */
	private NXToySessionManager sessionManager = NXToySessionManager.getInstance();
	private NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
	private NXToyCommonPreferenceController commonPrefCtl = NXToyCommonPreferenceController.getInstance();
	private NPPlateListener plateListener;
	/**
	 * Written by the UI-thread runnable that shows the loading dialog and read by the request
	 * callback that dismisses it.
	 */
	private ProgressDialog csLoadDialog;

	/**
	 * The constructor keeps nothing from the context; all state comes from the singleton fields
	 * above.
	 */
	public NXToyPlateManager(Context context){

	}
	
	/**
	 * 메모리 해제
	 */
	public static void disposeOfInstance(){

		// After this, the next getInstance call builds a new manager, which picks up fresh
		// singleton references.
		if(instance!=null){
			instance = null;
		}

	}
	
	/**
	 * 초기화
	 */
	public static NXToyPlateManager getInstance(Context context){

		// The first check skips locking once the instance exists; the second, made inside the
		// lock, stops two threads that both saw null from each creating a manager.
		if(instance == null){
			synchronized (NXToyPlateManager.class) {

				if(instance == null){
					instance = new NXToyPlateManager(context);
				}
			}
		}

		return instance;
	}

	public void showCustomerService(final Activity activity){

		showCustomerService(activity, null);
	}

	public void showCustomerService(final Activity activity, final Map<String,Object> params){

		showCustomerService(activity, params, null);
	}

	/**
	 * Shows customer service either as plate group 0 or as a dialog built from customer-service
	 * info. That info is fetched from the server and cached in preferences before the dialog
	 * opens.
	 */
	public void showCustomerService(final Activity activity, final Map<String,Object> params, NPPlateListener listener){

		String messageBodyJsonString = null;
		// With null or empty params the string stays null; here it is only written to the debug
		// log.
		if (params != null && params.size() > 0) {
			try {
				messageBodyJsonString = new Gson().toJson(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		NXLog.debug("" + messageBodyJsonString);

		// Global sessions skip the customer-service info request and open plate group 0, passing
		// the listener on.
		if (sessionManager.getSession().isGlobal()) {

			showPlate(activity, 0, params, listener);

		} else {

			// The loading dialog is built on the UI thread. It cannot be cancelled, so it stays up
			// until the callback dismisses it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					csLoadDialog = new ProgressDialog(activity);
					csLoadDialog.setOwnerActivity(activity);
					csLoadDialog.setCancelable(false);
					csLoadDialog.setMessage("Loading...");
					csLoadDialog.show();
				}
			});

			NXToyRequestListener getSvcInfoForCSRequestCompletionCallback = new NXToyRequestListener() {
				@Override
				public void onComplete(final NXToyResult result) {

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// The null and isShowing checks cover the callback running before the
							// runnable has created or shown the dialog.
							if (csLoadDialog != null && csLoadDialog.isShowing()) {
								csLoadDialog.dismiss();
							}

							// The cast depends on the request having
							// NXToyCustomerServiceInfoResult registered as its result class. On
							// success the cache is overwritten with the fresh ResultSet as JSON.
							if (result.errorCode == 0) {
								NXToyCustomerServiceInfoResult.ResultSet csInfo = ((NXToyCustomerServiceInfoResult) result).result;
								commonPrefCtl.setCustomerService(new Gson().toJson(csInfo, NXToyCustomerServiceInfoResult.ResultSet.class));
							} else {
								NXLog.error(result.toString());
							}

							// Only an empty cache shows the error alert. If a failed request
							// happens while a cached value exists, the dialog is still built,
							// using the cached customer-service info.
							if (commonPrefCtl.getCustomerService().equals("")) {
								new AlertDialog.Builder(activity).setTitle(result.errorText).setNegativeButton(
										localeManager.getString(R.string.confirm), null).create().show();
							} else {
								// The cached string is read back, so a successful call and a
								// cache-only fallback build the dialog the same way.
								String csInfoJsonString = commonPrefCtl.getCustomerService();

								String messageBodyJsonString = new Gson().toJson(params);

								NPCustomerServiceDialog npCustomerServiceDialog = NPCustomerServiceDialog.newInstance(
										activity, messageBodyJsonString, csInfoJsonString);
								npCustomerServiceDialog.showDialog(activity, "NPCustomerServiceDialog");
							}
						}
					});
				}
			};

			// The request carries no arguments from this method; params reach only the dialog.
			NXToyGetSvcInfoForCSRequest getSvcInfoForCSRequest = new NXToyGetSvcInfoForCSRequest();
			NXToyRequestPostman.getInstance().postRequest(getSvcInfoForCSRequest, getSvcInfoForCSRequestCompletionCallback);
		}
	}

	public void showPlate(final Activity activity, final Map<String,Object> params){

		showPlate(activity, 0, params, null);
	}

	public void showPlate(final Activity activity, final int group, final Map<String,Object> params){

		showPlate(activity, group, params, null);
	}

	/**
	 * Looks first for plates cached for the current locale and shows the first one in the
	 * requested group. Only when nothing is cached does it fetch that group from the server and
	 * build the dialog from the reply.
	 */
	public void showPlate(final Activity activity, final int group, final Map<String,Object> params, NPPlateListener listener){
		plateListener = listener;
		
		String messageBodyJsonString = null;
		// Null or empty params give "{}"; this string feeds only the debug log.
		if (params != null && params.size() > 0) {
			try {
				messageBodyJsonString = new Gson().toJson(params);
			} catch (Exception e) {
			}
		}else{
			messageBodyJsonString = "{}";
		}
		NXLog.debug("" + messageBodyJsonString);

		// The cache is keyed by locale code, so after a locale change a different cached list, or
		// none, is read.
		String basePlateJsonString = commonPrefCtl.getBasePlate(localeManager.getLocale().getLocaleCode());

		if (NXStringUtil.isNotNull(basePlateJsonString)) {
			Type collectionType = new TypeToken<ArrayList<NXToyBasePlate>>() {
			}.getType();
			List<NXToyBasePlate> accountPlateInfoList = (List<NXToyBasePlate>) NXJsonUtil.fromObject(basePlateJsonString,
					collectionType);

			// Example: with cached groups [0, 1, 2] and group 2 requested, the third entry is
			// serialized and shown. If no entry has the group, no dialog opens, no request is sent
			// and the listener is not called.
			for (int plateArrayIdx = 0; plateArrayIdx < accountPlateInfoList.size(); plateArrayIdx++) {
				NXToyBasePlate onePlateInfo = accountPlateInfoList.get(plateArrayIdx);
				if (onePlateInfo.group == group) {

					String plateInfoJsonString = new Gson().toJson(onePlateInfo);
					String messageBodyJsonString2 = new Gson().toJson(params);

					NPPlateDialog npPlateDialog = NPPlateDialog.newInstance(activity, plateInfoJsonString,
							messageBodyJsonString2);
					npPlateDialog.setPlateListener(listener);
					npPlateDialog.showDialog(activity, "NPPlateDialog");
					// Only the first entry with a matching group is used.
					break;
				}
			}
		} else {

			NXToyRequestListener getPlateRequestCompletionCallback = new NXToyRequestListener() {
				@Override
				public void onComplete(NXToyResult result) {

					if (result.errorCode == 0) {
						NXToyPlateInfoResult.ResultSet plateInfo = ((NXToyPlateInfoResult) result).result;

						// Wraps the reply in an NXToyBasePlate carrying the requested group, so
						// the dialog gets the same JSON shape as a cached entry.
						NXToyBasePlate basePlateInfo = new NXToyBasePlate();
						basePlateInfo.group = group;
						basePlateInfo.items = plateInfo.items;
						basePlateInfo.title = plateInfo.title;

						String plateInfoJsonString = new Gson().toJson(basePlateInfo);

						String messageBodyJsonString = new Gson().toJson(params);
						NPPlateDialog npPlateDialog = NPPlateDialog.newInstance(activity, plateInfoJsonString, messageBodyJsonString);
						npPlateDialog.setPlateListener(listener);
						npPlateDialog.showDialog(activity, "NPPlateDialog");

					} else {

						NXLog.error(result.toString());
						// The listener hears of the failure before the alert is queued.
						if (listener != null) {
							listener.onActionPerformedResult(result);
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(activity).setTitle(result.errorText).setPositiveButton(
										localeManager.getString(R.string.confirm), null).create().show();
							}
						});
					}
				}
			};

			// The group number goes into the request body; see NXToyGetPlateRequest.
			NXToyGetPlateRequest getPlateRequest = new NXToyGetPlateRequest(group);
			NXToyRequestPostman.getInstance().postRequest(getPlateRequest, getPlateRequestCompletionCallback);
		}
	}

	/**
	 * Fetches the terms list and shows it in a dialog titled menuTitle.
	 */
	public void showTermsList(final Activity activity, final String menuTitle){

		NXToyRequestListener getTermsListRequestCompletionCallback = new NXToyRequestListener() {

			@Override
			public void onComplete(final NXToyResult result) {

				if (result.errorCode == 0) {

					NXToyTermsListResult.ResultSet termsList = ((NXToyTermsListResult) result).result;

					NPTermsListDialog npTermsListDialog = NPTermsListDialog.newInstance(activity, menuTitle);
					npTermsListDialog.setTermsList(termsList.terms);
					npTermsListDialog.showDialog(activity, "NPTermsListDialog");

				} else {
					// 약관 정보를 가져올 수 없는 경우 팝업을 띄웁니다.
					NXLog.error(result.toString());
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							new AlertDialog.Builder(activity).setTitle(result.errorText).setPositiveButton(
									localeManager.getString(R.string.confirm), null).create().show();
						}
					});
				}
			}
		};

		// Asks for the "baseplate" terms with the terms API version stored in the common
		// preferences.
		NXToyGetTermsListRequest getTermsListRequest = new NXToyGetTermsListRequest("baseplate",
				NXToyCommonPreferenceController.getInstance().getTermsApiVer());
		NXToyRequestPostman.getInstance().postRequest(getTermsListRequest, getTermsListRequestCompletionCallback);
	}

	public void showMyAccount(final Activity activity, final String menuTitle){

		// A session whose type is LoginTypeNotLogined gets no dialog and no feedback.
		if (sessionManager.getSession().getType() != NXToyLoginType.LoginTypeNotLogined.getValue()) {
			NPUserInfoDialog.newInstance(activity, menuTitle, sessionManager.getSession().getType()).showDialog(
					activity, "NPUserInfoDialog");
		}
	}

	/**
	 * Fetches game info and shows it in a dialog as a JSON string.
	 */
	public void showGameInfo(final Activity activity){

		NXToyRequestListener gameInfoRequestCompletionCallback = new NXToyRequestListener() {
			@Override
			public void onComplete(final NXToyResult result) {

				if (result.errorCode == 0) {

					// This cast holds because NXToyGetGameInfoRequest registers
					// NXToyGameInfoResult as its result class.
					NXToyGameInfoResult.ResultSet gameInfo = ((NXToyGameInfoResult) result).result;
					String gameInfoJsonString = new Gson().toJson(gameInfo);

					NPGameInfoDialog npGameInfoDialog = NPGameInfoDialog.newInstance(activity, gameInfoJsonString);
					npGameInfoDialog.showDialog(activity, "NPGameInfoDialog");

				} else {
					// 게임 정보를 가져올 수 없는 경우 팝업을 띄웁니다.
					NXLog.error(result.toString());
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(activity).setTitle(result.errorText).setPositiveButton(
									localeManager.getString(R.string.confirm), null).create().show();
						}
					});
				}
			}
		};

		NXToyGetGameInfoRequest gameInfoRequest = new NXToyGetGameInfoRequest();
		NXToyRequestPostman.getInstance().postRequest(gameInfoRequest, gameInfoRequestCompletionCallback);	}
}
