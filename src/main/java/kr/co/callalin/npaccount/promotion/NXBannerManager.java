package kr.co.callalin.npaccount.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.banner.NXToyEndingBannerActivity;
import kr.co.callalin.toy.android.ui.banner.NXToyFullBannerActivity;
import kr.co.callalin.toy.api.request.NXToyGetBannerListRequest;
import kr.co.callalin.toy.api.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyBanner;
import kr.co.callalin.toy.app.NXToyRequestFactory;

public class NXBannerManager {

    private static NXBannerManager instance;

    /**
     * Double-checked lazy init; only the first caller's context is kept, and later contexts are
     * ignored.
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

    private NXToyLocaleManager localeManager;
    private NXToySessionManager sessionManager;
    private NPCommonPrefCtl commonPrefCtl;

    private NPBannerListener bannerListener;
    private NPEndingBannerListener endingBannerListener;


    private NXBannerManager(Context context) {
        sessionManager = NXToySessionManager.getInstance(context);
        commonPrefCtl = NPCommonPrefCtl.getInstance();
        localeManager = NXToyLocaleManager.getInstance();
    }

    /**
     * Fetches the banners for groupCode, drops those hidden for today, and opens the full-screen
     * banner activity, or reports onFailed with 90001 when the server list is empty and 90002 when
     * everything is hidden today.
     */
    public void showBanner(
                        final Activity activity,
                        final int groupCode,
                        final NPBannerListener bannerListener) {

        HashMap<String, String> npMap = new HashMap<String, String>();
        npMap.put("groupCode", ""+groupCode);
        NPMapWrapper.action("showBanner", npMap);

        // Stored on the singleton so the dismiss and click callbacks reach the most recent caller;
        // a second showBanner replaces the first listener.
        this.bannerListener = bannerListener;

        final NXToyGetBannerListRequest bannerRequest =
                (NXToyGetBannerListRequest)NXToyRequestUtil.create(
                    NXToyRequestType.GetBannerList, sessionManager);

        bannerRequest.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The listener here is the parameter, not the field, so this request reports to
                // its own caller even if showBanner was called again meanwhile.
                if (result.errorCode != 0) {
                    bannerListener.onFailed(result);
                } else {
                    ArrayList<NXToyBanner> bannerList =
                            new ArrayList<NXToyBanner>(((NXToyBannerListResult) result).result.bannerList);
                    if (bannerList.size() == 0) {
                        NXToyBannerListResult bannerResult = new NXToyBannerListResult(90001, localeManager.getString(R.string.npres_banner_not_registered));
                        bannerResult.requestTag = NXToyRequestType.GetBannerList.getCode();
                        bannerListener.onFailed(bannerResult);
                    } else {
                        ArrayList<NXToyBanner> visibleBannerList = new ArrayList<NXToyBanner>();
                        // A banner is hidden only when its stored date equals today's yyyyMMdd; a
                        // date stored on 20240101 hides it on that day alone.
                        String yyyyMMdd = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
                        for(NXToyBanner npBanner : bannerList) {
                            if (!commonPrefCtl.getNotShowDateForBanner(npBanner.sn).equalsIgnoreCase(yyyyMMdd)) {
                                visibleBannerList.add(npBanner);
                            }
                        }

                        if (visibleBannerList.size() == 0) {
                            NXToyBannerListResult bannerResult = new NXToyBannerListResult(90002, localeManager.getString(R.string.npres_banner_not_registered));
                            bannerResult.requestTag = NXToyRequestType.GetBannerList.getCode();
                            bannerListener.onFailed(bannerResult);
                        } else {
                            final NXToyBannerListResult.ResultSet resultSet = ((NXToyBannerListResult)result).result;
                            // The result set is mutated in place so that only visible banners are
                            // serialized into the intent.
                            resultSet.bannerList = visibleBannerList;
                            // The request completes off the UI thread, so the activity must be
                            // started on it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(activity, NXToyFullBannerActivity.class);
                                    intent.putExtra("NPGetBannerListResultSet",
                                            new Gson().toJson(resultSet, NXToyBannerListResult.ResultSet.class));
                                    activity.startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        });

        bannerRequest.setGroupCode(groupCode);
        bannerRequest.execAsync();
    }

    /**
     * The date should be in the same yyyyMMdd form as showBanner's comparison, or the banner is
     * never hidden.
     */
    public void setNotShowDateForBanner(int bannerSN, String yyyyMMdd) {
        commonPrefCtl.setNotShowDateForBanner(bannerSN, yyyyMMdd);
    }

    public void dismissBannerActivity(Activity bannerActivity) {
        bannerActivity.finish();
        if (bannerListener != null) {
            bannerListener.onDismissBanner();
        }
    }

    public static final String BANNER_GROUPCODE_ENDING_BANNER = "0";
    public static final String BANNER_GROUPCODE_STARTING_BANNER = "1";

    /**
     * Fire-and-forget: the count request's result is never checked.
     */
    private void incrBannerClickCount(String groupCode, int bannerSN, int clickType) {
        NXToyIncrBannerClickCountRequest incrBannerClickCountRequest = (NXToyIncrBannerClickCountRequest) NXToyRequestFactory.createRequest(
                                                                NXToyRequestType.IncrBannerClickCount, sessionManager.getSession());
        incrBannerClickCountRequest.set(groupCode, bannerSN, clickType);
        incrBannerClickCountRequest.execAsync();
    }

    public static final int REQ_BANNER_CLICK_IMG = 0;
    public static final int REQ_BANNER_CLICK_BTN = REQ_BANNER_CLICK_IMG + 1;

    /**
     * landType 0 opens the URL externally, 2 is ignored and not counted, 3 opens the in-app board
     * web view, and any other value finishes the activity and hands landInfo to the listener.
     */
    public void clickBanner(Activity bannerActivity, NXToyBanner banner, int bannerType) {
        HashMap<String, String> npMap = new HashMap<String, String>();
        npMap.put("bannerType", bannerType+"");
        NPMapWrapper.action("clickBanner", npMap);

        NPMapWrapper.action("clickBanner", "bannerType");
        if (banner.landType == 0) {
            incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, banner.sn, bannerType);

            // A null or empty landURL yields a null Uri, so the view intent carries no data.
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
            bannerActivity.finish();

            if (bannerListener != null) {
                bannerListener.onBannerClick(bannerActivity, banner.landInfo);
            }
        }
    }

