// Part of the backend stand-in (see BackendServer): members' recipes and gallery posts made,
// changed and deleted from the app (multipart uploads), and the recipe form's option lists.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Posts {

    static void register(final BackendServer server) {
        final Data data = server.data;
        server.on("member_recipe_option_list", request -> {
            Map<String, Object> options = data.map("options");
            if (request.get("item").equals("time")) {
                Map<String, Object> time = new LinkedHashMap<String, Object>();
                time.put("hour", options.get("hour"));
                time.put("min", options.get("min"));
                return time;
            }
            return options.get(request.get("item"));
        });
        server.on("handle_gallery", request -> post(data, request, "gallery", request.get("gallery_id")));
        server.on("handle_member_recipe", request -> post(data, request, "member_recipe", request.get("recipe_blogger_id")));
    }

    private static Object ok() {
        return Collections.singletonMap("status", "OK");
    }

    /** Creates, edits or deletes a post of the signed-in user (user_id and password). */
    private static Object post(Data data, BackendServer.Request request, String type, String id) {
        Map<String, Object> user = data.signedIn(request);
        if (user == null) {
            return BackendServer.error("NOT_SIGNED_IN");
        }
        Map<String, Object> post;
        if (request.get("type").equals("create")) {
            post = new LinkedHashMap<String, Object>();
            post.put("id", String.valueOf(nextId(data, type)));
            post.put("user_id", Data.text(user, "user_id"));
            post.put("user", Data.text(user, "username"));
            post.put("created_datetime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            post.put("view_times", "0");
            post.put("bookmark_num", "0");
            post.put("rating", "0");
        } else {
            post = data.find(type, id);
            if (post == null || !Data.text(post, "user_id").equals(Data.text(user, "user_id"))) {
                return BackendServer.error("NOT_YOUR_POST");
            }
            if (request.get("type").equals("delete")) {
                data.list(Data.kind(type)).remove(post);
                return ok();
            }
        }
        List<BackendServer.Upload> image = request.files.get(type.equals("gallery") ? "gallery_image" : "recipe_image");
        if (image == null && post.get("image") == null || request.get("title").trim().isEmpty()) {
            return BackendServer.error(image == null && post.get("image") == null ? "NO_IMAGE" : "NO_TITLE");
        }
        if (image != null) {
            post.put("image", data.keep(image.get(0), 640, 480));
        }
        post.put("title", request.get("title"));
        post.put("brief", request.get("brief"));
        post.put("updated_datetime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        if (type.equals("member_recipe")) {
            recipe(data, request, post);
        }
        if (request.get("type").equals("create")) {
            data.list(Data.kind(type)).add(post);
        }
        return ok();
    }

    /** A member recipe's tags, options, ingredients and steps (a text each, and a photo when one came). */
    private static void recipe(Data data, BackendServer.Request request, Map<String, Object> post) {
        post.put("tag", request.get("blogger_tag"));
        for (String option : new String[]{"difficulty", "technique", "taste"}) {
            post.put(option, name(data, option, request.get(option)));
        }
        int minutes = 60 * parse(name(data, "hour", request.get("hour"))) + parse(name(data, "min", request.get("mins")));
        post.put("time_required", String.valueOf(minutes));
        Map<String, Object> ingredient = new LinkedHashMap<String, Object>();
        ingredient.put("type", "paragraph");
        ingredient.put("content", request.get("ingredient"));
        List<Object> steps = new ArrayList<Object>();
        List<String> texts = request.all("step_brief[]");
        List<BackendServer.Upload> photos = request.files.getOrDefault("step_photo[]", new ArrayList<BackendServer.Upload>());
        for (int i = 0; i < texts.size(); i++) {
            Map<String, Object> step = new LinkedHashMap<String, Object>();
            boolean photo = i < photos.size() && photos.get(i).bytes.length > 0;
            step.put("type", photo ? "image_left" : "paragraph");
            if (photo) {
                step.put("path", data.keep(photos.get(i), 640, 480));
            }
            // a photo step shows its title, a paragraph its content
            step.put(photo ? "title" : "content", texts.get(i));
            steps.add(step);
        }
        Map<String, Object> block = new LinkedHashMap<String, Object>();
        block.put("ingredient", Collections.singletonList(ingredient));
        block.put("direction", steps);
        post.put("block", block);
    }

    private static String name(Data data, String option, String id) {
        Object list = data.map("options").get(option);
        for (Object entry : list instanceof List ? (List<?>) list : List.of()) {
            if (Data.text((Map<String, Object>) entry, "id").equals(id)) {
                return Data.text((Map<String, Object>) entry, "name");
            }
        }
        return "";
    }

    private static int parse(String number) {
        try {
            return (int) Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int nextId(Data data, String type) {
        int next = type.equals("gallery") ? 251 : 201;
        for (Map<String, Object> post : data.list(Data.kind(type))) {
            next = Math.max(next, parse(Data.text(post, "id")) + 1);
        }
        return next;
    }
}
