// Part of the backend stand-in (see BackendServer): the data file's content, and what users
// add and change while the server runs.
package backend;

import java.util.ArrayList;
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
