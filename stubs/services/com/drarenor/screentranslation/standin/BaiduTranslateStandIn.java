package com.drarenor.screentranslation.standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Baidu's translation API (POST .../translate with q, from, to, appid, salt, sign in
 * the query): it checks appid against safety.baidu.id and sign = md5(appid + q + salt + key) with
 * safety.baidu.key, and answers in Baidu's format, {"from", "to", "trans_result": [{"src", "dst"}]}
 * or {"error_code", "error_msg"}, the translation taken from Dictionary.
 */
public class BaiduTranslateStandIn extends StandInServer {

    @Override
    Answer handle(Request request) {
        Map<String, String> query = request.query;
        String q = query.getOrDefault("q", "");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!String.valueOf(setting("safety.baidu.id")).equals(query.get("appid"))) {
            answer.put("error_code", "52003");
            answer.put("error_msg", "UNAUTHORIZED USER");
        } else if (!md5(query.get("appid") + q + query.get("salt") + setting("safety.baidu.key")).equals(query.get("sign"))) {
            answer.put("error_code", "54001");
            answer.put("error_msg", "Invalid Sign");
        } else if (q.isEmpty()) {
            answer.put("error_code", "54000");
            answer.put("error_msg", "PARAM_FROM_TO_OR_Q_EMPTY");
        } else {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("src", q);
            item.put("dst", Dictionary.translate(q));
            answer.put("from", query.get("from"));
            answer.put("to", query.get("to"));
            answer.put("trans_result", Collections.singletonList(item));
        }
        return new Answer(200, answer);
    }
}
