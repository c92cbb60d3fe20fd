// Part of the backend stand-in (see BackendServer): the premium area (chefs, tips, recipes,
// coupons, promotions, apps) and the upgrade page. No purchase or verification goes through
// here: getVerify never answers SUCCESS and getServiceSuccess never 3_PREMIUM.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers one handler per request name on the server. Each handler reads the lists held in the
 * server's Data and builds fresh maps and lists for its answer. The coupon handlers also share
 * state through those lists. save_my_coupon lowers the coupon's quota and adds an entry to
 * my_coupons. list_my_coupon, remove_my_coupon and verify_code then find that entry by user and
 * coupon id through mine, and verify_code sets its used flag to "1". byKey returns the first entry
 * whose field text equals the value, or null if none does.
 */
class Premium {

    static void register(final BackendServer server) {
        final Data data = server.data;
        server.on("premium_upgrade", request -> {
            List<Object> videos = new ArrayList<Object>();
            for (Map<String, Object> video : data.list("premium_upgrade")) {
                Map<String, Object> shown = new LinkedHashMap<String, Object>(video);
                shown.put("thumbnail", data.image(video));
                videos.add(shown);
            }
            return videos;
        });
        server.on("getVerify", request -> Collections.singletonMap("status", "FAIL"));
        server.on("getServiceSuccess", request -> Collections.singletonMap("status", "PENDING"));
        server.on("premium_coupon_listing", request -> {
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> coupon : data.list("coupons")) {
                items.add(coupon(data, coupon));
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("num_pages", 1);
            answer.put("page", request.number("page", 1));
            answer.put("items", items);
            return answer;
        });
        server.on("promotion_listing", request -> {
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            int key = 0;
            for (Map<String, Object> promotion : data.list("promotions")) {
                if (Data.text(promotion, "type").equalsIgnoreCase(request.get("type"))) {
                    Map<String, Object> shown = new LinkedHashMap<String, Object>();
                    for (String field : new String[]{"id", "index", "expdate", "title", "subtitle"}) {
                        shown.put(field, Data.text(promotion, field));
                    }
                    shown.put("image", data.image(promotion));
                    answer.put(String.valueOf(key++), shown);
                }
            }
            if (request.get("type").equalsIgnoreCase("coupon")) {
                answer.put("total_page_num", 1);
                answer.put("current_page", request.number("page", 1));
            }
            return answer;
        });
        server.on("promotion_detail", request -> {
            Map<String, Object> promotion = byKey(data, "promotions", "id", request.get("promotion_id"));
            if (promotion == null) {
                return BackendServer.error("NOT_FOUND");
            }
            Map<String, Object> shown = new LinkedHashMap<String, Object>(promotion);
            shown.put("image", data.image(promotion));
            return Collections.singletonList(shown);
        });
        server.on("premium_chef_listing", request -> {
            List<Object> chefs = new ArrayList<Object>();
            for (Map<String, Object> chef : data.list("chefs")) {
                if (matches(chef, request.get("search_key"), "district")) {
                    Map<String, Object> shown = new LinkedHashMap<String, Object>();
                    shown.put("chef_id", Data.text(chef, "chef_id"));
                    shown.put("chef_name", Data.text(chef, "chef_name"));
                    shown.put("intro", Data.text(chef, "intro"));
                    shown.put("path", data.image(chef));
                    shown.put("avatar", data.image(Collections.singletonMap("image", chef.get("avatar"))));
                    chefs.add(shown);
                }
            }
            return Collections.singletonMap("item", chefs);
        });
        server.on("premium_chef", request -> {
            Map<String, Object> chef = byKey(data, "chefs", "chef_id", request.get("chef_id"));
            if (chef == null) {
                return BackendServer.error("NOT_FOUND");
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            for (String field : new String[]{"restaurant_id", "chef_name", "intro", "intro_video", "coupon_id"}) {
                answer.put(field, Data.text(chef, field));
            }
            answer.put("image", data.image(chef));
            answer.put("icon", data.image(Collections.singletonMap("image", chef.get("avatar"))));
            answer.put("intro_video_image", data.image(chef));
            Map<String, Object> coupon = byKey(data, "coupons", "coupon_id", Data.text(chef, "coupon_id"));
            answer.put("coupon_short_image", coupon == null ? "" : data.image(Collections.singletonMap("image", coupon.get("short_image"))));
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> recipe : data.list("premium_recipes")) {
                if (Data.text(recipe, "chef_id").equals(Data.text(chef, "chef_id"))) {
                    Map<String, Object> item = data.summary("premium_recipe", recipe);
                    item.put("bookmark", item.get("bookmark_num"));
                    items.add(item);
                }
            }
            answer.put("items", items);
            return answer;
        });
        server.on("premium_tips_listing", request -> {
            List<Object> tips = new ArrayList<Object>();
            for (Map<String, Object> tip : data.list("premium_tips")) {
                Map<String, Object> shown = new LinkedHashMap<String, Object>();
                shown.put("tips_id", Data.text(tip, "id"));
                shown.put("title", Data.text(tip, "title"));
                shown.put("path", data.image(tip));
                shown.put("comment_num", String.valueOf(data.comments("premium_cooking_tips", Data.text(tip, "id"))));
                shown.put("view_times", Data.text(tip, "view_times"));
                shown.put("bookmark_num", String.valueOf(data.bookmarks("premium_cooking_tips", tip)));
                tips.add(shown);
            }
            return Collections.singletonMap("items", tips);
        });
        server.on("premium_recipe_listing", request -> {
            List<Object> recipes = new ArrayList<Object>();
            for (Map<String, Object> recipe : data.list("premium_recipes")) {
                if (matches(recipe, request.get("search_key"), "cuisine")) {
                    Map<String, Object> shown = new LinkedHashMap<String, Object>();
                    shown.put("premium_recipe_id", Data.text(recipe, "id"));
                    shown.put("title", Data.text(recipe, "title"));
                    shown.put("path", data.image(recipe));
                    shown.put("rating", Data.text(recipe, "rating"));
                    shown.put("view_times", Data.text(recipe, "view_times"));
                    shown.put("bookmark", String.valueOf(data.bookmarks("premium_recipe", recipe)));
                    recipes.add(shown);
                }
            }
            return Collections.singletonMap("item", recipes);
        });
        server.on("district", request -> data.list("districts"));
        server.on("cuisine", request -> data.list("cuisines"));
        server.on("premium_restaurant", request -> {
            Map<String, Object> coupon = byKey(data, "coupons", "coupon_id", request.get("coupon_id"));
            if (coupon == null) {
                return BackendServer.error("NOT_FOUND");
            }
            Map<String, Object> answer = coupon(data, coupon);
            answer.putAll(byKey(data, "restaurants", "restaurant_id", Data.text(coupon, "restaurant_id")));
            answer.put("tc", Data.text(coupon, "tc"));
            Map<String, Object> mine = mine(data, request.get("mobile"), request.get("coupon_id"));
            answer.put("got_coupon", Data.text(mine, "code"));
            answer.put("used", mine == null ? "0" : Data.text(mine, "used"));
            answer.put("coupons", new ArrayList<Object>());
            answer.put("recipes", new ArrayList<Object>());
            return answer;
        });
        server.on("save_my_coupon", request -> {
            Map<String, Object> user = data.signedIn(request);
            Map<String, Object> coupon = byKey(data, "coupons", "coupon_id", request.get("coupon_id"));
            if (user == null || coupon == null) {
                return BackendServer.error(user == null ? "NOT_SIGNED_IN" : "NOT_FOUND");
            }
            if (mine(data, request.get("user_id"), request.get("coupon_id")) != null) {
                return BackendServer.error("Invalid: Coupon has already been saved before!");
            }
            int quota = (int) Double.parseDouble(Data.text(coupon, "quota"));
            if ("limited".equals(Data.text(coupon, "quota_type")) && quota <= 0) {
                return BackendServer.error("SOLD_OUT");
            }
            coupon.put("quota", String.valueOf(quota - 1));
            Map<String, Object> saved = new LinkedHashMap<String, Object>();
            saved.put("user_id", request.get("user_id"));
            saved.put("coupon_id", request.get("coupon_id"));
            saved.put("code", "C" + request.get("coupon_id") + "-" + request.get("user_id"));
            saved.put("used", "0");
            data.list("my_coupons").add(saved);
            return Collections.singletonMap("status", "saved");
        });
        server.on("list_my_coupon", request -> {
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            if (data.signedIn(request) == null) {
                return answer;
            }
            int key = 0;
            for (Map<String, Object> saved : data.list("my_coupons")) {
                if (Data.text(saved, "user_id").equals(request.get("user_id"))) {
                    Map<String, Object> coupon = byKey(data, "coupons", "coupon_id", Data.text(saved, "coupon_id"));
                    Map<String, Object> shown = new LinkedHashMap<String, Object>();
                    for (String field : new String[]{"coupon_id", "title", "subtitle", "expdate"}) {
                        shown.put(field, Data.text(coupon, field));
                    }
                    shown.put("image", data.image(coupon));
                    shown.put("used", Data.text(saved, "used"));
                    answer.put(String.valueOf(key++), shown);
                }
            }
            return answer;
        });
        server.on("remove_my_coupon", request -> {
            Map<String, Object> saved = data.signedIn(request) == null ? null : mine(data, request.get("user_id"), request.get("coupon_id"));
            if (saved == null) {
                return BackendServer.error("NOT_FOUND");
            }
            data.list("my_coupons").remove(saved);
            return Collections.singletonMap("status", "removed");
        });
        // the app reads this one's answer under "Data"
        server.on("verify_code", request -> {
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            Map<String, Object> coupon = byKey(data, "coupons", "coupon_id", request.get("coupon_id"));
            Map<String, Object> saved = data.signedIn(request) == null ? null : mine(data, request.get("user_id"), request.get("coupon_id"));
            boolean right = coupon != null && saved != null && "0".equals(Data.text(saved, "used"))
                    && Data.text(coupon, "verify_code").equals(request.get("verify_code"));
            if (right) {
                saved.put("used", "1");
            }
            answer.put("status", right ? "verified" : "failed");
            answer.put("coupon_id", request.get("coupon_id"));
            answer.put("ref_id", request.get("user_id"));
            return Collections.singletonMap(BackendServer.CAPITAL_DATA, answer);
        });
    }

