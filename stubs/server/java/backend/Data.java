// Part of the backend stand-in (see BackendServer): the data file's content, and what users
// add and change while the server runs.
package backend;

import java.util.ArrayList;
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

    /** A user's picture: the one they uploaded, or a placeholder named after them. */
    public String avatar(String username) {
        for (Map<String, Object> user : list("users")) {
            if (username.equals(text(user, "username")) && !text(user, "profile_pic").isEmpty()) {
                return text(user, "profile_pic");
            }
        }
        return server.image("avatar_" + username + ".png", 90, 90);
    }

    /** How many comments an item has. */
    public int comments(String itemType, String id) {
        int count = 0;
        for (Map<String, Object> comment : list("comments")) {
            if (itemType.equals(text(comment, "item_type")) && id.equals(text(comment, "item_id"))) {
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
        summary.put("bookmark_num", text(item, "bookmark_num"));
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
