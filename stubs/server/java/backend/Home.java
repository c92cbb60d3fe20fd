// Part of the backend stand-in (see BackendServer): the home screen's three tabs.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Home {

    static void register(final BackendServer server) {
        final Data data = server.data;
        for (final String tab : new String[]{"thehottest", "top10", "bestofweek"}) {
            server.on(tab, request -> {
                List<Object> items = new ArrayList<Object>();
                for (Map<String, Object> entry : data.list("home_" + tab)) {
                    items.add(item(data, tab, entry));
                }
                return items;
            });
        }
    }

    /**
     * A home item: an entry of the tab's list names an item of the data (item_type, item_id),
     * or is a link with its own title, image and url. Each tab gives the image its own shape.
     */
    private static Map<String, Object> item(Data data, String tab, Map<String, Object> entry) {
        String type = Data.text(entry, "item_type");
        Map<String, Object> source = data.find(type, Data.text(entry, "item_id"));
        if (source == null) {
            source = entry;
        }
        String path = data.image(source);
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("item_id", Data.text(entry, "item_id"));
        item.put("item_type", type);
        item.put("title", Data.text(source, "title"));
        if (tab.equals("thehottest")) {
            item.put("path", path);
        } else if (tab.equals("top10")) {
            item.put("image", Collections.singletonList(path));
        } else {
            item.put("image", Collections.singletonList(Collections.singletonMap("path", path)));
        }
        item.put("created_datetime", Data.text(source, "created_datetime"));
        item.put("url", Data.text(entry, "url"));
        return item;
    }
}
