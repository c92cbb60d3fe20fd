// Part of the backend stand-in (see BackendServer): sign-in, sign-up, forgotten passwords,
// the terms, and users' profiles. Passwords travel and are kept as MD5; no user is premium.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Account {

    static final String[] PROFILE = {"nickname", "email", "gender", "marital", "country_id", "country_name",
            "monthly_income", "children_num"};

    static void register(final BackendServer server) {
        final Data data = server.data;
        server.on("login", request -> {
            Map<String, Object> user = data.user(request.get("u"), request.get("pw"));
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("status", user == null ? "FAIL" : "ACTIVE");
            if (user != null) {
                answer.put("premium", Data.text(user, "premium"));
                answer.put("premium_status", Data.text(user, "premium_status"));
                answer.put("user_id", Data.text(user, "user_id"));
                answer.put("username", Data.text(user, "username"));
                answer.put("password", Data.text(user, "password"));
            }
            return answer;
        });
        server.on("register", request -> {
            String username = request.get("u").trim();
            String email = request.get("email").trim();
            for (Map<String, Object> user : data.list("users")) {
                if (username.equalsIgnoreCase(Data.text(user, "username"))) {
                    return BackendServer.error("USERNAME_IN_USE");
                }
                if (email.equalsIgnoreCase(Data.text(user, "email"))) {
                    return BackendServer.error("EMAIL_IN_USE");
                }
            }
            if (username.isEmpty() || email.isEmpty() || request.get("pw").isEmpty()) {
                return BackendServer.error("MISSING_FIELD");
            }
            Map<String, Object> user = new LinkedHashMap<String, Object>();
            user.put("user_id", String.valueOf(data.list("users").size() + 1));
            user.put("username", username);
            user.put("password", request.get("pw"));
            user.put("email", email);
            user.put("premium", "");
            user.put("premium_status", "");
            data.list("users").add(user);
            return Collections.singletonMap("status", "ACTIVE");
        });
        server.on("forgot_password", request -> {
            for (Map<String, Object> user : data.list("users")) {
                if (request.get("username").equals(Data.text(user, "username"))
                        && request.get("email").equalsIgnoreCase(Data.text(user, "email"))) {
                    // the stand-in sends no mail: the request is taken
                    return Collections.singletonMap("status", "ACTIVE");
                }
            }
            return BackendServer.error("NO_SUCH_USER");
        });
        server.on("termsconditions", request -> data.list("terms"));
        server.on("bookmark", request -> {
            Map<String, Object> user = data.user(request.get("u"), request.get("pw"));
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> bookmark : user == null ? new ArrayList<Map<String, Object>>() : data.list("bookmarks")) {
                String type = Data.text(bookmark, "item");
                if (!Data.text(bookmark, "user_id").equals(Data.text(user, "user_id")) || !type.equals(request.get("type"))) {
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("item", type);
                item.put("item_id", Data.text(bookmark, "item_id"));
                if (type.equals("meal_planner")) {
                    // a meal plan: its recipes' ids, and their photos
                    List<Object> paths = new ArrayList<Object>();
                    for (String id : Data.text(bookmark, "item_id").split(",")) {
                        Map<String, Object> recipe = data.find("recipe", id.trim());
                        if (recipe != null) {
                            paths.add(data.image(recipe));
                        }
                    }
                    item.put("title", Data.text(bookmark, "title"));
                    item.put("paths", paths);
                } else {
                    Map<String, Object> source = data.find(type, Data.text(bookmark, "item_id"));
                    item.put("title", Data.text(source, "title"));
                    item.put("path", source == null ? "" : data.image(source));
                }
                items.add(0, item);
            }
            return Collections.singletonMap("items", items);
        });
        server.on("list_my_stuffs", request -> {
            String type = request.get("type").equals("gallery") ? "gallery" : "member_recipe";
            List<Object> mine = new ArrayList<Object>();
            boolean signedIn = data.signedIn(request) != null;
            for (Map<String, Object> item : data.list(Data.kind(type))) {
                if (signedIn && Data.text(item, "user_id").equals(request.get("user_id"))) {
                    Map<String, Object> shown = new LinkedHashMap<String, Object>();
                    shown.put("id", Data.text(item, "id"));
                    shown.put("title", Data.text(item, "title"));
                    shown.put("content", Data.text(item, "brief"));
                    shown.put("image", data.image(item));
                    shown.put("view_times", Data.text(item, "view_times"));
                    shown.put("bookmark_num", String.valueOf(data.bookmarks(type, item)));
                    mine.add(shown);
                }
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("page", request.number("page", 1));
            answer.put("total_page_num", 1);
            answer.put(type.equals("gallery") ? "gallery" : "recipe", request.number("page", 1) > 1 ? new ArrayList<Object>() : mine);
            return answer;
        });
        server.on("edit_profile", request -> {
            Map<String, Object> user = data.signedIn(request);
            if (user == null) {
                return BackendServer.error("NOT_SIGNED_IN");
            }
            return profile(data, request, user);
        });
    }

    /** A user's profile, after the changes the request carries (fields, a new password, a picture). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> profile(Data data, BackendServer.Request request, Map<String, Object> user) {
        for (String field : new String[]{"nickname", "gender", "monthly_income", "children_num"}) {
            if (request.params.containsKey(field)) {
                user.put(field, request.get(field).trim());
            }
        }
        if (request.params.containsKey("country")) {
            user.put("country_id", request.get("country"));
        }
        if (request.params.containsKey("year")) {
            Map<String, Object> birthday = new LinkedHashMap<String, Object>();
            birthday.put("year", request.get("year"));
            birthday.put("month", request.get("month"));
            birthday.put("day", request.get("day"));
            user.put("birthday", birthday);
        }
        if (!request.get("new_password").isEmpty() && request.get("new_password").equals(request.get("repassword"))) {
            user.put("password", request.get("new_password"));
        }
        List<BackendServer.Upload> pictures = request.files.get("propic");
        if (pictures != null && !pictures.isEmpty()) {
            user.put("profile_pic", data.keep(pictures.get(0), 90, 90));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        for (String field : PROFILE) {
            answer.put(field, Data.text(user, field));
        }
        answer.put("country_name", data.country(Data.text(user, "country_id")));
        Object birthday = user.get("birthday");
        answer.put("birthday", birthday instanceof Map ? birthday : Map.of("year", "", "month", "", "day", ""));
        answer.put("address", Collections.singletonMap("address1", Data.text(user, "address1")));
        answer.put("profile_pic", data.avatar(Data.text(user, "username")));
        answer.put("status", "ACTIVE");
        return answer;
    }
}
