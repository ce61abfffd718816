package com.drarenor.screentranslation.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the LeanCloud REST API (version 1.1), the subset the app calls, kept in memory:
 * users (sign up, log in, users/me, update, password change, password reset and email verify
 * mails) and the FreeBack and Record classes. Every request must carry X-LC-Id and
 * X-LC-Sign ("md5(timestamp + key),timestamp") for safety.leancloud.id and safety.leancloud.key.
 * Errors answer {"code", "error"} with a 4xx status, as the real service does.
 */
public class LeanCloudStandIn extends StandInServer {
    /** Failed logins in a row after which a user is refused with 219. */
    static final int MAX_FAILED_LOGINS = 5;
    private static final Pattern USER_PATH = Pattern.compile("users/([^/]+)(/updatePassword)?");

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> classes = new LinkedHashMap<>();

    private static class User {
        String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        String username;
        String email;
        String password;
        boolean emailVerified;
        String sessionToken = UUID.randomUUID().toString().replace("-", "");
        int failedLogins;

        Map<String, Object> json() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("objectId", objectId);
            json.put("username", username);
            json.put("email", email);
            json.put("emailVerified", emailVerified);
            json.put("sessionToken", sessionToken);
            return json;
        }
    }

    @Override
    synchronized void handle(HttpExchange exchange) throws IOException {
        String sign = String.valueOf(exchange.getRequestHeaders().getFirst("X-LC-Sign"));
        String[] signAndTime = sign.split(",", 2);
        if (!String.valueOf(setting("safety.leancloud.id")).equals(exchange.getRequestHeaders().getFirst("X-LC-Id"))
                || signAndTime.length != 2
                || !signAndTime[0].equals(md5(signAndTime[1] + setting("safety.leancloud.key")))) {
            send(exchange, 401, error(401, "Unauthorized."));
            return;
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceFirst("^/1\\.1/", "");
        Map<String, Object> body = body(exchange);
        Matcher userPath = USER_PATH.matcher(path);
        if (method.equals("POST") && path.equals("users")) {
            signUp(exchange, body);
        } else if (method.equals("POST") && path.equals("login")) {
            logIn(exchange, body);
        } else if (method.equals("GET") && path.equals("users/me")) {
            User user = bySession(exchange);
            if (user == null) {
                send(exchange, 400, error(211, "Could not find user."));
            } else {
                send(exchange, 200, user.json());
            }
        } else if (method.equals("PUT") && userPath.matches()) {
            User user = bySession(exchange);
            if (user == null || !user.objectId.equals(userPath.group(1))) {
                send(exchange, 403, error(206, "The user cannot be altered by a client without the session."));
            } else if (userPath.group(2) != null) {
                updatePassword(exchange, user, body);
            } else {
                updateUser(exchange, user, body);
            }
        } else if (method.equals("POST") && (path.equals("requestPasswordReset") || path.equals("requestEmailVerify"))) {
            if (byField("email", body.get("email")) == null) {
                send(exchange, 400, error(205, "Could not find user with this email."));
            } else {
                send(exchange, 200, new LinkedHashMap<>());
            }
        } else if (path.startsWith("classes/") && method.equals("POST")) {
            Map<String, Object> object = new LinkedHashMap<>(body);
            object.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            object.put("createdAt", Instant.now().toString());
            classes.computeIfAbsent(path.substring("classes/".length()), name -> new ArrayList<>()).add(object);
            Map<String, Object> created = new LinkedHashMap<>();
            created.put("objectId", object.get("objectId"));
            created.put("createdAt", object.get("createdAt"));
            send(exchange, 201, created);
        } else if (path.startsWith("classes/") && method.equals("GET")) {
            send(exchange, 200, query(path.substring("classes/".length()), query(exchange)));
        } else {
            send(exchange, 404, error(404, "Not found."));
        }
    }

    private void signUp(HttpExchange exchange, Map<String, Object> body) throws IOException {
        String username = (String) body.get("username");
        String email = (String) body.get("email");
        if (username == null || username.isEmpty()) {
            send(exchange, 400, error(200, "Username is missing or empty."));
        } else if (body.get("password") == null) {
            send(exchange, 400, error(201, "Password is missing or empty."));
        } else if (byField("username", username) != null) {
            send(exchange, 400, error(202, "Username has already been taken."));
        } else if (email != null && byField("email", email) != null) {
            send(exchange, 400, error(203, "This email address has already been taken."));
        } else {
            User user = new User();
            user.username = username;
            user.email = email;
            user.password = (String) body.get("password");
            users.put(user.objectId, user);
            send(exchange, 201, user.json());
        }
    }

    private void logIn(HttpExchange exchange, Map<String, Object> body) throws IOException {
        User user = byField("username", body.get("username"));
        if (user == null) {
            send(exchange, 400, error(211, "Could not find user."));
        } else if (user.failedLogins >= MAX_FAILED_LOGINS) {
            send(exchange, 400, error(219, "登录失败次数超过限制，请稍候再试，或者通过忘记密码重设密码。"));
        } else if (!user.password.equals(body.get("password"))) {
            user.failedLogins++;
            send(exchange, 400, error(210, "The username and password mismatch."));
        } else {
            user.failedLogins = 0;
            send(exchange, 200, user.json());
        }
    }

    private void updateUser(HttpExchange exchange, User user, Map<String, Object> body) throws IOException {
        User other = byField("username", body.get("username"));
        User otherEmail = byField("email", body.get("email"));
        if (other != null && other != user) {
            send(exchange, 400, error(202, "Username has already been taken."));
        } else if (otherEmail != null && otherEmail != user) {
            send(exchange, 400, error(203, "This email address has already been taken."));
        } else {
            if (body.containsKey("username")) {
                user.username = (String) body.get("username");
            }
            if (body.containsKey("email") && !body.get("email").equals(user.email)) {
                user.email = (String) body.get("email");
                user.emailVerified = false;
            }
            Map<String, Object> updated = new LinkedHashMap<>();
            updated.put("updatedAt", Instant.now().toString());
            send(exchange, 200, updated);
        }
    }

    private void updatePassword(HttpExchange exchange, User user, Map<String, Object> body) throws IOException {
        if (!user.password.equals(body.get("old_password"))) {
            send(exchange, 400, error(210, "The username and password mismatch."));
        } else {
            user.password = (String) body.get("new_password");
            user.sessionToken = UUID.randomUUID().toString().replace("-", "");
            send(exchange, 200, user.json());
        }
    }

    /** {"results": [...]}: the class's objects that equal where's fields, ordered, then skip and limit. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> query(String className, Map<String, String> parameters) {
        Map<String, Object> where = parameters.containsKey("where")
                ? GSON.fromJson(parameters.get("where"), Map.class) : new LinkedHashMap<>();
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> object : classes.getOrDefault(className, new ArrayList<>())) {
            if (object.entrySet().containsAll(where.entrySet())) {
                results.add(object);
            }
        }
        if ("-createdAt".equals(parameters.get("order"))) {
            Collections.reverse(results);
        }
        int skip = Integer.parseInt(parameters.getOrDefault("skip", "0"));
        int limit = Integer.parseInt(parameters.getOrDefault("limit", "100"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("results", results.subList(Math.min(skip, results.size()), Math.min(skip + limit, results.size())));
        return answer;
    }

    private User bySession(HttpExchange exchange) {
        return byField("sessionToken", exchange.getRequestHeaders().getFirst("X-LC-Session"));
    }

    private User byField(String field, Object value) {
        for (User user : users.values()) {
            Object own = field.equals("username") ? user.username : field.equals("email") ? user.email : user.sessionToken;
            if (value != null && value.equals(own)) {
                return user;
            }
        }
        return null;
    }
}
