/*
 * Stores the SDK's option settings in NXToyCommonPreferenceController and rebuilds an NPOptions
 * from them. setOptions passes an NPOptions to four private save methods, one per setting. Each
 * save method skips a value that was never set, so only the fields the caller actually set are
 * overwritten. getOptions reads every stored setting back and turns each stored int into a boolean
 * by comparing it with 1. Both methods lock on the class object, the same monitor getInstance
 * uses, so a save and a read never interleave.
 */
package kr.co.callalin.npaccount.setting;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXJsonUtil;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class NPOptionManager {

	/**
	 * Lazily created singleton; the manager holds no other state, because every setting lives in
	 * the preference controller.
	 */
	private static NPOptionManager instance;
	
	/**
	 * Double-checked creation: the second null test inside the lock stops two threads that both
	 * saw null from building two instances.
	 */
	public static NPOptionManager getInstance() {
		
		if (instance == null) {
			synchronized (NPOptionManager.class) {
				if (instance == null) {
					instance = new NPOptionManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Drops only the singleton reference, so the next getInstance builds a new manager that still
	 * sees the settings already saved.
	 */
	public static void disposeOfInstance() {
		if (instance != null) {
			instance = null;
		}
	}
	
	public void setOptions(NPOptions options) {
		synchronized (NPOptionManager.class) {
			
			// A null argument is only logged; the stored settings stay as they were.
			if (options == null) {
				NXLog.debug("setOptions param is null");
			} else {
				NXLog.debug("setOptions params:" + options);
				saveDefaultLoginTypes(options);
				saveSkipPushAgree(options);
				saveGoogleSignInInsteadOfGcidLogin(options);
				saveUseNgsm(options);
			}
		}
	}
	
	public NPOptions getOptions() {
		
		synchronized (NPOptionManager.class) {

			NXToyCommonPreferenceController commonPrefCtl = NXToyCommonPreferenceController.getInstance();
			String membershipStr = commonPrefCtl.getOptionUseMemberships();
			
			// The anonymous TypeToken subclass keeps the generic element type, so the JSON array
			// is read back as integers rather than untyped values.
			Type type = new TypeToken<LinkedList<Integer>>() {}.getType();
			List<Integer> membershipList = NXJsonUtil.fromObject(membershipStr, type);
			
			int skipPushAgree = commonPrefCtl.getSkipPushAgree();
			int googleSignInInsteadOfGcidLogin = commonPrefCtl.getGoogleSignInInsteadOfGcidLogin();
			int useNgsm = commonPrefCtl.getUseNgsm();
			
			NPOptions npOptions = new NPOptions(membershipList);
			// Only a stored 1 reads as true; any other stored value, including -1, gives false.
			npOptions.setSkipPushAgree((skipPushAgree == 1) ? true: false);
			npOptions.setGoogleSignInInsteadOfGcidLogin((googleSignInInsteadOfGcidLogin == 1) ? true: false);
			npOptions.setNgsmEnabled((useNgsm == 1) ? true: false);
			
			return npOptions;
		}
	}
	
	/**
	 * Saves the login-type list as a JSON array of the entries that
	 * NXToyLoginType.isValidLoginType accepts, in their original order.
	 */
	private void saveDefaultLoginTypes(NPOptions options) {
		
		List<Integer> memberships = options.getLoginTypeList();
		// A null or empty list leaves the stored list unchanged; a reset has to be requested
		// through the single-entry default case below.
		if (memberships == null || memberships.size() == 0) {
			NXLog.debug("memberships size is 0");
			return;
		}
		
		boolean canSave = false;
		List<Integer> validList = new LinkedList<Integer>();
		
		// Example: a list holding only LoginTypeDefault sets canSave even if the loop accepts
		// nothing, so "[]" is stored and the saved list is cleared.
		if (memberships.size() == 1) {
			if (memberships.get(0).intValue() == NXToyLoginType.LoginTypeDefault.getValue()) {
				canSave = true;
				NXLog.debug("NPOption's membership should be reset");
			}
		}
		
		for (int membership : memberships) {
			if (NXToyLoginType.isValidLoginType(membership) == true) {
				validList.add(membership);
				canSave = true;
			}
		}
		
		// When no entry is valid and the reset case did not apply, nothing is written, so the
		// earlier stored list survives.
		if (canSave == true) {
			
			NXLog.debug("valid membershipList:" + validList);

			NXToyCommonPreferenceController commonPrefCtl = NXToyCommonPreferenceController.getInstance();
			String membershipStr = NXJsonUtil.toJsonString(validList);
			commonPrefCtl.setOptionUseMemberships(membershipStr);
		}
	}
	
	private void saveSkipPushAgree(NPOptions options) {
		
		int skipPushAgree = options.getSkipPushAgree();
		// NotInitialized (-1) marks a value the caller never set, so it is skipped rather than
		// written over a stored choice.
		if (skipPushAgree == NPOptions.PushAgreeOption.NotInitialized) {
			return;
		}
			
		NXToyCommonPreferenceController commonPrefCtl = NXToyCommonPreferenceController.getInstance();
		commonPrefCtl.setSkipPushAgree(skipPushAgree);
	}
	
	private void saveGoogleSignInInsteadOfGcidLogin(NPOptions options) {
		
		int googleSignInInsteadOfGcidLogin = options.getGoogleSignInInsteadOfGcidLogin();
		if (googleSignInInsteadOfGcidLogin == NPOptions.GoogleSignInInsteadOfGcidLoginOption.NotInitialized) {
			return;
		}
			
		NXToyCommonPreferenceController commonPrefCtl = NXToyCommonPreferenceController.getInstance();
		commonPrefCtl.setGoogleSignInInsteadOfGcidLogin(googleSignInInsteadOfGcidLogin);
	}
	
	private void saveUseNgsm(NPOptions options) {
		
		int useNgsm = options.getNgsmEnabled();
		if (useNgsm == NPOptions.NgsmOption.NotInitialized) {
			return;
		}
			
		NXToyCommonPreferenceController commonPrefCtl = NXToyCommonPreferenceController.getInstance();
		commonPrefCtl.setUseNgsm(useNgsm);
	}
}
