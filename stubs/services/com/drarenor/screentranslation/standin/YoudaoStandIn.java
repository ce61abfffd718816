package com.drarenor.screentranslation.standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Youdao's translation API (POST /api with q, from, to, appKey, salt, sign in the
 * query): it checks appKey against safety.youdao.id and sign = md5(appKey + q + salt + secret) with
 * safety.youdao.key, and answers in Youdao's format, {"errorCode": "0", "translation": [...]}, or
 * errorCode 108 (unknown appKey), 202 (bad sign) or 103 (text too long), the translation taken from
 * Dictionary.
 */
public class YoudaoStandIn extends StandInServer {
    /** The longest text translated; a longer one is answered with 103. */
    static final int MAX_LENGTH = 5000;

    @Override
    Answer handle(Request request) {
        Map<String, String> query = request.query;
        String q = query.getOrDefault("q", "");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!String.valueOf(setting("safety.youdao.id")).equals(query.get("appKey"))) {
            answer.put("errorCode", "108");
        } else if (!md5(query.get("appKey") + q + query.get("salt") + setting("safety.youdao.key")).equals(query.get("sign"))) {
            answer.put("errorCode", "202");
        } else if (q.length() > MAX_LENGTH) {
            answer.put("errorCode", "103");
        } else {
            answer.put("errorCode", "0");
            answer.put("query", q);
            answer.put("translation", Collections.singletonList(Dictionary.translate(q)));
        }
        return new Answer(200, answer);
    }
}
