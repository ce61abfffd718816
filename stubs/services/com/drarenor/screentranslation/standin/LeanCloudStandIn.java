/*
 * Answers LeanCloud-style REST calls from in-memory maps of users and class objects, routing each
 * signed request by method and path to the sign-up, login, user, mail and class handlers, each run
 * under the base server's lock. Unlike LeanCloud, it keeps nothing once the process ends.
 */
package com.drarenor.screentranslation.standin;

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
        String objectId = newId();
        String username;
        String email;
        String password;
        boolean emailVerified;
        String sessionToken = newToken();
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
    Answer handle(Request request) {
        String[] signAndTime = String.valueOf(request.headers.get("X-LC-Sign")).split(",", 2);
        if (!String.valueOf(setting("safety.leancloud.id")).equals(request.headers.get("X-LC-Id"))
                || signAndTime.length != 2
                || !signAndTime[0].equals(md5(signAndTime[1] + setting("safety.leancloud.key")))) {
            return new Answer(401, error(401, "Unauthorized."));
        }
        String path = request.path.replaceFirst("^/1\\.1/", "");
        Map<String, Object> body = request.body;
        Matcher userPath = USER_PATH.matcher(path);
        User session = byField("sessionToken", request.headers.get("X-LC-Session"));
        String route = path.equals("users/me") ? path : userPath.matches() ? "users/{uid}" : path.replaceFirst("^classes/.*", "classes");
        switch (request.method + " " + route) {
            case "POST users":
                return signUp(body);
            case "POST login":
                return logIn(body);
            case "GET users/me":
                return session == null ? new Answer(400, error(211, "Could not find user."))
                        : new Answer(200, session.json());
            case "PUT users/{uid}":
                if (session == null || !session.objectId.equals(userPath.group(1))) {
                    return new Answer(403, error(206, "The user cannot be altered by a client without the session."));
                }
                return userPath.group(2) != null ? updatePassword(session, body) : updateUser(session, body);
            // Unlike LeanCloud, which mails the address, these two send no mail here: they only
            // check that some user has the email and then answer an empty object.
            case "POST requestPasswordReset":
            case "POST requestEmailVerify":
                return byField("email", body.get("email")) == null
                        ? new Answer(400, error(205, "Could not find user with this email."))
                        : new Answer(200, new LinkedHashMap<>());
            case "POST classes":
                Map<String, Object> object = new LinkedHashMap<>(body);
                object.put("objectId", newId());
                object.put("createdAt", Instant.now().toString());
                classes.computeIfAbsent(path, name -> new ArrayList<>()).add(object);
                Map<String, Object> created = new LinkedHashMap<>();
                created.put("objectId", object.get("objectId"));
                created.put("createdAt", object.get("createdAt"));
                return new Answer(201, created);
            case "GET classes":
                return new Answer(200, query(path, request.query));
            default:
                return new Answer(404, error(404, "Not found."));
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String newId() {
        return newToken().substring(0, 24);
    }

    private Answer signUp(Map<String, Object> body) {
        String username = (String) body.get("username");
        String email = (String) body.get("email");
        if (username == null || username.isEmpty()) {
            return new Answer(400, error(200, "Username is missing or empty."));
        } else if (body.get("password") == null) {
            return new Answer(400, error(201, "Password is missing or empty."));
        } else if (byField("username", username) != null) {
            return new Answer(400, error(202, "Username has already been taken."));
        } else if (email != null && byField("email", email) != null) {
            return new Answer(400, error(203, "This email address has already been taken."));
        }
        User user = new User();
        user.username = username;
        user.email = email;
        user.password = (String) body.get("password");
        users.put(user.objectId, user);
        return new Answer(201, user.json());
    }

    private Answer logIn(Map<String, Object> body) {
        User user = byField("username", body.get("username"));
        if (user == null) {
            return new Answer(400, error(211, "Could not find user."));
        } else if (user.failedLogins >= MAX_FAILED_LOGINS) {
            return new Answer(400, error(219, "登录失败次数超过限制，请稍候再试，或者通过忘记密码重设密码。"));
        } else if (!user.password.equals(body.get("password"))) {
            user.failedLogins++;
            return new Answer(400, error(210, "The username and password mismatch."));
        }
        user.failedLogins = 0;
        return new Answer(200, user.json());
    }

    private Answer updateUser(User user, Map<String, Object> body) {
        User other = byField("username", body.get("username"));
        User otherEmail = byField("email", body.get("email"));
        if (other != null && other != user) {
            return new Answer(400, error(202, "Username has already been taken."));
        } else if (otherEmail != null && otherEmail != user) {
            return new Answer(400, error(203, "This email address has already been taken."));
        }
        if (body.containsKey("username")) {
            user.username = (String) body.get("username");
        }
        if (body.containsKey("email") && !body.get("email").equals(user.email)) {
            user.email = (String) body.get("email");
            user.emailVerified = false;
        }
        Map<String, Object> updated = new LinkedHashMap<>();
        updated.put("updatedAt", Instant.now().toString());
        return new Answer(200, updated);
    }

    private Answer updatePassword(User user, Map<String, Object> body) {
        if (!user.password.equals(body.get("old_password"))) {
            return new Answer(400, error(210, "The username and password mismatch."));
        }
        user.password = (String) body.get("new_password");
        user.sessionToken = newToken();
        return new Answer(200, user.json());
    }

    /** {"results": [...]}: the class's objects that equal where's fields, ordered, then skip and limit. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> query(String className, Map<String, String> parameters) {
        Map<String, Object> where = parameters.containsKey("where")
                ? GSON.fromJson(parameters.get("where"), Map.class) : new LinkedHashMap<>();
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> object : classes.getOrDefault(className, new ArrayList<>())) {
            // Where fields are matched only by plain equality, so a LeanCloud query operator such
            // as $gt or $in is compared as an ordinary value here rather than applied.
            if (object.entrySet().containsAll(where.entrySet())) {
                results.add(object);
            }
        }
        // Only "-createdAt" changes the order, by reversing insertion order; LeanCloud sorts by
        // whatever key is given, while any other order here leaves insertion order.
        if ("-createdAt".equals(parameters.get("order"))) {
            Collections.reverse(results);
        }
        int skip = Integer.parseInt(parameters.getOrDefault("skip", "0"));
        int limit = Integer.parseInt(parameters.getOrDefault("limit", "100"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("results", results.subList(Math.min(skip, results.size()), Math.min(skip + limit, results.size())));
        return answer;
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
