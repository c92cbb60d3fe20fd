// Part of the backend stand-in (see BackendServer): lists of recipes, member recipes, gallery
// posts and videos (paged), sections with their subsections, inspiration categories, search.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Browse {

    /** Items a listing page holds. */
    static final int PAGE_SIZE = 2;

    /** How many pages a list fills (one at least). */
    static int pages(List<?> items) {
        return Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** The items on a page, numbered from 1 (none for a page before the first or past the last). */
    static <T> List<T> onPage(List<T> items, double page) {
        int first = (int) (page - 1) * PAGE_SIZE;
        return items.subList(Math.max(0, Math.min(items.size(), first)), Math.max(0, Math.min(items.size(), first + PAGE_SIZE)));
    }

    static void register(final BackendServer server) {
        final Data data = server.data;
        server.on("listing", request -> {
            String sectionId = request.get("section_id");
            Map<String, Object> section = data.find("section", sectionId);
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            if (!sectionId.isEmpty() && request.get("page").isEmpty()) {
                // the home screen asks which screen a section opens in
                answer.put("listing", Data.text(section, "listing"));
                return answer;
            }
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            String type = request.get("listing_type");
            if (section != null) {
                type = Data.text(section, "listing");
                answer.put("listing", type);
                for (Map<String, Object> item : data.list(Data.kind(type))) {
                    if (inSection(data, item, sectionId)) {
                        items.add(item);
                    }
                }
            } else {
                items.addAll(data.list(Data.kind(type)));
            }
            double page = request.number("page", 1);
            List<Object> shown = new ArrayList<Object>();
            for (Map<String, Object> item : onPage(items, page)) {
                shown.add(data.summary(type, item));
            }
            answer.put("num_pages", pages(items));
            answer.put("page", page);
            answer.put("items", shown);
            return answer;
        });
        server.on("section", request -> {
            Map<String, Object> section = request.get("section_id").isEmpty()
                    ? top(data, request.get("section_type")) : data.find("section", request.get("section_id"));
            if (section == null) {
                return BackendServer.error("NO_SECTION");
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("section_id", Data.text(section, "id"));
            answer.put("title", Data.text(section, "title"));
            answer.put("images", Collections.singletonList(Collections.singletonMap("path", data.image(section))));
            List<Object> subsections = new ArrayList<Object>();
            for (Map<String, Object> child : data.list("sections")) {
                if (Data.text(child, "parent_id").equals(Data.text(section, "id"))) {
                    Map<String, Object> sub = new LinkedHashMap<String, Object>();
                    sub.put("section_id", Data.text(child, "id"));
                    sub.put("title", Data.text(child, "title"));
                    sub.put("desc", Data.text(child, "desc"));
                    sub.put("image", Collections.singletonList(Collections.singletonMap("path", data.image(child))));
                    subsections.add(sub);
                }
            }
            answer.put("subsection", subsections);
            return answer;
        });
        server.on("inspiration_cate_list", request -> {
            List<Object> categories = new ArrayList<Object>();
            for (Map<String, Object> category : data.list("inspiration_categories")) {
                Map<String, Object> answer = new LinkedHashMap<String, Object>(category);
                answer.put("image", data.image(category));
                categories.add(answer);
            }
            return categories;
        });
        server.on("searching", request -> {
            String type = request.get("type");
            String keyword = request.get("keyword").trim().toLowerCase(Locale.ROOT);
            List<Object> found = new ArrayList<Object>();
            for (Map<String, Object> item : data.list(Data.kind(type))) {
                String text = (Data.text(item, "title") + "\n" + Data.text(item, "brief")).toLowerCase(Locale.ROOT);
                if (!keyword.isEmpty() && text.contains(keyword)) {
                    found.add(data.summary(type, item));
                }
            }
            return Collections.singletonMap("items", found);
        });
    }

    /** The main section of a screen (recipe, video, ...): the one without a parent. */
    private static Map<String, Object> top(Data data, String type) {
        for (Map<String, Object> section : data.list("sections")) {
            if (Data.text(section, "section_type").equals(type) && Data.text(section, "parent_id").isEmpty()) {
                return section;
            }
        }
        return null;
    }

    /** An item is in a section when its own section is that one, or one of its subsections. */
    private static boolean inSection(Data data, Map<String, Object> item, String sectionId) {
        String own = Data.text(item, "section_id");
        return own.equals(sectionId) || Data.text(data.find("section", own), "parent_id").equals(sectionId);
    }
}
