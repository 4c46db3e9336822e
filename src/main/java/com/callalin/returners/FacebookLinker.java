/*
 * Picks a URI for opening the game's Facebook page. It prefers the Facebook app when it is
 * installed and falls back to the web page URL.
 */
package com.callalin.returners;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class FacebookLinker {
	public static String Facebook = "com.facebook.katana";
	public static String RT_URL = "https://www.facebook.com/examplegamepage";
	public static String RT_PAGE_ID = "examplegamepage";
	public static String FB_NEW = "fb://facewebmodal/f?href=" + RT_URL;
	public static String FB_OLD = "fb://page/" + RT_PAGE_ID;

	public static String getFacebookPageURL(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		String ret = "";
		try { 
			PackageInfo facebookPackageInfo = pm.getPackageInfo(Facebook, 0);
			
			// Installed app builds at or above this versionCode get the facewebmodal URI, and
			// older builds get the page-id URI.
			ret =
					( facebookPackageInfo.versionCode >= 3002850 ) ? 
						FB_NEW : FB_OLD;
			
		} catch (PackageManager.NameNotFoundException e) { 
				// The app is not installed, so the page opens in a browser instead.
				ret = RT_URL;
			
		} catch (Exception e) {
			ret = RT_URL;
		}
		
		return ret;
	}
}
