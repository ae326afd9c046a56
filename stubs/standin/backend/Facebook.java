// Stand-in for Facebook's Graph API at https://graph.facebook.com, as the app's Facebook sign-in
// and the Facebook SDK call it: test users of the app (POST /{app-id}/accounts/test-users, made
// the way a developer makes them, each with an access token for the permissions it granted) and
// the signed-in user's own profile (GET /me?fields=...), looked up from the access token it issued.
package standin.backend;

import static standin.backend.Json.o;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Facebook {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Users by the access tokens issued to them; each user keeps the permissions it granted. */
    private final Map<String, Map<String, Object>> byToken = new LinkedHashMap<String, Map<String, Object>>();

    /** Answers a Graph request (path after the version prefix, query and form parameters q). */
    synchronized Map<String, Object> handle(String method, String path, Map<String, String> q) {
        path = path.replaceFirst("^/v\\d+\\.\\d+", "");
        if (method.equals("POST") && path.matches("/\\d+/accounts/test-users")) return testUser(q);
        if (path.equals("/me")) return me(q);
        return error("Unsupported request: " + method + " " + path, "GraphMethodException", 100);
    }

    private Map<String, Object> testUser(Map<String, String> q) {
        String name = q.containsKey("name") ? q.get("name") : "Open Graph Test User";
        int space = name.lastIndexOf(' ');
        String id = "1000" + (100000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 900000000000L);
        String token = "EAA" + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36) + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
        Map<String, Object> user = o("id", id, "name", name,
                "first_name", space < 0 ? name : name.substring(0, space), "last_name", space < 0 ? "" : name.substring(space + 1),
                "email", name.toLowerCase(Locale.US).replaceAll("[^a-z]+", "_") + "_" + id.substring(id.length() - 6) + "@tfbnw.net");
        user.put("permissions", Arrays.asList(q.containsKey("permissions") ? q.get("permissions").split("\\s*,\\s*") : new String[0]));
        byToken.put(token, user);
        return o("id", id, "access_token", token, "email", user.get("email"));
    }

    /** The token's user, with the fields asked for that its permissions let the app see. */
    private Map<String, Object> me(Map<String, String> q) {
        Map<String, Object> user = byToken.get(q.get("access_token"));
        if (user == null) return error("Invalid OAuth access token.", "OAuthException", 190);
        @SuppressWarnings("unchecked") List<String> granted = (List<String>) user.get("permissions");
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        for (String field : (q.containsKey("fields") ? q.get("fields") : "id,name").split(",")) {
            field = field.trim().replaceFirst("[.{].*$", "");
            if (field.equals("picture")) {
                answer.put("picture", o("data", o("height", 200, "width", 200, "is_silhouette", true,
                        "url", "https://graph.facebook.com/" + user.get("id") + "/picture?type=large")));
            } else if (user.containsKey(field) && !field.equals("permissions") && (!field.equals("email") || granted.contains("email"))) {
                answer.put(field, user.get(field));
            }
        }
        return answer;
    }

    private static Map<String, Object> error(String message, String type, int code) {
        return o("error", o("message", message, "type", type, "code", code));
    }
}
