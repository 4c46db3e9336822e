/*
 * Translates an integer login type into what the login screens display for it. Each method first
 * resolves the integer to an NXToyLoginType constant through searchLoginTypeBigON and then
 * switches on that constant, so all five lookups agree on how an integer maps to a type and differ
 * only in what they return. Types without an entry fall to a default: -1 for the drawable lookups,
 * an empty string for the two text lookups and 100 for the priority. The methods are static and
 * keep no state; the text lookups read the shared NXToyLocaleManager instance at each call.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NPLoginUIUtil
{
	/**
	 * Returns the account icon drawable for a type; for example, NXCom and NXNet both give
	 * btn_account_nexon. PlayPark, Kakao, NotLogined, MapleId and Default have no icon and give
	 * -1, which callers must treat as "no drawable" rather than as a resource id.
	 */
	public static int loginIconType(int loginType)
	{
		switch (NXToyLoginType.searchLoginTypeBigON(loginType))
		{
		case LoginTypeNXCom:
		case LoginTypeNXNet:
			return R.drawable.btn_account_nexon;
		case LoginTypeNaver:
		case LoginTypeNaverChannel:
			return R.drawable.btn_account_naver;
		case LoginTypeDaumChannel:
			return R.drawable.btn_account_daum;
		case LoginTypeFaceBook:
			return R.drawable.btn_account_facebook;
		case LoginTypeTwitter:
			return R.drawable.btn_account_twitter;
		case LoginTypeGoogle:
			return R.drawable.btn_account_google;
		case LoginTypeEmail:
			return R.drawable.btn_account_email;
		case LoginTypeGuest:
			return R.drawable.btn_account_guest;
		case LoginTypeLegoId:
			return R.drawable.btn_account_legoid;
		case LoginTypeGameCenter:
			// Game center uses the white play-games image, not one named after the type.
			return R.drawable.btn_account_playgame_white;
		default:
			return -1;
		}
	}

	/**
	 * Returns the localized display name of a type, or an empty string when the type has no case
	 * here.
	 */
	public static String getNameFromLoginType(int loginType)
	{

		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

		switch (NXToyLoginType.searchLoginTypeBigON(loginType))
		{
		case LoginTypeGuest:
			return localeManager.getString(R.string.nplogin_type_guest_btn);
		case LoginTypeNXCom:
		case LoginTypeNXNet:
			return localeManager.getString(R.string.nplogin_type_nexon_btn);
		case LoginTypeNaver:
		case LoginTypeNaverChannel:
			return localeManager.getString(R.string.nplogin_type_naver_btn);
		case LoginTypeDaumChannel:
			return localeManager.getString(R.string.nplogin_type_daum_btn);
		case LoginTypeFaceBook:
			return localeManager.getString(R.string.nplogin_type_facebook_btn);
		case LoginTypeGameCenter:
			return localeManager.getString(R.string.nplogin_type_gamecenter_btn);
		case LoginTypeGoogle:
			return localeManager.getString(R.string.nplogin_type_gplus_btn);
		case LoginTypeTwitter:
			return localeManager.getString(R.string.nplogin_type_twitter_btn);
		case LoginTypeEmail:
			return localeManager.getString(R.string.nplogin_type_email_btn);
		case LoginTypeLegoId:
			return localeManager.getString(R.string.nplogin_type_lego_btn);
		case LoginTypePlayPark:
			return localeManager.getString(R.string.nplogin_type_playpark_btn);
		case LoginTypeKakao:
			return localeManager.getString(R.string.nplogin_type_kakao_btn);
		case LoginTypeNotLogined:
			return localeManager
					.getString(R.string.nplogin_type_notlogined_btn);
		case LoginTypeMapleId:
			return localeManager.getString(R.string.nplogin_type_mapleid_btn);
		case LoginTypeDefault:
			return localeManager.getString(R.string.nplogin_type_default_btn);
		default:
			return "";
		}
	}

	/**
	 * Returns the sign-in button selector for the same ten groups of types that have an icon in
	 * loginIconType, and -1 for the rest.
	 */
	public static int getLoginSelectorResourceId(int loginType)
	{

		switch (NXToyLoginType.searchLoginTypeBigON(loginType))
		{
		case LoginTypeGuest:
			return R.drawable.btn_guest_signin_selector;
		case LoginTypeNXCom:
		case LoginTypeNXNet:
			return R.drawable.btn_nexon_signin_selector;
		case LoginTypeNaver:
		case LoginTypeNaverChannel:
			return R.drawable.btn_naver_signin_selector;
		case LoginTypeDaumChannel:
			return R.drawable.btn_daum_signin_selector;
		case LoginTypeFaceBook:
			return R.drawable.btn_facebook_signin_selector;
		case LoginTypeGameCenter:
			return R.drawable.btn_gamecenter_signin_selector;
		case LoginTypeGoogle:
			return R.drawable.btn_google_signin_selector;
		case LoginTypeTwitter:
			return R.drawable.btn_twitter_signin_selector;
		case LoginTypeEmail:
			return R.drawable.btn_email_signin_selector;
		case LoginTypeLegoId:
			return R.drawable.btn_lego_signin_selector;
		default:
			return -1;
		}
	}

	/**
	 * Returns a sort key for a type. Unlike the other lookups, it separates NXCom (3) from NXNet
	 * (9) and Naver (10) from NaverChannel (4). The values run Google 0, Facebook 1 and Twitter 2
	 * up to LegoId 11, then 9998 for GameCenter and 9999 for Guest. In an ascending order, an
	 * unmapped type at 100 therefore sorts after LegoId and before GameCenter and Guest.
	 */
	public static int getDisplayPriority(int loginType)
	{
		switch (NXToyLoginType.searchLoginTypeBigON(loginType))
		{
		case LoginTypeGuest:
			return 9999;
		case LoginTypeNXCom:
			return 3;
		case LoginTypeNXNet:
			return 9;
		case LoginTypeNaver:
			return 10;
		case LoginTypeNaverChannel:
			return 4;
		case LoginTypeDaumChannel:
			return 6;
		case LoginTypeFaceBook:
			return 1;
		case LoginTypeGameCenter:
			return 9998;
		case LoginTypeGoogle:
			return 0;
		case LoginTypeTwitter:
			return 2;
		case LoginTypeEmail:
			return 5;
		case LoginTypeLegoId:
			return 11;
		default:
			return 100;
		}
	}

	/**
	 * Returns the localized label for a login button, or an empty string for a type with no case
	 * here.
	 */
	public static String getLoginButtonDisplayText(int loginType)
	{
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
		switch (NXToyLoginType.searchLoginTypeBigON(loginType))
		{
		case LoginTypeGoogle:
			return localeManager.getString(R.string.nplogin_type_gplus_btn);
		case LoginTypeGuest:
			return localeManager.getString(R.string.nplogin_type_guest_btn);
		case LoginTypeNXCom:
		case LoginTypeNXNet:
			return localeManager.getString(R.string.nplogin_type_nexon_btn);
		case LoginTypeNaver:
		case LoginTypeNaverChannel:
			return localeManager.getString(R.string.nplogin_type_naver_btn);
		case LoginTypeDaumChannel:
			return localeManager.getString(R.string.nplogin_type_daum_btn);
		case LoginTypeFaceBook:
			return localeManager.getString(R.string.nplogin_type_facebook_btn);
		case LoginTypeGameCenter:
			// This is the only case that differs from getNameFromLoginType: the button label reads
			// the _btn2 game center string.
			return localeManager
					.getString(R.string.nplogin_type_gamecenter_btn2);
		case LoginTypeTwitter:
			return localeManager.getString(R.string.nplogin_type_twitter_btn);
		case LoginTypeEmail:
			return localeManager.getString(R.string.nplogin_type_email_btn);
		case LoginTypeLegoId:
			return localeManager.getString(R.string.nplogin_type_lego_btn);
		case LoginTypePlayPark:
			return localeManager.getString(R.string.nplogin_type_playpark_btn);
		case LoginTypeKakao:
			return localeManager.getString(R.string.nplogin_type_kakao_btn);
		case LoginTypeNotLogined:
			return localeManager
					.getString(R.string.nplogin_type_notlogined_btn);
		case LoginTypeMapleId:
			return localeManager.getString(R.string.nplogin_type_mapleid_btn);
		case LoginTypeDefault:
			return localeManager.getString(R.string.nplogin_type_default_btn);
		default:
			return "";
		}
	}
}
