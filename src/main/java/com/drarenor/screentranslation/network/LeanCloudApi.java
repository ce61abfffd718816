package com.drarenor.screentranslation.network;

import com.drarenor.screentranslation.bean.Feedback;
import com.drarenor.screentranslation.bean.RecordList;
import com.drarenor.screentranslation.bean.TransRecord;
import com.drarenor.screentranslation.bean.UserAccount;

import e.c.i;
import e.c.o;
import e.c.p;
import e.c.s;
import e.c.t;
import e.m;

import java.util.Map;

import org.json.JSONObject;

public interface LeanCloudApi {

    @o(a = "users")
    b.a.e_2<m<UserAccount>> signUp(@e.c.a_2 UserAccount data);

    @o(a = "login")
    b.a.e_2<m<UserAccount>> logIn(@e.c.a_2 UserAccount data);

    @e.c.f(a = "users/me")
    b.a.e_2<m<UserAccount>> getCurrentUser(@i(a = "X-LC-Session") String sessionToken);

    @p(a = "users/{uid}")
    b.a.e_2<m<UserAccount>> updateUser(
            @i(a = "X-LC-Session") String sessionToken,
            @s(a = "uid") String uid,
            @e.c.a_2 UserAccount data);

    @p(a = "users/{uid}/updatePassword")
    b.a.e_2<m<UserAccount>> updatePassword(
            @i(a = "X-LC-Session") String sessionToken,
            @s(a = "uid") String uid,
            @e.c.a_2 Map<String, String> body);

    @o(a = "requestPasswordReset")
    b.a.e_2<m<JSONObject>> requestPasswordReset(
            @e.c.a_2 Map<String, String> body);

    @o(a = "requestEmailVerify")
    b.a.e_2<m<JSONObject>> requestEmailVerify(
            @e.c.a_2 Map<String, String> body);

    @o(a = "classes/FreeBack")
    b.a.e_2<m<Feedback>> saveFeedback(
            @e.c.a_2 Feedback feedback);

    @o(a = "classes/Record")
    b.a.e_2<m<TransRecord>> saveRecord(
            @e.c.a_2 TransRecord record);

    @e.c.f(a = "classes/Record")
    b.a.e_2<m<RecordList>> queryRecords(
            @t(a = "where", b = true) String userRecordJson,
            @t(a = "limit") int limit,
            @t(a = "skip") int skip,
            @t(a = "order") String order
    );

}