    /** A coupon as lists show it: every value a string, the images as URLs. */
    private static Map<String, Object> coupon(Data data, Map<String, Object> coupon) {
        Map<String, Object> shown = new LinkedHashMap<String, Object>();
        for (String field : new String[]{"coupon_id", "restaurant_id", "quota", "quota_type", "limit_quota",
                "expdate", "title", "subtitle", "type"}) {
            shown.put(field, Data.text(coupon, field));
        }
        shown.put("image", data.image(coupon));
        shown.put("short_image", data.image(Collections.singletonMap("image", coupon.get("short_image"))));
        return shown;
    }

    /** With no key, or the list's own key: featured, whatshot, or the district or cuisine key. */
    private static boolean matches(Map<String, Object> item, String key, String field) {
        return key.isEmpty() || Data.text(item, "tags").contains(key) || Data.text(item, field).equals(key);
    }

    static Map<String, Object> byKey(Data data, String list, String field, String value) {
        for (Map<String, Object> entry : data.list(list)) {
            if (Data.text(entry, field).equals(value)) {
                return entry;
            }
        }
        return null;
    }

    private static Map<String, Object> mine(Data data, String userId, String couponId) {
        for (Map<String, Object> saved : data.list("my_coupons")) {
            if (Data.text(saved, "user_id").equals(userId) && Data.text(saved, "coupon_id").equals(couponId)) {
                return saved;
            }
        }
        return null;
    }
}
