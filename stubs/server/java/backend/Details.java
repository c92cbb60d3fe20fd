// Part of the backend stand-in (see BackendServer): an item's page (recipe, member recipe,
// gallery post, video), its comments, and users' bookmarks.
package backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Details {

    static void register(final BackendServer server) {
        final Data data = server.data;
        for (final String type : new String[]{"recipe", "member_recipe", "gallery"}) {
            server.on(type + "_details", request -> {
                String id = type.equals("gallery") ? request.get("gallery_id") : request.get("recipe_id");
                String found = type;
                Map<String, Object> item = data.find(type, id);
                if (item == null && type.equals("recipe")) {
                    // home's feed opens a member recipe as a recipe
                    found = "member_recipe";
                    item = data.find(found, id);
                }
                return item == null ? BackendServer.error("NOT_FOUND") : page(data, request, found, item);
            });
        }
        server.on("video_details", request -> {
            Map<String, Object> item = data.find("video", request.get("item_id"));
            if (item == null) {
                return BackendServer.error("NOT_FOUND");
            }
            Map<String, Object> answer = page(data, request, "video", item);
            Map<String, Object> video = new LinkedHashMap<String, Object>();
            video.put("type", "video");
            video.put("title", Data.text(item, "title"));
            video.put("content", Data.text(item, "brief"));
            video.put("path", Data.text(item, "video_path"));
            answer.put("block", Collections.singletonMap("video", Collections.singletonMap("1", video)));
            return answer;
        });
        server.on("premium_recipe_details", request -> {
            Map<String, Object> item = Premium.byKey(data, "premium_recipes", "id", request.get("premium_recipe_id"));
            return item == null ? BackendServer.error("NOT_FOUND") : page(data, request, "premium_recipe", item);
        });
        server.on("premium_tips_details", request -> {
            Map<String, Object> item = Premium.byKey(data, "premium_tips", "id", request.get("item_id"));
            return item == null ? BackendServer.error("NOT_FOUND") : page(data, request, "premium_cooking_tips", item);
        });
        server.on("get_comment", request -> {
            List<Object> comments = new ArrayList<Object>();
            for (Map<String, Object> comment : data.list("comments")) {
                if (Data.text(comment, "item_type").equals(request.get("type"))
                        && Data.text(comment, "item_id").equals(request.get("id"))) {
                    Map<String, Object> shown = new LinkedHashMap<String, Object>();
                    // the app URL-decodes the comment
                    shown.put("comment", URLEncoder.encode(Data.text(comment, "comment"), StandardCharsets.UTF_8));
                    shown.put("name", Data.text(comment, "name"));
                    shown.put("avatar", data.avatar(Data.text(comment, "name")));
                    comments.add(shown);
                }
            }
            return comments;
        });
        server.on("post_comment", request -> {
            Map<String, Object> user = data.user(request.get("u"), request.get("pw"));
            if (user == null || request.get("comment").trim().isEmpty()) {
                return BackendServer.error(user == null ? "NOT_SIGNED_IN" : "EMPTY_COMMENT");
            }
            Map<String, Object> comment = new LinkedHashMap<String, Object>();
            comment.put("item_type", request.get("page"));
            comment.put("item_id", request.get("id"));
            comment.put("name", Data.text(user, "username"));
            comment.put("comment", request.get("comment"));
            data.list("comments").add(comment);
            return Collections.singletonMap("status", "COMPLETE");
        });
        server.on("addBookmark", request -> bookmark(data, request, true));
        server.on("delBookmark", request -> bookmark(data, request, false));
    }

    /** Adds or removes the signed-in user's bookmark of an item (a meal plan's recipes too). */
    private static Object bookmark(Data data, BackendServer.Request request, boolean add) {
        Map<String, Object> user = data.user(request.get("u"), request.get("pw"));
        if (user == null) {
            return BackendServer.error("NOT_SIGNED_IN");
        }
        Map<String, Object> kept = data.bookmark(Data.text(user, "user_id"), request.get("item"), request.get("item_id"));
        if (add && kept == null) {
            Map<String, Object> bookmark = new LinkedHashMap<String, Object>();
            bookmark.put("user_id", Data.text(user, "user_id"));
            bookmark.put("item", request.get("item"));
            bookmark.put("item_id", request.get("item_id"));
            bookmark.put("title", request.get("title"));
            data.list("bookmarks").add(bookmark);
        } else if (!add && kept != null) {
            data.list("bookmarks").remove(kept);
        }
        return Collections.singletonMap("status", "COMPLETE");
    }

    /** An item's page: its fields, counts and the reader's bookmark, photos and blocks. */
    private static Map<String, Object> page(Data data, BackendServer.Request request, String type, Map<String, Object> item) {
        String id = Data.text(item, "id");
        Map<String, Object> user = data.user(request.get("u"), request.get("pw"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        for (String key : new String[]{"title", "brief", "rating", "technique", "taste", "difficulty",
                "time_required", "tag", "user", "created_datetime", "updated_datetime", "view_times"}) {
            answer.put(key, Data.text(item, key));
        }
        answer.put("status", "ACTIVE");
        answer.put("recipe_id", id);
        answer.put("comment_num", String.valueOf(data.comments(type, id)));
        answer.put("bookmark_num", String.valueOf(data.bookmarks(type, item)));
        answer.put("avatar", data.avatar(Data.text(item, "user")));
        answer.put("bookmarked", String.valueOf(user != null && data.bookmark(Data.text(user, "user_id"), type, id) != null));
        List<Object> photos = new ArrayList<Object>();
        photos.add(data.image(item));
        answer.put("path", photos);
        Map<String, Object> blocks = new LinkedHashMap<String, Object>();
        Object given = item.get("block");
        if (given instanceof Map) {
            for (Map.Entry<String, Object> block : ((Map<String, Object>) given).entrySet()) {
                Map<String, Object> entries = new LinkedHashMap<String, Object>();
                int key = 1;
                for (Object entry : (List<Object>) block.getValue()) {
                    entries.put(String.valueOf(key++), data.withImages((Map<String, Object>) entry));
                }
                blocks.put(block.getKey(), entries);
            }
            answer.put("block", blocks);
        }
        return answer;
    }
}
