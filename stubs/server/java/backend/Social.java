// Part of the backend stand-in (see BackendServer): signing in with Weibo and WeChat, and
// binding those identities to users. The stand-in can't ask Weibo or WeChat: a Weibo id is
// taken as it comes, and a WeChat code names its identity before its last "-" (it is one-time).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class Social {

    static void register(final BackendServer server) {
        final Data data = server.data;
        server.on("WEIBO_LOGIN", request -> identity(data, request, "weibo_id", request.get("WEIBO_ID")));
        server.on("WEIXIN_LOGIN", request -> {
            String code = request.get("WEIXIN_CODE");
            if (code.isEmpty() || data.list("used_weixin_codes").contains(code)) {
                return answer("fail", "INVALID_CODE", null);
            }
            ((java.util.List<Object>) (java.util.List<?>) data.list("used_weixin_codes")).add(code);
            String identity = code.contains("-") ? code.substring(0, code.lastIndexOf('-')) : code;
            return identity(data, request, "weixin_id", identity);
        });
    }

    /** Binds the identity to the user named (USER_NAME, USER_PASSWORD), or signs its user in. */
    private static Object identity(Data data, BackendServer.Request request, String field, String identity) {
        if (request.params.containsKey("USER_NAME")) {
            Map<String, Object> user = data.user(request.get("USER_NAME"), request.get("USER_PASSWORD"));
            if (user == null || identity.isEmpty()) {
                return answer("fail", "Incorrect username or password", null);
            }
            user.put(field, identity);
            return answer("Bind success", "", null);
        }
        for (Map<String, Object> user : data.list("users")) {
            if (!identity.isEmpty() && identity.equals(Data.text(user, field))) {
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("user_premium", String.valueOf("ACTIVE".equals(Data.text(user, "premium_status"))));
                info.put("user_id", Data.text(user, "user_id"));
                info.put("user_name", Data.text(user, "username"));
                info.put("user_md5", Data.text(user, "password"));
                return answer("success", "", info);
            }
        }
        return answer("fail", "NOT_BOUND", null);
    }

    private static Map<String, Object> answer(String state, String error, Map<String, Object> info) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("state", state);
        answer.put("error", error);
        answer.put("info", info == null ? new LinkedHashMap<String, Object>() : info);
        return answer;
    }
}
