// Part of the stand-in for the game's servers (see ToyStubServer): the promotion paths.
package com.callalin.stub.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Banners (/sdk/getBannerList.nx, incrBannerClickCount) and promotions (/sdk/getPromotion.nx).
 * Group 0 holds the ending banner (the one enterToy hands out), group 1 two full-screen banners;
 * other groups have none. A click on a listed banner is
 * counted in the state; a click on another one is refused with 10005.
 */
public class PromotionRoutes implements ToyRoutes {

    @Override
    public void register(RouteTable table) {
        table.bolt("POST", "/sdk/getBannerList.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("bannerList", banners(call.intParam("groupCode", 0)));
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/incrBannerClickCount.nx", NXToyCryptoType.COMMON, NXToyCryptoType.NONE, call -> {
            int group = call.intParam("groupCode", 0);
            int sn = call.intParam("bannerSN", 0);
            boolean listed = false;
            for (Map<String, Object> banner : banners(group)) {
                listed |= banner.get("sn").equals(sn);
            }
            if (!listed) {
                return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "No banner " + sn + " in group " + group + ".");
            }
            synchronized (call.state.bannerClicks) {
                call.state.bannerClicks.merge(group + "/" + sn, 1, Integer::sum);
            }
            return Reply.ok();
        });
        table.bolt("POST", "/sdk/getPromotion.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            String placementId = call.param("placementId");
            if (placementId == null || placementId.isEmpty()) {
                return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "placementId is missing.");
            }
            return Reply.ok(new LinkedHashMap<>());
        });
    }

    private static List<Map<String, Object>> banners(int group) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (group == 0) {
            list.add(endingBanner());
        } else if (group == 1) {
            list.add(banner(101, "https://m-page.toy.example/banner/101.png", "Open the event", 3, "https://m-page.toy.example/event/101", ""));
            list.add(banner(102, "https://m-page.toy.example/banner/102.png", "Go to the shop", 1, "", "shop"));
        }
        return list;
    }

    /** The banner shown when the game is left; its button and image lead into the game. */
    static Map<String, Object> endingBanner() {
        return banner(201, "https://m-page.toy.example/banner/201.png", "See you soon", 1, "", "event201");
    }

    /** landType 0: the URL opens outside; 3: in the SDK's web page; 1: landInfo goes to the game. */
    private static Map<String, Object> banner(int sn, String imgURL, String buttonText, int landType, String landURL, String landInfo) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("sn", sn);
        banner.put("imgURL", imgURL);
        banner.put("buttonText", buttonText);
        banner.put("landType", landType);
        banner.put("landURL", landURL);
        banner.put("landInfo", landInfo);
        banner.put("imgLandType", landType);
        banner.put("imgLandURL", landURL);
        banner.put("imgLandInfo", landInfo);
        return banner;
    }
}