    public static final int REQ_ENDINGBANNER_CLICK_IMG = 0;
    public static final int REQ_ENDINGBANNER_CLICK_BTN = REQ_ENDINGBANNER_CLICK_IMG + 1;
    public static final int REQ_ENDINGBANNER_CLICK_END = REQ_ENDINGBANNER_CLICK_IMG + 2;
    public static final int REQ_ENDINGBANNER_DISMISS = REQ_ENDINGBANNER_CLICK_IMG + 3;

    /**
     * bannerType follows the REQ_ENDINGBANNER_* values 0 to 3; any other value does nothing. Only
     * image and button clicks are counted.
     */
    public void clickEndingBanner(Activity endingBannerActivity, NXToyBanner endingBanner, int bannerType) {
        if (bannerType == 0) { // REQ_ENDINGBANNER_CLICK_IMG
            incrBannerClickCount(BANNER_GROUPCODE_ENDING_BANNER, endingBanner.sn, bannerType);

            if (endingBanner.imgLandType == 0) {
                // With a null URL the click is still counted, but nothing opens.
                if (endingBanner.imgLandURL != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(endingBanner.imgLandURL));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    endingBannerActivity.startActivity(intent);
                }
            } else if (endingBanner.imgLandType == 2) {
                // not supported; does nothing
            } else {
                endingBannerActivity.finish();
                // endingBannerListener is not null-checked, so showEndingBanner must have run
                // first.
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
                endingBannerActivity.finish();
                endingBannerListener.onBannerClick(endingBannerActivity, endingBanner.landInfo);
            }
        } else if (bannerType == 2) { // REQ_ENDINGBANNER_CLICK_END
            endingBannerListener.onExit(endingBannerActivity);
        } else if (bannerType == 3) { // REQ_ENDINGBANNER_DISMISS
            endingBannerListener.onDismissBanner();
        }
    }

    public void showEndingBanner(Activity activity, NPEndingBannerListener endingBannerListener)
    {
        Intent intent = new Intent(activity, NXToyEndingBannerActivity.class);
        // The listener is set before the activity starts so that clicks coming back from it find
        // it.
        this.endingBannerListener = endingBannerListener;
        intent.putExtra("endingBanner", commonPrefCtl.getEndingBanner());
        activity.startActivity(intent);
    }

    /**
     * Returns null for a null or empty url; surrounding whitespace is trimmed before parsing.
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
