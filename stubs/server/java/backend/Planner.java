// Part of the backend stand-in (see BackendServer): finding recipes by inspiration keywords,
// and the meal planner (presets, dish types, and the plans made of them).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Planner {

    static void register(final BackendServer server) {
        final Data data = server.data;
        server.on("inspiration_results", request -> {
            List<String> wanted = new ArrayList<String>();
            for (String id : request.get("item_keyword_ids").split(",")) {
                if (!id.trim().isEmpty()) {
                    wanted.add(id.trim());
                }
            }
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> recipe : data.list("recipes")) {
                Object keywords = recipe.get("keyword_ids");
                if (!wanted.isEmpty() && keywords instanceof List && ((List<?>) keywords).containsAll(wanted)) {
                    found.add(recipe);
                }
            }
            double page = request.number("page", 1);
            // the app takes every key but the two counters as an item
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            for (Map<String, Object> recipe : Browse.onPage(found, page)) {
                answer.put(String.valueOf(answer.size()), data.summary("recipe", recipe));
            }
            answer.put("total_page_num", Browse.pages(found));
            answer.put("current_page", page);
            return answer;
        });
        server.on("meal_planner", request -> {
            List<Object> presets = new ArrayList<Object>();
            for (Map<String, Object> preset : data.list("meal_planner_presets")) {
                Map<String, Object> shown = new LinkedHashMap<String, Object>();
                shown.put("meal_planner_preset_id", Data.text(preset, "meal_planner_preset_id"));
                shown.put("title", Data.text(preset, "title"));
                shown.put("path", data.image(preset));
                presets.add(shown);
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("preset_items", presets);
            answer.put("dish_type", data.list("dish_types"));
            return answer;
        });
        server.on("preset_meal_planner_result", request -> {
            List<String> ids = new ArrayList<String>();
            if (!request.get("meal_planner_bookmarked_recipe_ids").isEmpty()) {
                ids.addAll(Arrays.asList(request.get("meal_planner_bookmarked_recipe_ids").split(",")));
            }
            for (Map<String, Object> preset : data.list("meal_planner_presets")) {
                if (Data.text(preset, "meal_planner_preset_id").equals(request.get("meal_planner_preset_id"))) {
                    ids.addAll((List<String>) preset.get("recipes"));
                }
            }
            List<Object> plan = new ArrayList<Object>();
            for (String id : ids) {
                Map<String, Object> recipe = data.find("recipe", id.trim());
                if (recipe != null) {
                    plan.add(item(data, recipe));
                }
            }
            return Collections.singletonMap("item", plan);
        });
        // "&<dish type id>=<count>": that many recipes of each dish type
        server.on("suggested_meal_planner_result", request -> {
            List<Object> plan = new ArrayList<Object>();
            for (Map<String, Object> dishType : data.list("dish_types")) {
                int count = (int) request.number(Data.text(dishType, "dish_type_id"), 0);
                for (Map<String, Object> recipe : data.list("recipes")) {
                    if (count > 0 && Data.text(recipe, "dish_type_id").equals(Data.text(dishType, "dish_type_id"))) {
                        plan.add(item(data, recipe));
                        count--;
                    }
                }
            }
            return Collections.singletonMap("item", plan);
        });
    }

    /** A recipe in a plan: its ingredients and its directions, each as one paragraph. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(Data data, Map<String, Object> recipe) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("recipe_id", Data.text(recipe, "id"));
        item.put("title", Data.text(recipe, "title"));
        item.put("path", data.image(recipe));
        Map<String, Object> blocks = new LinkedHashMap<String, Object>();
        Map<String, Object> given = recipe.get("block") instanceof Map ? (Map<String, Object>) recipe.get("block") : Map.of();
        for (String name : new String[]{"ingredients", "direction"}) {
            StringBuilder text = new StringBuilder();
            List<Object> entries = new ArrayList<Object>();
            for (Object entry : given.get(name) instanceof List ? (List<Object>) given.get(name) : List.of()) {
                Object pictures = ((Map<String, Object>) entry).get("item");
                entries.addAll(pictures instanceof List ? (List<Object>) pictures : List.of(entry));
            }
            for (Object entry : entries) {
                String part = Data.text((Map<String, Object>) entry, "content") + Data.text((Map<String, Object>) entry, "title");
                text.append(text.length() > 0 && !part.isEmpty() ? "<br>" : "").append(part);
            }
            Map<String, Object> paragraph = new LinkedHashMap<String, Object>();
            paragraph.put("type", "paragraph");
            paragraph.put("content", text.toString());
            blocks.put(name, Collections.singletonMap("1", paragraph));
        }
        item.put("block", blocks);
        return item;
    }
}
