// Part of the backend stand-in (see BackendServer): the data file's content, and what users
// add and change while the server runs.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Data {

    /** The lists in data.json under the item type's name. */
    static String kind(String itemType) {
        switch (itemType) {
            case "recipe":
                return "recipes";
            case "member_recipe":
                return "member_recipes";
            case "gallery":
                return "galleries";
            case "video":
                return "videos";
            case "section":
                return "sections";
            default:
                return itemType;
        }
    }

    private final BackendServer server;
    private final Map<String, Object> content;

    Data(BackendServer server) {
        this.server = server;
        this.content = BackendServer.load();
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String name) {
        Object list = content.get(name);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            content.put(name, list);
        }
        return (List<Map<String, Object>>) list;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> map(String name) {
        return (Map<String, Object>) content.get(name);
    }

    /** The item of the given type (recipe, video, ...) and id, or null. */
    public Map<String, Object> find(String itemType, String id) {
        for (Map<String, Object> item : list(kind(itemType))) {
            if (id.equals(text(item, "id"))) {
                return item;
            }
        }
        return null;
    }

    public static String text(Map<String, Object> item, String key) {
        Object value = item == null ? null : item.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The user with that name and MD5 password, or null. */
    public Map<String, Object> user(String username, String md5) {
        for (Map<String, Object> user : list("users")) {
            if (!username.isEmpty() && username.equals(text(user, "username")) && md5.equals(text(user, "password"))) {
                return user;
            }
        }
        return null;
    }

    /** Keeps an uploaded image: its URL. */
    public String keep(BackendServer.Upload upload, int width, int height) {
        return server.keep(upload, width, height);
    }

    /** The user a request names by user_id and MD5 password, or null. */
    public Map<String, Object> signedIn(BackendServer.Request request) {
        for (Map<String, Object> user : list("users")) {
            if (request.get("user_id").equals(text(user, "user_id")) && request.get("password").equals(text(user, "password"))) {
                return user;
            }
        }
        return null;
    }

    /** A country's name from its id, as the data file's countries list it. */
    public String country(String id) {
        for (Map<String, Object> country : list("countries")) {
            if (id.equals(text(country, "country_id"))) {
                return text(country, "country_name");
            }
        }
        return "";
    }

    /** The user's bookmark of an item, or null. */
    public Map<String, Object> bookmark(String userId, String itemType, String itemId) {
        for (Map<String, Object> bookmark : list("bookmarks")) {
            if (userId.equals(text(bookmark, "user_id")) && itemType.equals(text(bookmark, "item"))
                    && itemId.equals(text(bookmark, "item_id"))) {
                return bookmark;
            }
        }
        return null;
    }

    /** An item's bookmark count: the data file's, and the users' bookmarks since. */
    public int bookmarks(String itemType, Map<String, Object> item) {
        int count = 0;
        try {
            count = (int) Double.parseDouble(text(item, "bookmark_num"));
        } catch (NumberFormatException ignored) {
        }
        for (Map<String, Object> bookmark : list("bookmarks")) {
            if (itemType.equals(text(bookmark, "item")) && text(item, "id").equals(text(bookmark, "item_id"))) {
                count++;
            }
        }
        return count;
    }

    /** A block entry with its image names made URLs (path, and each of a two_image's items). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> withImages(Map<String, Object> entry) {
        Map<String, Object> shown = new LinkedHashMap<String, Object>(entry);
        if (entry.containsKey("path") && !text(entry, "type").equals("video")) {
            shown.put("path", image(Collections.singletonMap("image", entry.get("path"))));
        }
        if (entry.get("item") instanceof List) {
            List<Object> items = new ArrayList<Object>();
            for (Object item : (List<Object>) entry.get("item")) {
                items.add(withImages((Map<String, Object>) item));
            }
            shown.put("item", items);
        }
        return shown;
    }

    /** A user's picture: the one they uploaded, or a placeholder named after them. */
    public String avatar(String username) {
        for (Map<String, Object> user : list("users")) {
            if (username.equals(text(user, "username")) && !text(user, "profile_pic").isEmpty()) {
                return text(user, "profile_pic");
            }
        }
        return server.image("avatar_" + (username.isEmpty() ? "guest" : username) + ".png", 90, 90);
    }

    /** How many comments an item has (the app files member recipes' comments as recipe ones). */
    public int comments(String itemType, String id) {
        String word = itemType.equals("member_recipe") ? "recipe" : itemType;
        int count = 0;
        for (Map<String, Object> comment : list("comments")) {
            if (word.equals(text(comment, "item_type")) && id.equals(text(comment, "item_id"))) {
                count++;
            }
        }
        return count;
    }

    /** An item as lists and searches show it; every key is there, as the app's lists need. */
    public Map<String, Object> summary(String itemType, Map<String, Object> item) {
        Map<String, Object> summary = new LinkedHashMap<String, Object>();
        String id = text(item, "id");
        summary.put("item_id", id);
        summary.put("title", text(item, "title"));
        summary.put("brief", text(item, "brief"));
        summary.put("status", "ACTIVE");
        summary.put("user", text(item, "user"));
        summary.put("created_datetime", text(item, "created_datetime"));
        summary.put("item_type", itemType);
        summary.put("path", image(item));
        summary.put("avatar", avatar(text(item, "user")));
        String comments = String.valueOf(comments(itemType, id));
        summary.put("comment_num", comments);
        summary.put("comment", comments);
        summary.put("rating", text(item, "rating"));
        summary.put("view_times", text(item, "view_times"));
        summary.put("bookmark_num", String.valueOf(bookmarks(itemType, item)));
        return summary;
    }

    /** The URL of the item's image, served by the stand-in at the item's size (640x480 unless given). */
    public String image(Map<String, Object> item) {
        String image = text(item, "image");
        if (image.startsWith("http")) {
            return image;
        }
        String[] size = (item.containsKey("size") ? text(item, "size") : "640x480").split("x");
        return server.image(image, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
    }
}
