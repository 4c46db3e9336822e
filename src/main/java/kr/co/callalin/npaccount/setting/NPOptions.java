/*
 * Holds the SDK option values: a login-type list and three settings, each stored as an int with
 * three states. Each int is NotInitialized (-1) until a boolean setter turns it into the matching
 * Enabled or Disabled constant. NPOptionManager reads these raw ints through the package-private
 * getters and skips any that are still -1. NPOptionsResult copies the raw fields, both for
 * toString and to rebuild an NPOptions through the package-private constructor, which keeps -1
 * values as they are.
 */
package kr.co.callalin.npaccount.setting;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

public class NPOptions {

	private List<Integer> defaultLoginTypeList;
	/**
	 * For push agree, 1 means skip and 0 means ask, the reverse of how the other two settings are
	 * encoded.
	 */
	private int skipPushAgree;
	private int googleSignInInsteadOfGcidLogin;
	private int useNgsm;

	public NPOptions() {
		// Without a list every setting starts as NotInitialized, so saving such an object through
		// NPOptionManager changes nothing.
		this(null);
	}

	public NPOptions(List<Integer> defaultLoginTypeList) {
		this.defaultLoginTypeList = defaultLoginTypeList;
		this.skipPushAgree = PushAgreeOption.NotInitialized;
		this.googleSignInInsteadOfGcidLogin = GoogleSignInInsteadOfGcidLoginOption.NotInitialized;
		this.useNgsm = NgsmOption.NotInitialized;
	}

	/* default */ NPOptions(List<Integer> defaultLoginTypeList, int skipPushAgree, int googleSignInInsteadOfGcidLogin, int useNgsm) {
		// Takes raw ints without checking them, so NPOptionsResult can pass -1 back and keep a
		// field unset.
		this.defaultLoginTypeList = defaultLoginTypeList;
		this.skipPushAgree = skipPushAgree;
		this.googleSignInInsteadOfGcidLogin = googleSignInInsteadOfGcidLogin;
		this.useNgsm = useNgsm;
	}

	/**
	 * Example: setSkipPushAgree(true) stores Disabled, which is 1, and NPOptionManager.getOptions
	 * reads a stored 1 back as true.
	 */
	public void setSkipPushAgree(boolean skipPushAgree) {
		if (skipPushAgree) {
			this.skipPushAgree = PushAgreeOption.Disabled;
		} else {
			this.skipPushAgree = PushAgreeOption.Enabled;
		}
	}

	public boolean isSkipPushAgree() {
		return this.skipPushAgree == PushAgreeOption.Disabled;
	}

	/* default */ int getSkipPushAgree() {
		// Returns -1, 0 or 1; the manager relies on -1 to decide whether to write the value.
		return this.skipPushAgree;
	}

	public void setLoginTypeList(List<Integer> defaultLoginTypeList) {
		this.defaultLoginTypeList = defaultLoginTypeList;
	}

	public List<Integer> getLoginTypeList() {
		return this.defaultLoginTypeList;
	}

	public void setGoogleSignInInsteadOfGcidLogin(boolean googleSignInInsteadOfGcidLogin) {
		if (googleSignInInsteadOfGcidLogin) {
			this.googleSignInInsteadOfGcidLogin = GoogleSignInInsteadOfGcidLoginOption.Enabled;
		} else {
			this.googleSignInInsteadOfGcidLogin = GoogleSignInInsteadOfGcidLoginOption.Disabled;
		}
	}

	public boolean isGoogleSignInInsteadOfGcidLogin() {
		return this.googleSignInInsteadOfGcidLogin == GoogleSignInInsteadOfGcidLoginOption.Enabled;
	}

	public int getGoogleSignInInsteadOfGcidLogin() {
		return this.googleSignInInsteadOfGcidLogin;
	}

	public void setNgsmEnabled(boolean enabled) {
		if (enabled) {
			this.useNgsm = NgsmOption.Enabled;
		} else {
			this.useNgsm = NgsmOption.Disabled;
		}
	}

	public boolean isNgsmEnabled() {
		return this.useNgsm == NgsmOption.Enabled;
	}

	/* default */ int getNgsmEnabled() {
		return this.useNgsm;
	}

	@Override
	public String toString() {
		// The text comes from NPOptionsResult, so it shows the raw ints, including -1, rather than
		// booleans.
		return new NPOptionsResult(this).toString();
	}
	
	/**
	 * An inner, non-static class: creating one needs an enclosing NPOptions instance, even when
	 * the fields are copied from a different one.
	 */
	public class NPOptionsResult extends NXClassInfo {
		
		public List<Integer> defaultLoginTypeList;
		public int skipPushAgree;
		public int googleSignInInsteadOfGcidLogin;
		public int useNgsm;

		public NPOptionsResult(NPOptions options) {
			// With a null argument every field stays at its Java default, so the ints are 0, not
			// NotInitialized.
			if (options != null) {
				this.defaultLoginTypeList = options.defaultLoginTypeList;
				this.skipPushAgree = options.skipPushAgree;
				this.googleSignInInsteadOfGcidLogin = options.googleSignInInsteadOfGcidLogin;
				this.useNgsm = options.useNgsm;
			}
		}
		
		/**
		 * Unlike the copying constructor, this one sets every int to NotInitialized, so a
		 * converted object counts as entirely unset.
		 */
		public NPOptionsResult() {
			this.skipPushAgree = PushAgreeOption.NotInitialized;
			this.googleSignInInsteadOfGcidLogin = GoogleSignInInsteadOfGcidLoginOption.NotInitialized;
			this.useNgsm = NgsmOption.NotInitialized;
			this.defaultLoginTypeList = null;
		}

		public NPOptions toNPOptions() {
			return new NPOptions(this.defaultLoginTypeList, this.skipPushAgree, this.googleSignInInsteadOfGcidLogin, this.useNgsm);
		}
	}

	public enum PushAgreeOption {
		/**
		 * The lone semicolon declares an enum with no constants, so the type only serves as a
		 * holder for its int constants.
		 */
		;
		public static final int NotInitialized = -1;
		public static final int Disabled = 1;
		public static final int Enabled = 0;
	}

	public enum GoogleSignInInsteadOfGcidLoginOption {
		;
		public static final int NotInitialized = -1;
		public static final int Disabled = 0;
		public static final int Enabled = 1;
	}

	public enum NgsmOption {
		;
		public static final int NotInitialized = -1;
		public static final int Disabled = 0;
		public static final int Enabled = 1;
	}

}
