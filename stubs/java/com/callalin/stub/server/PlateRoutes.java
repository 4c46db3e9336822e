// Part of the stand-in for the game's servers (see ToyStubServer): the plate (menu) paths.
package com.callalin.stub.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plate menus (/sdk/getPlate.nx; group 0 is the base plate, group 1 the help menu, other
 * groups are refused with 10005), the game information (/sdk/getGameInfo.nx) and the
 * customer-service information (/sdk/getSvcInfoForCS.nx). Item codes are those of NPPlateCodes.
 */
public class PlateRoutes implements ToyRoutes {

    @Override
    public void register(RouteTable table) {
        table.bolt("POST", "/sdk/getPlate.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            Map<String, Object> plate = plate(call.intParam("group", -1));
            if (plate == null) {
                return Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "No plate group " + call.param("group") + ".");
            }
            plate.remove("group");
            return Reply.ok(plate);
        });
        table.bolt("POST", "/sdk/getGameInfo.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("title", "Returners");
            result.put("company", "Callalin");
            result.put("companyNo", "000-00-00000");
            result.put("grbRating", 12);
            result.put("grbField", Arrays.asList("Violence", "Language"));
            return Reply.ok(result);
        });
        table.bolt("POST", "/sdk/getSvcInfoForCS.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> Reply.ok(customerService()));
    }

    /** The plate of a group as the API sends it ({group, title, items}), or null. */
    static Map<String, Object> plate(int group) {
        Map<String, Object> plate = new LinkedHashMap<>();
        List<Map<String, Object>> items = new ArrayList<>();
        if (group == 0) {
            plate.put("title", "Menu");
            items.add(item("notice", "Notice", null));
            items.add(item("terms", "Terms", null));
            items.add(item("account", "My account", null));
            items.add(item("push_sms", "Notifications", null));
            items.add(item("game_data_migration_backup", "Back up game data", null));
            items.add(item("game_data_migration_restore", "Restore game data", null));
        } else if (group == 1) {
            plate.put("title", "Help");
            items.add(item("faq", "FAQ", null));
            items.add(item("gameinfo", "Game information", null));
            items.add(item("url", "Homepage", "https://m-page.toy.example/home"));
            items.add(item("cc", "Customer center", null));
            Map<String, Object> coupon = item("meta_js", "Coupon", null);
            ((Map<String, Object>) coupon.get("meta")).put("screen", "coupon");
            items.add(coupon);
        } else {
            return null;
        }
        plate.put("group", group);
        plate.put("items", items);
        return plate;
    }

    private static Map<String, Object> item(String code, String title, String url) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("code", code);
        item.put("title", title);
        Map<String, Object> meta = new LinkedHashMap<>();
        if (url != null) {
            meta.put("url", url);
        }
        item.put("meta", meta);
        return item;
    }

    /** The customer-service information (also part of the enterToy answer). */
    static Map<String, Object> customerService() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("title", "Returners");
        result.put("company", "Callalin");
        result.put("companyNo", "000-00-00000");
        result.put("tel", "1588-0000");
        result.put("grbRating", 12);
        result.put("grbField", Arrays.asList("Violence"));
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(csItem("notice", "Notice", "sdk", ""));
        items.add(csItem("faq", "FAQ", "sdk", ""));
        items.add(csItem("term", "Terms", "sdk", "1"));
        items.add(csItem("question", "Ask us", "url", "https://support.callalin.com/question")); // opens NPNCSDialog
        result.put("items", items);
        return result;
    }

    /** type "sdk": the SDK's own screen; otherwise meta is a URL. */
    private static Map<String, Object> csItem(String code, String title, String type, String meta) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("code", code);
        item.put("title", title);
        item.put("type", type);
        item.put("meta", meta);
        return item;
    }
}
