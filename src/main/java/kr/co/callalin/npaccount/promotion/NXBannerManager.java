/*
 * Fetches promotion banners from the server, drops those the user hid for today, and shows the
 * rest in a full-screen dialog. It also shows a locally stored ending banner and routes clicks
 * from both dialogs. showBanner and showEndingBanner store the listener that later click and
 * dismiss calls report to, so each show must come before the clicks it serves. Clicks are counted
 * by a request whose reply is ignored, then open an external URL or a board web view, or pass
 * landing info to the listener.
 */
package kr.co.callalin.npaccount.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXDateUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.request.NXToyGetBannerListRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.banner.NPEndingBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;

public class NXBannerManager {

    private static NXBannerManager instance;

    /**
     * Double-checked locking creates the instance once. The context is passed only on that first
     * call and the constructor does not keep it, so later context arguments have no effect.
     */
    public static NXBannerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NXBannerManager.class) {
                if (instance == null) {
                    instance = new NXBannerManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Singletons fetched once in the constructor and reused by every call.
     */
    private NXToyLocaleManager localeManager;
    private NXToySessionManager sessionManager;
    private NXToyCommonPreferenceController commonPrefCtl;

    /**
     * Each listener is replaced by the next show call of its kind. clickBanner and
     * dismissBannerDialog read bannerListener; clickEndingBanner reads endingBannerListener
     * without a null check, so showEndingBanner must run before any ending click.
     */
    private NPBannerListener bannerListener;
    private NPEndingBannerListener endingBannerListener;


    private NXBannerManager(Context context) {
        sessionManager = NXToySessionManager.getInstance();
        commonPrefCtl = NXToyCommonPreferenceController.getInstance();
        localeManager = NXToyLocaleManager.getInstance();
    }

    /**
     * Fetches the banners for groupCode, drops those hidden for today, and opens the full-screen
     * banner dialog, or reports onFailed with 90001 when the server list is empty and 90002 when
     * everything is hidden today.
     */
    public void showBanner(
                        final Activity activity,
                        final int groupCode,
                        final NPBannerListener bannerListener) {

        // Records the call with its group code before any request is sent.
        HashMap<String, String> npMap = new HashMap<String, String>();
        npMap.put("groupCode", ""+groupCode);
        NPMapWrapper.action("showBanner", npMap);

        this.bannerListener = bannerListener;

        final NXToyGetBannerListRequest bannerRequest = new NXToyGetBannerListRequest(groupCode);

        // Inside this callback, bannerListener is the final parameter rather than the field, so
        // each request reports to the listener it was started with even if a later call has
        // replaced the field.
        NXToyRequestPostman.getInstance().postRequest(bannerRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // A nonzero server error code is passed to the listener as the server's own
                // result.
                if (result.errorCode != 0) {
                    bannerListener.onFailed(result);
                } else {
                    // Copied so the filter below reads a separate list from the one held in the
                    // result.
                    ArrayList<NXToyBanner> bannerList =
                            new ArrayList<NXToyBanner>(((NXToyBannerListResult) result).result.bannerList);
                    // An empty server list becomes a locally built failure tagged as a banner-list
                    // request, so listeners can treat it like a server reply.
                    if (bannerList.size() == 0) {
                        NXToyBannerListResult bannerResult = new NXToyBannerListResult(NXToyErrorCode.NOT_REGISTERED_BANNER.getCode(), localeManager.getString(R.string.npres_banner_not_registered));
                        bannerResult.requestTag = NXToyRequestTag.GetBannerList.getValue();
                        bannerListener.onFailed(bannerResult);
                    } else {
                        ArrayList<NXToyBanner> visibleBannerList = new ArrayList<NXToyBanner>();
                        // Today's date as an eight-digit year-month-day string, the same form that
                        // setNotShowDateForBanner is given.
                        String yyyyMMdd = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
                        for(NXToyBanner npBanner : bannerList) {
                            // A banner is hidden only when its stored date equals today's string,
                            // ignoring case. A date saved on an earlier day no longer matches, so
                            // the banner comes back the next day.
                            if (!commonPrefCtl.getNotShowDateForBanner(npBanner.sn).equalsIgnoreCase(yyyyMMdd)) {
                                visibleBannerList.add(npBanner);
                            }
                        }

                        // Reached when the server had banners but every one was hidden today; it
                        // uses a different error code but the same message as the empty case.
                        if (visibleBannerList.size() == 0) {
                            NXToyBannerListResult bannerResult = new NXToyBannerListResult(NXToyErrorCode.HAVENT_SHOW_BANNER.getCode(), localeManager.getString(R.string.npres_banner_not_registered));
                            bannerResult.requestTag = NXToyRequestTag.GetBannerList.getValue();
                            bannerListener.onFailed(bannerResult);
                        } else {
                            final NXToyBannerListResult.ResultSet resultSet = ((NXToyBannerListResult)result).result;
                            // The result set is mutated in place so that only visible banners are
                            // handed to the dialog.
                            resultSet.bannerList = visibleBannerList;
                            // The dialog is shown on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NPFullBannerDialog bannerDialog = NPFullBannerDialog.newInstance(activity);
                                    bannerDialog.setBannerInfoList(resultSet.bannerList);
                                    bannerDialog.showDialog(activity, NPFullBannerDialog.TAG);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Passing today's yyyyMMdd string hides that banner in showBanner until the date changes; any
     * other string leaves it visible.
     */
    public void setNotShowDateForBanner(int bannerSN, String yyyyMMdd) {
        commonPrefCtl.setNotShowDateForBanner(bannerSN, yyyyMMdd);
    }

    /**
     * Dismisses first, then notifies the listener from the last showBanner call if one was set.
     */
    public void dismissBannerDialog(Dialog bannerDialog) {
        bannerDialog.dismiss();
        if (bannerListener != null) {
            bannerListener.onDismissBanner();
        }
    }

    /**
     * Group codes sent with click counts: clickBanner always sends the starting code and
     * clickEndingBanner always sends the ending code.
     */
    public static final String BANNER_GROUPCODE_ENDING_BANNER = "0";
    public static final String BANNER_GROUPCODE_STARTING_BANNER = "1";

    /**
     * Posted with a null listener, so the reply, whether success or failure, is never looked at.
     */
    private void incrBannerClickCount(String groupCode, int bannerSN, int clickType) {
        NXToyIncrBannerClickCountRequest incrBannerClickCountRequest = new NXToyIncrBannerClickCountRequest(groupCode, bannerSN, clickType);
        NXToyRequestPostman.getInstance().postRequest(incrBannerClickCountRequest, null);
    }

    /**
     * Click types for the full banner dialog; clickBanner forwards its bannerType unchanged as the
     * counted click type.
     */
    public static final int REQ_BANNER_CLICK_IMG = 0;
    public static final int REQ_BANNER_CLICK_BTN = REQ_BANNER_CLICK_IMG + 1;

    /**
     * landType 0 opens the URL externally, 2 is ignored and not counted, 3 opens the in-app board
     * web view, and any other value dismisses the dialog and hands landInfo to the listener.
     */
    public void clickBanner(Activity bannerActivity, NPFullBannerDialog bannerDialog, NXToyBanner banner, int bannerType) {
        HashMap<String, String> npMap = new HashMap<String, String>();
        npMap.put("bannerType", bannerType+"");
        NPMapWrapper.action("clickBanner", npMap);

        // Every branch except landType 2 counts the click before acting, so an unsupported type
        // leaves no count.
        if (banner.landType == 0) {
            incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, banner.sn, bannerType);

            // parseUriFromUrlString trims the URL and returns null for a null or empty string.
            Intent intent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(banner.landURL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            bannerActivity.startActivity(intent);
        } else if (banner.landType == 2) {
            // not supported; does nothing
        } else if (banner.landType == 3) {
            incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, banner.sn, bannerType);
            NXBoardManager.getInstance(bannerActivity.getApplicationContext())
                            .showWebNotitle(bannerActivity, banner.landURL);
        } else {
            incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, banner.sn, bannerType);
            // The dialog is dismissed directly, so only onBannerClick is called here, not
            // onDismissBanner.
            bannerDialog.dismiss();

            if (bannerListener != null) {
                bannerListener.onBannerClick(bannerActivity, banner.landInfo);
            }
        }
    }

    /**
     * Click types for the ending dialog; clickEndingBanner matches them as the literals 0 to 3.
     */
    public static final int REQ_ENDINGBANNER_CLICK_IMG = 0;
    public static final int REQ_ENDINGBANNER_CLICK_BTN = REQ_ENDINGBANNER_CLICK_IMG + 1;
    public static final int REQ_ENDINGBANNER_CLICK_END = REQ_ENDINGBANNER_CLICK_IMG + 2;
    public static final int REQ_ENDINGBANNER_DISMISS = REQ_ENDINGBANNER_CLICK_IMG + 3;

    /**
     * Image and button clicks are counted under the ending group code and routed by imgLandType
     * and landType respectively. End and dismiss only notify the listener and are not counted, and
     * any other type does nothing.
     */
    public void clickEndingBanner(Activity endingBannerActivity, NPEndingBannerDialog endingBannerDialog, NXToyBanner endingBanner, int bannerType) {
        if (bannerType == 0) { // REQ_ENDINGBANNER_CLICK_IMG
            incrBannerClickCount(BANNER_GROUPCODE_ENDING_BANNER, endingBanner.sn, bannerType);

            if (endingBanner.imgLandType == 0) {
                // With land type 0 and no URL, the click is still counted but nothing opens.
                if (endingBanner.imgLandURL != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(endingBanner.imgLandURL));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    endingBannerActivity.startActivity(intent);
                }
            } else if (endingBanner.imgLandType == 2) {
                // not supported; does nothing
            } else {
                // Any land type other than 0 and 2, for example 1, closes the dialog and passes
                // the image landing info to the listener.
                endingBannerDialog.dismiss();
                endingBannerListener.onBannerClick(endingBannerActivity, endingBanner.imgLandInfo);
            }
        } else if (bannerType == 1) { // REQ_ENDINGBANNER_CLICK_BTN
            incrBannerClickCount(BANNER_GROUPCODE_ENDING_BANNER, endingBanner.sn, bannerType);

            if (endingBanner.landType == 0) {
                if (endingBanner.landURL != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(endingBanner.landURL));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    endingBannerActivity.startActivity(intent);
                }
            } else if (endingBanner.landType == 2) {
                // not supported; does nothing
            } else {
                endingBannerDialog.dismiss();
                endingBannerListener.onBannerClick(endingBannerActivity, endingBanner.landInfo);
            }
        } else if (bannerType == 2) { // REQ_ENDINGBANNER_CLICK_END
            // Exiting is left to the listener; the dialog is not dismissed here.
            endingBannerListener.onExit(endingBannerActivity);
        } else if (bannerType == 3) { // REQ_ENDINGBANNER_DISMISS
            endingBannerListener.onDismissBanner();
        }
    }

    public void showEndingBanner(Activity activity, NPEndingBannerListener endingBannerListener)
    {
        // The listener is set before the dialog shows so that clicks coming back from it find
        // it.
        this.endingBannerListener = endingBannerListener;
        // The banner shown comes from the stored preference, not from a server request as in
        // showBanner.
        NPEndingBannerDialog.newInstance(activity, commonPrefCtl.getEndingBanner())
                .showDialog(activity, NPEndingBannerDialog.TAG);
    }

    /**
     * Returns null for null or empty input after logging it. Otherwise it trims surrounding
     * whitespace and parses, so a string of only spaces is parsed as an empty URI.
     */
    public Uri parseUriFromUrlString(String url) {
        Uri uri = null;
        if (url != null && !url.isEmpty()) {
            uri = Uri.parse(url.trim());
        } else {
            NXLog.debug("In parseUriFromUrlString, url is emtpy string:[" + url + "]");
        }
        return uri;
    }
}
